package com.torvelia.Mead.ui;

import com.torvelia.mcafee.common.ui.ActionBeanBase;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Action that redirects to the configuration page.
 */
public class SaveConfigBean extends ActionBeanBase
{
    /**
     * Method to validate the action performed from the request.
     * 
     * @param p_request
     *            request from the browser.
     * @throws Exception
     * @return null, no validation is needed
     */
    public String validate(HttpServletRequest p_request) throws Exception
    {
        return null;
    }
    
    /**
     * Redirects to the configuration page
     * 
     * @param p_request
     *            http request
     * @param p_response
     *            http response
     * @return page to redirect to
     */
    public String execute(HttpServletRequest p_request, HttpServletResponse p_response) throws Exception
    {
        return "config.jsp";
    }

}
