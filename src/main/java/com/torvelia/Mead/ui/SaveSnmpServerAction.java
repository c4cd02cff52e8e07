package com.torvelia.Mead.ui;

import com.torvelia.Mead.db.destination.SnmpServer;
import com.torvelia.Mead.server.Server;
import com.torvelia.Mead.ui.util.SessionUtil;
import com.torvelia.Mead.util.Resource;
import com.torvelia.mcafee.common.db.DatabaseUtil;
import com.torvelia.mcafee.common.ui.ActionBeanBase;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;

public class SaveSnmpServerAction extends SaveDestinationActionBase
{	
	public SaveSnmpServerAction()
	{
		m_returnPage = "displaysnmpservers.do";
	}
	
	/**
	 * Validates the form that changes the SNMP Server properties.
	 * 
	 * @param request The HttpServletRequest object.
	 * @return The page to show on error, or null.
	 * @throws Exception
	 */
	public String validate(HttpServletRequest request) throws Exception
	{
		
		// Only users who may edit can save.
		if (!SessionUtil.canEdit(request, m_returnPage))
		{
			return "actiontaken.jsp";
		}
		
		// We have an SnmpServer Bean in session.
		SnmpServer dest = (SnmpServer) SessionUtil.getSessionAttribute(request, "dbobean");
		// Initialize it from the request.
		ActionBeanBase.initBean(request, dest);

		// Name is not empty.
		if (!SessionUtil.isNonEmptyString(dest.getName()))
		{
			String msg = Resource.getString("savesnmpserver_need_server_name", m_lang);
			SessionUtil.setActionTakenPageAttr(
				request,
				Resource.getString("common_invalid_input_error", m_lang),
				msg,
				"redisplaysnmpserver.do");
			return "actiontaken.jsp";
		}
		// String is no more than 255 chars long.
		else if (dest.getName().length() > SnmpServer.MAX_LEN_NAME)
		{
			String msg = Resource.getString("savesnmpserver_name_too_long", m_lang);
			SessionUtil.setActionTakenPageAttr(
				request,
				Resource.getString("common_invalid_input_error", m_lang),
				msg,
				"redisplaysnmpserver.do");
			return "actiontaken.jsp";
		}

		// Address is not empty.
		if (!SessionUtil.isNonEmptyString(dest.getAddress()))
		{
			String msg = Resource.getString("savesnmpserver_need_address", m_lang);
			SessionUtil.setActionTakenPageAttr(
				request,
				Resource.getString("common_invalid_input_error", m_lang),
				msg,
				"redisplaysnmpserver.do");
			return "actiontaken.jsp";
		}
		// Address is no more than 255 chars long.
		else if (dest.getAddress().length() > SnmpServer.MAX_LEN_ADDR)
		{
			String msg = Resource.getString("savesnmpserver_address_too_long", m_lang);
			SessionUtil.setActionTakenPageAttr(
				request,
				Resource.getString("common_invalid_input_error", m_lang),
				msg,
				"redisplaysnmpserver.do");
			return "actiontaken.jsp";
		}

		// SNMP Server is unique.
		Connection con = null;
		try

		{
			con = Server.getDb().getConnection();	
			SnmpServer[] servers = SnmpServer.getAll(con);
			for (int idx = 0; idx < servers.length; idx++)
			{
				if (dest.getName().equalsIgnoreCase(servers[idx].getName()) && dest.getId() != servers[idx].getId())
				{	
					String msg = Resource.getString("savesnmpserver_name_not_unique", m_lang);
					SessionUtil.setActionTakenPageAttr(
							request,
							Resource.getString("common_invalid_input_error", m_lang),
							msg,
							"redisplaysnmpserver.do");
					return "actiontaken.jsp";
				}
			}
		}
		finally
		{
			if (con != null)
			{
				con.commit();
			}
			DatabaseUtil.close(con);
		}
		
		return null;
	}
}
