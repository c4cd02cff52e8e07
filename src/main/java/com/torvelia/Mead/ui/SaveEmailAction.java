package com.torvelia.Mead.ui;

import com.torvelia.Mead.RuleEngine.Rules.Actions.SMTPAction;
import com.torvelia.Mead.util.Resource;
import com.torvelia.mcafee.common.ui.ActionBeanBase;
import com.torvelia.mcafee.common.ui.util.SessionUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class is for saving a target. It will either modify an existing
 * target or add a new one to the user rule bean depending on whether the
 * target already has an id.
 */
public class SaveEmailAction extends ActionBeanBase
{
    /**
     * Default constructor 
     */
    public SaveEmailAction()
    {
    }

    /**
     * Validate the input parameters in the http request
     * 
     * @param p_request
     *            http request
     * @return error page if error exists
     */
    public String validate(HttpServletRequest p_request) throws Exception
    {
        return null;
    }

    /**
     * Executes the action to save a SMTP action.
     * 
     * @param p_request
     *            http request
     * @param p_response
     *            http response
     * @return page to redirect to
     */
    public String execute(HttpServletRequest p_request, HttpServletResponse p_response) throws Exception
    {
        SMTPAction email = new SMTPAction();
        
        initBean( p_request, email );

        // validate
        email.validate();
        if (email.isValid())
        {
            // redirect to the rule wizard page to continue
            UserRuleBean ruleBean = (UserRuleBean)SessionUtil.getSessionAttribute( p_request, "userRuleBean" );
            if( email.getNotificationTargetId() == -1L )
            {
                email.setNotificationTargetId(ruleBean.getNextUnsavedNotificationId());
                ruleBean.addNotificationTarget( email );
            }
            else
            {
                ruleBean.updateNotificationTarget( email );
            }
            SessionUtil.removeSessionAttribute( p_request, "emailTarget" );                    

            return "validaterule.do";
        }
        else
        {
            SessionUtil.setActionTakenPageAttr( p_request, 
                                                Resource.getString( "common_missing_input_error", m_lang ), 
                                                Resource.getString( email.getValidationErrorKey(), m_lang ), 
                                                "createemail.do" );
            return "actiontaken.jsp";
        }
        
    }

}
