package com.torvelia.Mead.ui;

import com.torvelia.Mead.server.Server;
import com.torvelia.Mead.ui.util.SessionUtil;
import com.torvelia.Mead.util.Resource;
import com.torvelia.mcafee.common.db.DatabaseUtil;
import com.torvelia.mcafee.common.db.Tool;

import java.security.InvalidParameterException;
import java.sql.Connection;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class DeleteCommandAction extends CommandActionBase
{
    /**
     * Same name as the logger in the base class, so this one shadows it here.
     */
    private static final Logger m_log = Logger.getLogger( DeleteCommandAction.class );

    /**
     * Ensures that the user has edit rights and that the command ID passed
     * by the form is at least zero (not negative).
     * Returns to the commands page on error.
     */
    public String validate(HttpServletRequest request) throws Exception
    {

        //
        // Check security.
        //
        if (!SessionUtil.canEdit(request, "displaycommands.do"))
        {
            return "actiontaken.jsp";
        }

        //
        // Check that the command ID is not negative.
        //
        int cmdId = -1;
        // Passes only when m_cmdId is greater than -1, so 0 is allowed. Otherwise validation
        // throws instead of returning a page.
        if (!SessionUtil.isIntegerGT(m_cmdId, cmdId))
        {
            throw new InvalidParameterException("DeleteCmdBean found command id < 0.");
        }

        //
        // No error.
        //
        return null;
    }

    /**
     * Deletes the command from the database.
     */
    public String execute(HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        Connection con = null;
        try
        {
            con = Server.getDb().getConnection();
            // validate has already checked m_cmdId against -1.
            Tool.deleteFromDatabase(con, Integer.parseInt(m_cmdId));
            // The delete takes effect only after this commit.
            con.commit();

            //
            // Remove bean from session.
            //
            SessionUtil.removeSessionAttribute(request, "sessionToolBean");
        }
        catch (SQLException e)
        {
            // Any SQL error is shown to the user as the command having already been deleted.
            m_log.error(Resource.getString("common_db_error"), e);
            
            SessionUtil.setActionTakenPageAttr(request,
                                               Resource.getString("common_db_error", m_lang),
                                               Resource.getString("deletecommandaction_cmd_already_deleted", m_lang),
                                               "displaycommands.do");
            
            return "actiontaken.jsp";
        }
        finally
        {
            DatabaseUtil.close(con);
        }

        //
	    // Reload configuration.
	    //
		Server.reloadConfiguration();

        return "displaycommands.do";
    }
}
