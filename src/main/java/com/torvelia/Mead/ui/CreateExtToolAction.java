package com.torvelia.Mead.ui;

import com.torvelia.mcafee.common.ui.ActionBeanBase;
import com.torvelia.mcafee.common.ui.util.SessionUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class initializes the create external tool page.
 */
public class CreateExtToolAction extends ActionBeanBase
{
    /**
     * Performs no validation.
     */
    public String validate(HttpServletRequest request) throws Exception
    {
        return null;
    }

    /**
     * Initializes the request to allow the create external tool page
     * to render itself.
     */
    public String execute(HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        //
        // Delete the target from the session.
        //
        SessionUtil.removeSessionAttribute(request, "exttoolTarget");

        // Clearing the target first means the page always opens without an earlier tool in the
        // session.
        return "createexttool.jsp";
    }
}
