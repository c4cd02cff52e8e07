package com.torvelia.Mead.ui;

import com.torvelia.Mead.server.Server;
import com.torvelia.mcafee.common.db.DatabaseUtil;
import com.torvelia.mcafee.common.db.destination.DestinationTable;
import com.torvelia.mcafee.common.ui.ActionBeanBase;
import com.torvelia.mcafee.common.ui.util.SessionUtil;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class is for saving a destination to the proper table. It will either
 * modify an existing row or create a new one depending on whether the bean in
 * the session context already has an id.
 */
public abstract class SaveDestinationActionBase extends ActionBeanBase
{
    /**
     * Page to redirect to when done
     */
    protected String m_returnPage = null;
    
    /**
     * Validate the input parameters in the http request
     * 
     * @param p_request
     *            http request
     * @return error page if error exists
     */
    public abstract String validate(HttpServletRequest p_request) throws Exception;
    
    /**
     * Executes the action to add a destination to the database
     * 
     * @param p_request
     *            http request
     * @param p_response
     *            http response
     * @return page to redirect to
     */
    public String execute(HttpServletRequest p_request, HttpServletResponse p_response) throws Exception
    {
        // retrieve the bean stored in the session
        DestinationTable dboBean = (DestinationTable)SessionUtil.getSessionAttribute(p_request, "dbobean");
        
        Connection conn = null;
        try
        {
            // get a read/write connection for doing something
            conn = Server.getDb().getConnection();

            // add/update to the database as appropriate; an id of -1 means a new row
            if( dboBean.getId() == -1L )
            {
                dboBean.add(conn);
            }
            else
            {
                dboBean.update(conn);
            }
            conn.commit();
            
            SessionUtil.removeSessionAttribute(p_request, "dbobean");
        }
        finally
        {
            // close the connection
            DatabaseUtil.close(conn);
        }
        
        Server.reloadConfiguration();
        Server.reloadRules();
        return m_returnPage;
    }
    
}
