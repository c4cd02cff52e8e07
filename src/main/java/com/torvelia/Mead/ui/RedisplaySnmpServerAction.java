package com.torvelia.Mead.ui;

import com.torvelia.mcafee.common.ui.ActionBeanBase;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class is for re-displaying the 'Add SNMP Server' page in case there are
 * problems.
 */
public class RedisplaySnmpServerAction extends ActionBeanBase
{
    public String validate(HttpServletRequest p_request) throws Exception
    {
	return null;
    }
    
    public String execute( HttpServletRequest p_request, HttpServletResponse p_response ) throws Exception
    {
	return "createsnmpserver.jsp";
    }
}
