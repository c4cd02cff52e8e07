package com.torvelia.Mead.ui;

import com.torvelia.Mead.server.Server;
import com.torvelia.Mead.ui.util.SessionUtil;
import com.torvelia.Mead.util.Resource;
import com.torvelia.mcafee.common.db.DatabaseUtil;
import com.torvelia.mcafee.common.db.Tool;
import com.torvelia.mcafee.common.db.ToolInstance;
import com.torvelia.mcafee.common.ui.MissingParameterException;

import java.sql.Connection;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class is for adding a new executable
 */
public class SaveExeAction extends ExeActionBase
{
    /**
     * Default ctor
     */
    public SaveExeAction()
    {        
    }

    /** 
     * Validate the input parameters in the http request.
     * 
     * @param p_request
     *            http request
     * @return error page if an error exists
     */
    public String validate(HttpServletRequest p_request) throws Exception
    {
        // Validate the base class attributes
        super.validate( p_request );

        // Validate additional attributes that are specific to this class
        if( !SessionUtil.canEdit( p_request,  "displaycommands.do" ) )
        {
            // User not authorized to edit
            return "actiontaken.jsp";
        }
        
        if( !m_isLocal )
        {
            SessionUtil.setActionTakenPageAttr( p_request, 
                                                Resource.getString( "common_action_failed", m_lang ), 
                                                Resource.getString( "saveexeaction_must_be_local", m_lang ), 
                                                "displaycommands.do" );
            return "actiontaken.jsp";
        }
        
        if( !SessionUtil.isNonEmptyString( m_exeName ))
        {
            SessionUtil.setActionTakenPageAttr( p_request, 
                                            Resource.getString( "common_missing_input_error", m_lang ), 
                                            Resource.getString( "saveexeaction_need_name", m_lang ), 
                                            "createexe.do" );
            return "actiontaken.jsp";
        }
        else if( m_exeName.length() > Tool.MAX_LEN_EXE_NAME )
        {
            String alertText = Resource.formatString( "addexe_name_too_long" , 
                                                      256, 
                                                      m_lang ); 
            SessionUtil.setActionTakenPageAttr( p_request, 
                                            Resource.getString( "common_missing_input_error", m_lang ), 
                                            alertText, 
                                            "createexe.do" );
            return "actiontaken.jsp";
        }

        if( !SessionUtil.isNonEmptyString( m_exePath ))
        {
            SessionUtil.setActionTakenPageAttr( p_request, 
                                            Resource.getString( "common_missing_input_error", m_lang ), 
                                            Resource.getString( "saveexeaction_need_path", m_lang ), 
                                            "createexe.do" );
            return "actiontaken.jsp";

        }

        return null;
    }
    
    /**
     * Executes the logic to add a new executable
     * 
     * @param p_request
     *            http request
     * @param p_response
     *            http response
     * @return page to redirect to
     */
    public String execute(HttpServletRequest p_request, HttpServletResponse p_response) throws Exception
    {

        Connection conn = null;
        if( m_isLocal )
        {
            m_exeName = m_exeName.trim();
            m_exePath = m_exePath.trim();
            
            if( m_exeOldName != null && m_exeOldName.length() > 0 && 
                    m_exeOldName.compareTo( m_exeName ) != 0 && !ToolInstance.isExeNameSaved( m_exeName ) )
            {
                try
                {
                    conn = Server.getDb().getConnection();
                    ToolInstance.updateToolInstanceNames(conn, m_exeName, m_exeOldName );
                    ToolInstance.removeExe( m_exeOldName );
                }
                finally
                {
                    DatabaseUtil.close(conn);
                }
                Server.reloadConfiguration();
            }
            
            if( ( m_exeOldName == null || m_exeOldName.compareTo( m_exeName ) != 0 ) && 
                 ToolInstance.isExeNameSaved( m_exeName ) )
            {
                SessionUtil.setActionTakenPageAttr( p_request, 
                                                    Resource.getString( "common_db_error", m_lang ), 
                                                    Resource.getString( "saveexeaction_exe_name_exists", m_lang ), 
                                                    "createexe.do" );
                return "actiontaken.jsp";
            }
            
            ToolInstance.setRegisteredTool( m_exeName, m_exePath);
            saveRegisteredExes(p_request);
        }
        
        // Redirect to the commands page
        return "displaycommands.do";
    }

    /**
     * Retrieves the app name from the cached registered tools
     * 
     * This is necessary because certain characters are dissallowed in the http
     * parameters. Instead an index is sent corresponding to the position in the
     * list of registered exes in the session.
     * 
     * @param p_request
     *            http request
     * @param p_index
     *            index of the app name to retrieve
     * @return app name that corresponds to the passed in index
     */
    public static final String getRegExeNameFromIndex(HttpServletRequest p_request, int p_index) throws MissingParameterException
    {
        Vector namesCache = (Vector)SessionUtil.getSessionAttribute(p_request, "registeredExesCache");
        String name = null;
        if( namesCache.size() > p_index )
        {
            name = (String) namesCache.get( p_index );
        }

        return name;
    }
    
    /**
     * Saves the names of current registered exes in the session. This is
     * necessary because certain characters are dissallowed in the http
     * parameters, and these names may contain '\'s
     * 
     * @param p_request
     *            http request
     * @return vector that was saved in the session
     */
    public static final Vector saveRegisteredExes(HttpServletRequest p_request) throws MissingParameterException
    {
        Vector regExes = new Vector();
        Iterator regExesIt = ToolInstance.getToolNames();
        int i = 0;
        while( regExesIt.hasNext() )
        {
            regExes.add( i, regExesIt.next() );
            i++;
        }

        SessionUtil.setSessionAttribute( p_request, "registeredExesCache", regExes );

        return regExes;
    }

}
