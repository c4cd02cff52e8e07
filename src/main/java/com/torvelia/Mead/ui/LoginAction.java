package com.torvelia.Mead.ui;

import com.torvelia.Mead.server.Server;
import com.torvelia.Mead.ui.util.SessionState;
import com.torvelia.mcafee.common.db.DatabaseUtil;
import com.torvelia.mcafee.common.db.epo.EpoUser;
import com.torvelia.mcafee.common.servlet.util.UserUtil;
import com.torvelia.mcafee.common.ui.ActionBeanBase;

import java.sql.Connection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class LoginAction extends ActionBeanBase
{
    private static final Logger m_log = Logger.getLogger( LoginAction.class );
    private String m_name = null;
    private String m_password = null;
    private String m_langId = null;
    
    public String validate( HttpServletRequest request ) throws Exception
    {
        //nothing to validate, everything is done in execute
        return null;
    }
    
    /**
     * Signs a user in against the ePO user table and starts from an empty session.
     */
    public String execute( HttpServletRequest request, HttpServletResponse response ) throws Exception
    {
        Connection conn = null;
        HttpSession session = request.getSession();
        //remove all existing session attributes and renew the session id before logging in
        Vector keys = new Vector();
        Enumeration sessionEnum = session.getAttributeNames();
        while( sessionEnum.hasMoreElements() ){
            keys.add(sessionEnum.nextElement());
        }
        for( Iterator keyItr = keys.iterator(); keyItr.hasNext(); ){
            String key = (String)keyItr.next();
            m_log.debug("Removing attribute: "+key);
            session.removeAttribute(key);
        }        
        request.changeSessionId();
        try {
            conn = Server.getEpoDb().getConnection();
            
            m_log.debug( "Getting username " + m_name + " from the epo database: " +
                         Server.getEpoDb().databaseName() );

            EpoUser user = EpoUser.getByName( conn, m_name );
            
            // A missing user and a wrong password lead to the same result; only the debug log
            // tells them apart.
            if ( user == null || !user.validateLogin( m_password ) ) {
                if( user == null ) {
                    m_log.debug( "Failed to find the ePO user in the database." );
                } else {
                    m_log.debug( "Password validation failed for user: " +
                                   m_name );
                }
                
                //clear out any ePO user in the session
                UserUtil.clearEpoUser( request );
                //allow for a message to be printed that the login was bad
                request.setAttribute( "displayErrorMsg", "visible" );
                // The error flag lives in the request, so it is shown only on the page this
                // response leads to.
                return "logout.do";
            }
            //set the user we found into the session
            UserUtil.saveEpoUser( user, request );
            //reset any tab lists so that they will be recreated when a 
            //page in this newly logged in session is requested
            SessionState.clearTabs( request );
        } catch( Exception e ) {
            // Any failure, database errors included, is logged and ends at logout without the
            // error message.
            m_log.error( "Login failed for user: " + m_name, e );
            return "logout.do";
        } finally {
            // The connection is closed on success, on a failed login and on exceptions.
            DatabaseUtil.close( conn );
        }
        return "displaysummary.do";
    }
    
    public String getName()
    {
        return m_name;
    }
    
    public String getPassword()
    {
        return m_password;
    }
    
    public void setName( String name )
    {
        m_name = name;
    }
    
    public void setPassword( String pass )
    {
        m_password = pass;
    }
    
    public void setLanguageId( String id )
    {
        m_langId = id;
    }
    
    public String getLanguageId()
    {
        return m_langId;
    }
}
