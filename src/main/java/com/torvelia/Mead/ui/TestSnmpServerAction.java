package com.torvelia.Mead.ui;

import com.torvelia.Mead.RuleEngine.MessageAdaptorInterface;
import com.torvelia.Mead.RuleEngine.Rules.Actions.SNMPAction;
import com.torvelia.Mead.RuleEngine.Service.RuleEngineSingleton;
import com.torvelia.Mead.db.NotificationLog;
import com.torvelia.Mead.server.Server;
import com.torvelia.Mead.util.Resource;
import com.torvelia.mcafee.common.db.DatabaseUtil;
import com.torvelia.mcafee.common.ui.util.SessionUtil;

import java.io.BufferedWriter;
import java.sql.Connection;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Tests an SNMP server by sending it a trap through an SNMP trap notification that names it.
 */
public class TestSnmpServerAction extends TestDestinationActionBase
{
	private long m_id = -1;
	private SNMPAction m_target = new SNMPAction();

	/**
	 * Points the notification at the server; a server that is gone gets the action taken page.
	 */
	public String validate(HttpServletRequest request) throws Exception
	{
		m_target.setSNMPServer(Long.toString(m_id));
		Connection con = Server.getDb().getConnection();
		try
		{
			m_target.calculateProperties(con);
		}
		finally
		{
			DatabaseUtil.close(con);
		}
		m_target.validate();
		if (m_target.isValid())
		{
			return null;
		}
		SessionUtil.setActionTakenPageAttr(request, Resource.getString("common_action_failed", m_lang),
			Resource.getString("testdestination_not_found", m_lang), "displaysnmpservers.do");
		return "actiontaken.jsp";
	}

	/**
	 * Sends a trap from an empty event, as a notification test does, without logging it, and
	 * streams its step to the popup page.
	 */
	public String execute(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		MessageAdaptorInterface m = RuleEngineSingleton.getSingleton().getMessageAdaptor();
		m.setMessage("", System.currentTimeMillis());
		setupProgressListeners(m_target, response);
		m_target.invoke(m, new Hashtable(), new NotificationLog(), new StringBuffer());
		removeProgressListeners(m_target);
		addPopupBottom(new BufferedWriter(response.getWriter()));
		return "popup_bottom.jsp";
	}

	public void setId(long id)
	{
		m_id = id;
	}
}
