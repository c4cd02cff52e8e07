package com.torvelia.Mead.ui;

import com.torvelia.Mead.server.Server;
import com.torvelia.Mead.util.Resource;
import com.torvelia.mcafee.common.db.DatabaseUtil;
import com.torvelia.mcafee.common.ui.ActionBeanBase;
import com.torvelia.mcafee.common.ui.util.SessionUtil;

import java.sql.Connection;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * This class deletes any destination from the system.
 */
public abstract class DeleteDestinationActionBase extends ActionBeanBase
{
    private static final Logger m_log = Logger.getLogger( DeleteRuleAction.class );

    /**
     * The destination id as text. execute parses it as a long.
     */
    private String m_id;
    protected String m_returnPage;

    public String validate(HttpServletRequest req) throws Exception
    {
        return null;
    }

    /**
     * Deletes the destination from the database and then removes the appropriate values
     * from the session to ensure that the user can't attempt to delete it again (and
     * that it can't be edited).
     */
    public String execute(HttpServletRequest request, HttpServletResponse resp)
	    throws Exception
    {
        //
        // Delete the destination from the database.
        //
        Connection con = null;
        try
        {
            con = Server.getDb().getConnection();
            // Each subclass supplies its own delete through deleteFromDatabase.
            deleteFromDatabase(con, Long.parseLong(m_id));
            con.commit();
    
            //
            // Remove the bean from the session in case the user tries
            // to revisit it.
            //
            SessionUtil.removeSessionAttribute(request, "dbobean");
        }
        catch (SQLException ex)
        {
            m_log.error(Resource.getString("common_db_error"), ex);
            
            // The database message itself is shown, and the user returns to the subclass's return
            // page.
            SessionUtil.setActionTakenPageAttr(request,
                                               Resource.getString("common_db_error", m_lang),
                                               ex.getMessage(),
                                               m_returnPage);
            
            return "actiontaken.jsp";
        }
        finally
        {
            DatabaseUtil.close(con);
        }
        
        return m_returnPage;
    }
    
    /**
     * Called with an open connection. The base class commits it if this returns, and closes it.
     */
    protected abstract void deleteFromDatabase(Connection con, long id) 
        throws SQLException;

    public String getId()
    {
        return m_id;
    }

    public void setId(String m_id)
    {
        this.m_id = m_id;
    }
}
