package com.torvelia.Mead.ui;

import com.torvelia.Mead.server.Server;
import com.torvelia.Mead.ui.util.SessionUtil;
import com.torvelia.Mead.util.Resource;
import com.torvelia.mcafee.common.db.DatabaseUtil;
import com.torvelia.mcafee.common.db.Tool;
import com.torvelia.mcafee.common.db.ToolInstance;
import com.torvelia.mcafee.common.util.StringUtil;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * The Save Command Action checks the validity of commands and 
 * adds the command line to the tool instance in the DB
 */
public class SaveCommandAction extends CommandActionBase
{

    /**
     * Log4j logger
     */
    private static final Logger m_log = Logger.getLogger(SaveCommandAction.class);

    /**
     * Default ctor
     */
    public SaveCommandAction()
    {
    }

    /**
     * Validates all the necessary form parameters of the incoming http request
     * 
     * Ensures that command name and display name are not blank
     * 
     * @param p_request
     *            http request
     * @return error page if parameters are not correct
     */
    public String validate(HttpServletRequest p_request) throws Exception
    {
        if( !SessionUtil.isNonEmptyString( m_cmdDisplayName ) )
        {
            String alertText = Resource.getString( "createcommand_need_cmd_name", m_lang );
            SessionUtil.setActionTakenPageAttr( p_request, 
                                                Resource.getString( "common_missing_input_error", m_lang ), 
                                                alertText, "createcommand.do" );
            return "actiontaken.jsp";
        }
        else if( !SessionUtil.isNonEmptyString( m_cmdName ))
        {
            String alertText = Resource.getString( "createcommand_need_exe_name", m_lang );
            SessionUtil.setActionTakenPageAttr( p_request, 
                                            Resource.getString( "common_missing_input_error", m_lang ), 
                                            alertText, "createcommand.do" );
            return "actiontaken.jsp";
        }

        return null;
    }

    /**
     * Add the command to the tool instance
     * 
     * @param p_request
     *            http request
     * @param p_response
     *            http response
     * @return page to redirect to
     */
    public String execute(HttpServletRequest p_request, HttpServletResponse p_response) throws Exception
    {
        Tool tool = new Tool();
        tool.setAppAssociation(2);
        tool.setDisplayName( m_cmdDisplayName );
        tool.setExeName( m_cmdName );
        tool.setCmdLine( StringUtil.removePipeCommands( m_cmdArgs ) );

        Connection conn = null;

        try
        {
            conn = Server.getDb().getConnection();

            if( m_cmdId != null && m_cmdId.length() > 0 )
            {
                tool.setId( Integer.parseInt( m_cmdId ) );
                tool.update( conn );
            }
            else
            {
                if( ToolInstance.isCmdNameSaved( conn, tool.getDisplayName() ) )
                {
                    SessionUtil.setActionTakenPageAttr( p_request, 
                                                        Resource.getString( "common_db_error", m_lang ), 
                                                        Resource.getString( "createcommand_cmd_name_exists", m_lang ), 
                                                        "createcommand.do" );
                    return "actiontaken.jsp";
                }
                tool.add( conn );
            }

            conn.commit();

        }
        finally
        {
            DatabaseUtil.close(conn);
        }

        // Configuration must be reloaded
        m_log.debug("Reloading configuration because command line was updated.");
        Server.reloadConfiguration();
        
        m_log.debug("Reload Alerting rules because command line was updated.");
        Server.reloadRules();
        
        return "displaycommands.do";
    }

}
