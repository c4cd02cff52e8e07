package com.torvelia.Mead.ui;

import com.torvelia.Mead.RuleEngine.Rules.Actions.ExtToolAction;
import com.torvelia.Mead.server.Server;
import com.torvelia.mcafee.common.db.DatabaseUtil;
import com.torvelia.mcafee.common.ui.ActionBeanBase;
import com.torvelia.mcafee.common.ui.util.SessionUtil;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SaveExtToolAction extends ActionBeanBase
{
	public String validate(HttpServletRequest request) throws Exception
	{
		return null;
	}

	public String execute(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
        ExtToolAction action = new ExtToolAction();
        // Set this to our static value.
        action.setSetting("toolTTL", Integer.toString(ExtToolAction.getTTL()));

        // Use the ActionBeanBase method to populate the action from the request.
        ActionBeanBase.initBean(request, action);
        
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
        
        // Add the target to the rule in the session, or update it if it already exists.
        UserRuleBean bean = (UserRuleBean) SessionUtil.getSessionAttribute(request, "userRuleBean");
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
        SessionUtil.removeSessionAttribute(request, "exttoolTarget");
		
        // We go back to validate the rule.
		return "validaterule.do";
	}
	
}
