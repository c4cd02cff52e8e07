package com.torvelia.Mead.ui;

import com.torvelia.mcafee.common.ui.ActionBeanBase;
import com.torvelia.mcafee.common.ui.MissingParameterException;
import com.torvelia.mcafee.common.ui.util.SessionUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Action for resetting the user rule bean. This will remove any info from a
 * previous rule edit if it exists
 */
public class ResetCreateRuleAction extends ActionBeanBase
{

    /**
     * Validate the input parameters in the http request
     * 
     * No validation is required
     * 
     * @param p_request
     *            http request
     * @return error page if errors exist
     */
    public String validate(HttpServletRequest p_request) throws Exception
    {
        return null; 
    }

    /**
     * The main business logic of this action. It removes the current bean and
     * redirects the user to the rule list page
     * 
     * @param p_request
     *            http request
     * @param p_response
     *            http response
     * @return page to redirect to
     */
    public String execute(HttpServletRequest p_request, HttpServletResponse p_response) throws Exception
    {
        removeCurrentRule( p_request );                            
        return "displayrulelist.do";
    }

    /**
     * Removes the user rule bean and the email target in the session
     * 
     * @param p_request
     *            http request to get the bean from
     */
    public static final void removeCurrentRule(HttpServletRequest p_request)
    {
        try
        {
            SessionUtil.removeSessionAttribute(p_request, "userRuleBean" );
            SessionUtil.removeSessionAttribute(p_request, "emailTarget" );
        }
        catch(MissingParameterException mpe)
        {
        }
    }
}
