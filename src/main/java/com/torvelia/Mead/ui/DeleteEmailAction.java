package com.torvelia.Mead.ui;

import com.torvelia.Mead.util.Resource;
import com.torvelia.mcafee.common.ui.ActionBeanBase;
import com.torvelia.mcafee.common.ui.util.SessionUtil;

import java.security.InvalidParameterException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class contains handlers for deleting an E-Mail notification target.
 */
public class DeleteEmailAction extends ActionBeanBase
{
    /**
     * -1 means no id has been set. validate rejects it.
     */
    private long m_notificationTargetId = -1;

    public DeleteEmailAction()
    {
    }

    /**
     * Ensures that the notification target id field has been set.
     */
    public String validate(HttpServletRequest request) throws Exception
    {
        // The id is turned back into text because the check helper takes a string.
        if (!SessionUtil.isLongNE(Long.toString(m_notificationTargetId), -1))
        {
            throw new InvalidParameterException(Resource.getString("deleteemailaction_missing_rule_id", m_lang));
        }

        return null;
    }

    public String execute(HttpServletRequest request, HttpServletResponse response)
	    throws Exception
    {
        //
        // Delete target from the UserRuleBean instance.
        //
        UserRuleBean urb = (UserRuleBean) SessionUtil.getSessionAttribute(request, "userRuleBean");
        // Needs the userRuleBean that CreateRuleAction stores in the session. The change stays in
        // that bean until the rule is saved.
        urb.deleteNotificationTargetById(m_notificationTargetId);

        //
        // Delete the target from the session.
        //
        SessionUtil.removeSessionAttribute(request, "emailTarget");

        return "createrule.jsp";
    }

    public long getNotificationTargetId()
    {
        return m_notificationTargetId;
    }

    public void setNotificationTargetId(long nid)
    {
        m_notificationTargetId = nid;
    }
}
