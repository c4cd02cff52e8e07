package com.torvelia.Mead.ui;

import com.torvelia.Mead.ui.util.SessionUtil;
import com.torvelia.Mead.util.Resource;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class intitializes the create executable page.
 */
public class CreateExeAction extends ExeActionBase
{
    
    /**
     * Used to ensure that only local users can access the create executable page.
     */
    public String validate(HttpServletRequest request) throws Exception
    {

        //
        // Run the base class validation.
        //
        super.validate(request);

        // Uses m_isLocal as it stands after the base validation above. Non-local users are sent
        // back to the commands page.
        if (!m_isLocal)
        {
            SessionUtil.setActionTakenPageAttr(request,
                                               Resource.getString("common_action_failed", m_lang),
                                               Resource.getString("saveexeaction_must_be_local", m_lang),
                                                                  "displaycommands.do");
            return "actiontaken.jsp";
        }

        return null;
    }

    /**
     * Initializes the 'create executable' page.
     */
    public String execute(HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        // No setup is needed here, because all access checks are done in validate.
        return "createexe.jsp";
    }
}
