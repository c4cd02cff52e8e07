package com.torvelia.Mead.ui;

import com.torvelia.Mead.RuleEngine.MessageAdaptorInterface;
import com.torvelia.Mead.RuleEngine.Rules.Actions.SNMPAction;
import com.torvelia.Mead.RuleEngine.Service.RuleEngineSingleton;
import com.torvelia.Mead.db.NotificationLog;
import com.torvelia.Mead.util.Progress;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;

/**
 * Tests an SNMP server by sending it a trap through an SNMP trap notification that names it.
 */
public class TestSnmpServerAction extends TestDestinationActionBase
{
	private SNMPAction m_target = null;

	public TestSnmpServerAction()
	{
		m_returnPage = "displaysnmpservers.do";
	}

	protected boolean load(Connection con, long id) throws SQLException
	{
		m_target = new SNMPAction();
		m_target.setSNMPServer(Long.toString(id));
		m_target.calculateProperties(con);
		m_target.validate();
		return m_target.isValid();
	}

	protected Progress getTest()
	{
		// Synchronous so the steps reach the page while it is written.
		m_target.setIsSynchronous(true);
		return m_target;
	}

	/**
	 * Sends a trap from an empty event, as a notification test does, without logging it.
	 */
	protected void runTest() throws Exception
	{
		MessageAdaptorInterface m = RuleEngineSingleton.getSingleton().getMessageAdaptor();
		m.setMessage("", System.currentTimeMillis());
		m_target.invoke(m, new Hashtable(), new NotificationLog(), new StringBuffer());
	}
}
