/*
 * Builds an SNMP trap notification target from the request and lets it compute its derived
 * properties from the database. If the trap validates, it is attached to the rule being edited in
 * the session and control returns to rule validation. Otherwise the trap's own error is shown.
 */
package com.torvelia.Mead.ui;

import com.torvelia.Mead.RuleEngine.Rules.Actions.SNMPAction;
import com.torvelia.Mead.server.Server;
import com.torvelia.Mead.ui.util.SessionUtil;
import com.torvelia.Mead.util.Resource;
import com.torvelia.mcafee.common.db.DatabaseUtil;
import com.torvelia.mcafee.common.ui.ActionBeanBase;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SaveSnmpTrapAction extends ActionBeanBase
{
	public String validate(HttpServletRequest request) throws Exception
	{
		return null;
	}

	public String execute(HttpServletRequest request, HttpServletResponse response) throws Exception
	{	
        SNMPAction action = new SNMPAction();
        
        // Use the ActionBeanBase method to populate the action from the request.
        ActionBeanBase.initBean(request, action);

        // The connection serves only calculateProperties and is closed in finally even if that
        // call throws, so validate runs without one.
        Connection con = null;
        try

        {	
        	con = Server.getDb().getConnection();
        	action.calculateProperties(con);
        }
        finally
        {
        	DatabaseUtil.close(con);
        }	

        action.validate();
        
        // Is this a valid trap?
        if (action.isValid())
        {
        	UserRuleBean bean = (UserRuleBean) SessionUtil.getSessionAttribute(request, "userRuleBean");
        	// An id of -1 marks a target the rule does not hold yet. It gets the rule's next
        	// unsaved id, so a later edit takes the update branch.
        	if(action.getNotificationTargetId() == -1)
        	{	
        		action.setNotificationTargetId(bean.getNextUnsavedNotificationId());
        		bean.addNotificationTarget(action);
        	}
        	else
        	{	
        		bean.updateNotificationTarget(action);
        	}
        	
        	// Remove the temp target from the session.
        	SessionUtil.removeSessionAttribute(request, "snmpTarget");
        	
        	// We go back to validate the rule.
        	return "validaterule.do";
        }
        else
        {
        	// The message key comes from the action, so each validation failure shows its own
        	// localized text and links back to the trap form.
        	SessionUtil.setActionTakenPageAttr(
        			request,
        			Resource.getString("common_missing_input_error", m_lang),
		        	Resource.getString(action.getValidationErrorKey(), m_lang),
		        	"createsnmptrap.do");
        	
        	return "actiontaken.jsp";
        }
	}
}
