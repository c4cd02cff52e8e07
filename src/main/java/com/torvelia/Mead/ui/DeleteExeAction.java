package com.torvelia.Mead.ui;

import com.torvelia.Mead.ui.util.SessionUtil;
import com.torvelia.Mead.util.Resource;
import com.torvelia.mcafee.common.db.ToolInstance;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class deletes a registered executable.
 */
public class DeleteExeAction extends ExeActionBase
{
    /**
     * Ensures that a) the user has edit rights and b) that the executable
     * that the user wants to delete has not been deleted from the database.
     */
    public String validate(HttpServletRequest request) throws Exception
    {

        //
	    // Run the base class validation.
	    //
	    super.validate(request);

        //
        // Check security.
        //
        if (!SessionUtil.canEdit(request, "displaycommands.do"))
        {
            // Users without edit rights stop here, before the index below is parsed and looked up.
            return "actiontaken.jsp";
        }

        //
	    // Set executable name so that it can be used by execute().
        //
	    m_exeName = SaveExeAction.getRegExeNameFromIndex(request, Integer.parseInt(m_exeNameIndex));

        //
	    // Check whether the executable was already deleted from the database.
	    //
	    if (!ToolInstance.isExeNameSaved(m_exeName))
        {
            // The index from the form has been resolved to m_exeName. If that name is no longer
            // saved, the user is told it was already deleted.
            SessionUtil.setActionTakenPageAttr(request,
                                               Resource.getString("common_db_error", m_lang), 
                                               Resource.getString("deleteexeaction_exe_already_deleted", m_lang),
                                               "displaycommands.do");
            
            //
	        // Let the user move from the erroneous state.
            //
	        return "actiontaken.jsp";
	    }

        //
        // No error.
        //
        return null;
    }

    /**
     * Deletes the registered executable from the database and adds the
     * new list of executables to the session by calling the save
     * registered executables method.
     */
    public String execute(HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        //
	    // Remove this executable's name from the list of
        // currently registered executables.
        //
	    ToolInstance.removeExe(m_exeName);

	    //
	    // Regenerate the table of registered executables.
	    //
        SaveExeAction.saveRegisteredExes(request);

        // execute uses the m_exeName set in validate, so validate must run first on the same
        // instance. The saved list is rebuilt before the commands page loads.
        return "displaycommands.do";
    }
}
