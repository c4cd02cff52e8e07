package com.torvelia.Mead.ui;

import com.torvelia.Mead.RuleEngine.Rules.NotificationTarget.NotificationTargetBase;
import com.torvelia.Mead.util.Resource;
import com.torvelia.mcafee.common.ui.ActionBeanBase;
import com.torvelia.mcafee.common.ui.util.SessionUtil;

import java.security.InvalidParameterException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Action to edit an email notification of a rule.
 */
public class EditEmailAction extends ActionBeanBase
{
    /**
     * -1 until the request sets an id.
     */
    private long m_notificationTargetId = -1;

    /**
     * Constructor
     */
    public EditEmailAction()
    {
    }

    /**
     * Ensures that all the parameters are ok.
     */
    public String validate(HttpServletRequest request) throws Exception
    {
        // The id is checked in its text form. Only -1, the unset id, is rejected here.
        if (!SessionUtil.isLongNE(Long.toString(m_notificationTargetId), -1))
        {
            throw new InvalidParameterException(
                Resource.getString("editemailaction_missing_rule_id", m_lang));
        }
        return null;
    }

    /**
     * Stores the selected email notification in the session and forwards to the
     * create email page.
     */
    public String execute(HttpServletRequest request, HttpServletResponse response)
            throws Exception
    {
        // Edit the user rule in the session.
        UserRuleBean urb =
            (UserRuleBean)SessionUtil.getSessionAttribute(request, "userRuleBean");

        // Locate the specified notification in the specified rule.
        NotificationTargetBase ntb =
            urb.getNotificationById(m_notificationTargetId);
        // The id is not present in the rule held in the session. The user is sent to a failure
        // page that leads back to validaterule.do.
        if (ntb == null)
        {
            // Logs under EditRuleAction's logger.
            Logger logger = Logger.getLogger(EditRuleAction.class);
            logger.debug("Could not find notification id:" + m_notificationTargetId
                + " in current rule.");
            String title = Resource.getString("common_db_error", m_lang);
            String msg = Resource.getString("editruleaction_rule_not_found", m_lang);
            SessionUtil.setActionTakenPageAttr(request, title, msg, "validaterule.do");
            return "actiontaken.jsp";
        }
        // createemail.jsp reads the chosen notification from the "emailTarget" session attribute.
        SessionUtil.setSessionAttribute(request, "emailTarget", ntb);
        return "createemail.jsp";
    }

    /**
      * Gets the ID of the notification to edit
      */
    public long getNotificationTargetId()
    {
        return m_notificationTargetId;
    }

    /**
     * Sets the ID of the notification to edit.
     */
    public void setNotificationTargetId(long id)
    {
        this.m_notificationTargetId = id;
    }
}

// EOF EditEmailAction.java
