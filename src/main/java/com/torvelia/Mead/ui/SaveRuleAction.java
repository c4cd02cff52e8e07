package com.torvelia.Mead.ui;

import com.torvelia.Mead.RuleEngine.Rules.NotificationTarget.NotificationTargetBase;
import com.torvelia.Mead.server.Server;
import com.torvelia.mcafee.common.db.DatabaseUtil;
import com.torvelia.mcafee.common.ui.ActionBeanBase;
import com.torvelia.mcafee.common.ui.util.SessionUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SaveRuleAction extends ActionBeanBase
{
	public String validate(HttpServletRequest request) throws Exception
	{
		return null;
	}

	public String execute(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		UserRuleBean bean = (UserRuleBean) SessionUtil.getSessionAttribute(request, "userRuleBean");
		
		ValidateRuleAction vact = new ValidateRuleAction();
		if (vact.execute(request, response).equals("actiontaken.jsp"))
		{
			return "actiontaken.jsp";
		}
		
		ActionBeanBase.initBean(request, bean);
		Connection con = null;
		Connection epoCon = null;
		try
		{
			con = Server.getDb().getConnection();
			epoCon = Server.getEpoDb().getConnection();
			bean = saveProductSelection(con, bean);
			bean = saveCategorySelection(con, bean);
			if (bean.getId() != -1 && UserRuleBean.getById(con, bean.getId()) == null)
			{
				//The rule no longer exists in the database, so save it as a new one
				bean.setId(-1);
				//And all its notification targets are saved as new ones as well
				Vector targets = bean.getNotificationTargets();
				for (int idx = 0; idx < targets.size(); idx++)
				{
					NotificationTargetBase ntb = (NotificationTargetBase) targets.get(idx);
					ntb.setNotificationTargetId(-1L);
				}
			}
			if (bean.getId() == -1)
			{
				bean.add(con, epoCon);
			}
			else
			{	
				bean.update(con, epoCon);
			}
			con.commit();
			SessionUtil.removeSessionAttribute(request, "userRuleBean");
		}
		finally
		{
			DatabaseUtil.close(con);
			DatabaseUtil.close(epoCon);
		}
		
		// Signal the reloading of the server rule list.
		Server.reloadRules();
		
		return "displayrulelist.do";
	}
	
	/**
	 * Saves the products the user selected.
	 * 
	 * @param con The database connection to use.
	 * @param ubean The User Rule Bean to save.
	 * @return The User Rule Bean after saving the alert families.
	 * @throws SQLException 
	 */
	private UserRuleBean saveProductSelection(Connection con, UserRuleBean ubean) throws SQLException
	{
		int position = 0;
		int nextColon = 0;
		String thisFamily = "";
		String selection = ubean.getProductSelection();
		ubean.clearAlertFamilies();
		while (position < selection.length())
		{
			nextColon = selection.indexOf(":", position);
			if (nextColon == -1)
			{
				nextColon = selection.length();
			}
			thisFamily = selection.substring(position, nextColon);
			position = nextColon + 1;
			ubean.addAlertFamily(con, thisFamily);
		}
		return ubean;
	}
	/**
	 * Saves the user selected alert categories.
	 * 
	 * @param con The database connection to use.
	 * @param ubean The User Rule Bean being saved.
	 * @return The User Rule Bean after saving the categories.
	 * @throws SQLException 
	 */
	private UserRuleBean saveCategorySelection(Connection con, UserRuleBean ubean) throws SQLException
	{
		int position = 0;
		int nextColon = 0;
		String thisType = "";
		String selection = ubean.getCategorySelection();
		ubean.clearEventCategories();
		while (position < selection.length())
		{
			nextColon = selection.indexOf(":", position);
			if (nextColon == -1)
			{
				nextColon = selection.length();
			}
			thisType = selection.substring(position, nextColon);
			position = nextColon + 1;
			ubean.addEventCategory(con, thisType);
		}
		return ubean;
	}
}
