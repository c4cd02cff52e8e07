package com.torvelia.Mead.ui;

import com.torvelia.mcafee.common.ui.ActionBeanBase;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class provides the summary page.
 * Currently it does nothing other than render a JSP.
 */
public class SummaryBean extends ActionBeanBase
{
    public String validate(HttpServletRequest request) throws Exception
    {
        return null;
    }
    
    public String execute(HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        return "summary.jsp";
    }
    
}
