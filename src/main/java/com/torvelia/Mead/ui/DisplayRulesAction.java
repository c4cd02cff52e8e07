package com.torvelia.Mead.ui;

import com.torvelia.mcafee.common.ui.ActionBeanBase;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Has no parameters to check, and execute always forwards to the rule list page.
 */
public class DisplayRulesAction extends ActionBeanBase
{
    /**
     * Ensures that all the parameters are ok.
     */
    public String validate(HttpServletRequest request) throws Exception
    {
        return null;
    }

    /**
     * Displays the rule list.
     */
    public String execute(HttpServletRequest request,
                          HttpServletResponse response) throws Exception
    {
        return "rulelist.jsp";
    }
}

// EOF DisplayRulesAction.java
