package com.torvelia.Mead.ui;

import com.torvelia.mcafee.common.ui.ActionBeanBase;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class is for re-displaying the 'add contact' page in case there are
 * problems.
 */
public class RedisplayContactAction extends ActionBeanBase
{
    /**
     * Validate the input parameters in the http request
     */
    public String validate(HttpServletRequest p_request) throws Exception
    {
	return null;
    }

    /**
     * Redirect to the 'add contact' page.
     * 
     * @param p_request
     *            current http request
     * @param p_response
     *            current http response
     * @return page to redirect to
     */
    public String execute( HttpServletRequest p_request, HttpServletResponse p_response ) throws Exception
    {
        return "createcontact.jsp";
    }
    
}
