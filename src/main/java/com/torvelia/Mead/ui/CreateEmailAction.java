/*
 * Opens the create e-mail page. Validation always passes, and execute removes the "emailTarget"
 * session attribute before forwarding to createemail.jsp.
 */
package com.torvelia.Mead.ui;

import com.torvelia.mcafee.common.ui.ActionBeanBase;
import com.torvelia.mcafee.common.ui.util.SessionUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class contains handlers for the Create E-Mail page.
 */
public class CreateEmailAction extends ActionBeanBase
{
    public String validate(HttpServletRequest request) throws Exception
    {
        return null;
    }

    public String execute(HttpServletRequest request, HttpServletResponse response)
	    throws Exception
    {
        SessionUtil.removeSessionAttribute(request, "emailTarget");
        return "createemail.jsp";
    }
}
