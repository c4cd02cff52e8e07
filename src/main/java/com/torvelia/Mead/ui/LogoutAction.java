package com.torvelia.Mead.ui;

import com.torvelia.mcafee.common.servlet.util.UserUtil;
import com.torvelia.mcafee.common.ui.ActionBeanBase;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class LogoutAction extends ActionBeanBase
{
    Logger m_log = Logger.getLogger( LogoutAction.class );
    private String m_showLoginPage = "false";
    
    public String validate( HttpServletRequest request ) throws Exception
    {
        //nothing to validate, everything is done in execute
        return null;
    }
    
    /**
     * Ends the session. The page shown next depends on showLoginPage.
     */
    public String execute( HttpServletRequest request, HttpServletResponse response ) throws Exception
    {
        m_log.debug( "Logging out." );
        //remove all references to the epo user from this session
        UserUtil.clearEpoUser( request );
        m_log.debug( "Clearing all of the session variables associated with this user." );
        // invalidate this session so that the old session id can't be
        // used to login again
        m_log.debug( "Invalidating the session." );
        // Later calls to getSession() create a new session with a new id.
        request.getSession().invalidate();
        m_log.debug( "Done." );
        // Only the exact string "true" leads to start.jsp; any other value leads to restart.jsp.
        if( m_showLoginPage.compareTo("true") == 0 ){
            return "start.jsp";
        }
        return "restart.jsp";
    }
    /**
     * Whether the login page is shown after logging out ("true" or "false")
     * @return showLoginPage
     */
    public String getShowLoginPage()
    {
        return m_showLoginPage;
    }
    
    /**
     * Sets whether the login page is shown after logging out ("true" or "false")
     * @param loginPage
     */
    public void setShowLoginPage( String loginPage )
    {
        m_showLoginPage = loginPage;
    }
}
