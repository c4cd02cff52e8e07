/*
 * Loads one stored command so that it can be edited. validate first checks that the user may edit
 * and sends those who may not to the action-taken page, which returns to the command list. It then
 * requires a command id above -1. execute reads the command by that id and puts its fields into
 * request attributes, then forwards to the create command action. If the command is no longer in
 * the database, it shows a failure page.
 */
package com.torvelia.Mead.ui;

import com.torvelia.Mead.server.Server;
import com.torvelia.Mead.ui.util.SessionUtil;
import com.torvelia.Mead.util.Resource;
import com.torvelia.mcafee.common.db.DatabaseUtil;
import com.torvelia.mcafee.common.db.Tool;
import com.torvelia.mcafee.common.util.StringUtil;

import java.security.InvalidParameterException;
import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Action for edit a command
 */
public class EditCommandAction extends CommandActionBase
{
    private static final Logger m_log = Logger.getLogger(EditCommandAction.class);

    /**
     * Validates the form's data.
     */
    public String validate(HttpServletRequest request) throws Exception
    {
        // Users without edit rights get the action-taken page, which leads back to the command
        // list.
        if (!SessionUtil.canEdit(request, "displaycommands.do"))
        {
            return "actiontaken.jsp";
        }

        //Verify the parameter for this action
        if (!SessionUtil.isIntegerGT(m_cmdId, -1))
        {
            // The id is checked in its text form, so only whole numbers of 0 or more pass. For
            // example, "-1" or "abc" fail here.
            throw new InvalidParameterException("DisplayEditCmdBean is command id.");
        }

        return null;
    }

    /**
     * Builds the form session object and forwards to the
     * create command page.
     */
    public String execute(HttpServletRequest request, HttpServletResponse response)
            throws Exception
    {
        Connection db = null;
        try
        {
            m_log.debug(new StringBuffer("EditCommandAction")
                    .append("    id:").append(m_cmdId).toString());

            db = Server.getDb().getConnection();
            Tool tool = Tool.getByID(db, Integer.parseInt(m_cmdId));

			// A null result means the command no longer exists, for example because it was deleted
			// in another session. The user is sent back to the list with a failure message.
			if (tool == null)
			{
				SessionUtil.setActionTakenPageAttr(request,
					Resource.getString("common_action_failed", m_lang),
					Resource.getString("deletecommandaction_cmd_already_deleted", m_lang),
					"displaycommands.do");

				return "actiontaken.jsp";
			}
			
            request.setAttribute("toolsCmdDisplayName", tool.getDisplayName());
            // Only the executable name is escaped as a JavaScript literal. The other fields are
            // passed to the page as stored.
            request.setAttribute("toolsCmdExeName", StringUtil.safeJavascriptLiteral(tool.getExeName()));
            request.setAttribute("toolsCmdArgs", tool.getCmdLine());
            request.setAttribute("toolsCmdId", Integer.toString(tool.getId()));
      
            m_log.debug(new StringBuffer("tool displayname:")
          .append(tool.getDisplayName()).toString());
            m_log.debug(new StringBuffer("tool exe name:")
        .append(tool.getExeName()).toString());
            m_log.debug(new StringBuffer("tool cmd line:")
        .append(tool.getCmdLine()).toString());
            m_log.debug(new StringBuffer("tool id:")
        .append(Integer.toString(tool.getId())).toString());
        } 
        finally
        {
            // Runs on both returns and on any exception, so the connection is always closed.
            DatabaseUtil.close(db);
        }
        // Forwards to the create command action, which builds the form from the attributes set
        // above.
        return "createcommand.do";
    }

}

// EOF EditCommandAction.java
