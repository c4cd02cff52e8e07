package com.torvelia.Mead.ui;

import com.torvelia.Mead.ui.util.SessionUtil;
import com.torvelia.Mead.util.Resource;
import com.torvelia.mcafee.common.db.ToolInstance;
import com.torvelia.mcafee.common.util.StringUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Edit action for a registered executable; it only runs for local requests from users who may
 * edit.
 */
public class EditExeAction extends ExeActionBase
{
    public String validate( HttpServletRequest request ) throws Exception
    {
        // This runs first so that m_isLocal is set before it is checked below.
        super.validate( request );
        
        //is the user allowed to edit?
        if( !SessionUtil.canEdit( request, "displaycommands.do" ) ) {
            return "actiontaken.jsp";
        }
        
        if ( !m_isLocal ) {
            SessionUtil.setActionTakenPageAttr( request, Resource.getString("common_action_failed", m_lang ), Resource.getString( "editexeaction_must_be_local",
                                                                                                                                m_lang ), "displaycommands.do" );
            return "actiontaken.jsp";
        }
        
        // The form sends the position of the exe, not its name. A non-numeric index throws
        // NumberFormatException out of validate.
        m_exeName = SaveExeAction.getRegExeNameFromIndex( request, Integer.parseInt(m_exeNameIndex ));     
        String path = ToolInstance.getExeCommand( m_exeName );
        
        //someone may be on the edit page of an exe that is no longer
        //in the db.  In that case there is no path for the exe.
        if( !SessionUtil.isNonEmptyString( m_exeName )
            || path == null
            || path.length() < 1 ) {
            SessionUtil.setActionTakenPageAttr( request, Resource.getString("common_db_error", m_lang ), Resource.getString( "deleteexeaction_exe_already_deleted",
                                                                                                                            m_lang ), "displaycommands.do" );
            return "actiontaken.jsp";
        }
        return null;
    }
    
    public String execute( HttpServletRequest request, HttpServletResponse response ) throws Exception
    {
        //put these in the request so that the target page has them
        request.setAttribute( "toolsExeName", m_exeName.replaceAll("\\\"", "&quot;") );
        // The path is read again from the database rather than taken from the form, and is
        // HTML-escaped before it reaches the page.
        request.setAttribute( "toolsExePath", StringUtil.safeHtml( ToolInstance.getExeCommand(m_exeName) ) );
        return "createexe.jsp";
    }

}
