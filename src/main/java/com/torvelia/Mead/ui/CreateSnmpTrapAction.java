/*
 * Opens the create SNMP trap page. Validation always passes, and execute forwards to
 * createsnmptrap.jsp.
 */
package com.torvelia.Mead.ui;

import com.torvelia.mcafee.common.ui.ActionBeanBase;
import com.torvelia.mcafee.common.ui.util.SessionUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CreateSnmpTrapAction extends ActionBeanBase
{
    public String validate(HttpServletRequest request) throws Exception
    {
        return null;
    }

    public String execute(HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        // Clears any "snmpTarget" left in the session before the page renders.
        SessionUtil.removeSessionAttribute(request, "snmpTarget");

        return "createsnmptrap.jsp";
    }
}
