package com.torvelia.Mead.RuleEngine.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torvelia.Mead.RuleEngine.Rules.Actions.SMTPAction;
import com.torvelia.Mead.server.Server;
import com.torvelia.Mead.server.TestServer;
import com.torvelia.Mead.ui.UserRuleBean;
import com.torvelia.Utility.SmtpSink;
import com.torvelia.mcafee.common.db.DatabaseUtil;
import com.torvelia.mcafee.common.ui.util.MockRequest;
import com.torvelia.mcafee.common.ui.util.MockResponse;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Events posted to the event servlet run through the translation rules and the user rules: a rule
 * whose filters match mails its recipients and logs the notification; another category sends none.
 */
public class EventPathTest
{
	private RuleEngineEventService m_servlet;
	private SmtpSink m_sink;

	/**
	 * Opens the mail sink, starts the server on new in-memory databases, starts the event servlet with the shipped
	 * translation rules, and stores an enabled rule for virus detections under "Directory" that
	 * mails the threat name.
	 */
	@Before
	public void setUp() throws Exception
	{
		m_sink = new SmtpSink();
		m_servlet = new RuleEngineEventService();
		m_servlet.init(TestServer.start());

		Connection db = Server.getDb().getConnection();
		Connection epo = Server.getEpoDb().getConnection();
		try
		{
			UserRuleBean rule = new UserRuleBean();
			rule.setRuleName("Virus found");
			rule.setBranchNodeId(2);
			rule.setBranchNodePath("Directory");
			rule.setAnyAlertFamily(Boolean.TRUE);
			rule.addEventCategory(db, "VIRUS_DETECTED");
			rule.setWorkstationOS(Boolean.TRUE);
			rule.setServerOS(Boolean.TRUE);
			rule.setUnknownOS(Boolean.TRUE);
			SMTPAction email = new SMTPAction();
			email.setRecipients("ops@example.com");
			email.setSubject("Virus on {AffectedComputerNames}");
			email.setBody("Threat {ReceivedThreatNames} on {AffectedComputerNames}");
			email.setMessageType("0");
			email.setNotificationTargetId(rule.getNextUnsavedNotificationId());
			rule.addNotificationTarget(email);
			rule.add(db, epo);
		}
		finally
		{
			DatabaseUtil.close(db);
			DatabaseUtil.close(epo);
		}
		Server.reloadRules();
	}

	@After
	public void tearDown() throws Exception
	{
		m_sink.close();
	}

	/**
	 * Posts the text as a local caller's raw request body, in UTF-8.
	 */
	private void post(String event) throws Exception
	{
		final byte[] body = event.getBytes("UTF-8");
		MockRequest request = new MockRequest()
		{
			public int getIntHeader(String name)
			{
				return name.equalsIgnoreCase("content-length") ? body.length : -1;
			}

			public BufferedReader getReader() throws java.io.UnsupportedEncodingException
			{
				return new BufferedReader(new InputStreamReader(new ByteArrayInputStream(body), getCharacterEncoding()));
			}
		};
		m_servlet.doPost(request, new MockResponse());
	}

	/**
	 * The Status and ReceivedThreatNames of each NotificationLog row, in order.
	 */
	private Vector logRows() throws Exception
	{
		Vector rows = new Vector();
		Connection db = Server.getDb().getConnection();
		try
		{
			ResultSet rs = db.createStatement().executeQuery(
				"select Status, ReceivedThreatNames from NotificationLog order by NotificationLogId");
			while (rs.next())
				rows.add(rs.getInt(1) + " " + rs.getString(2));
			return rows;
		}
		finally
		{
			DatabaseUtil.close(db);
		}
	}

	@Test
	public void xmlAndIniEventsAreMailedWholeAndLogged() throws Exception
	{
		post("<?xml version=\"1.0\" encoding=\"UTF-8\"?><VirusEvent format=\"1\"><EventID>1000</EventID>"
			+ "<AgentGuid>{11111111-1111-1111-1111-111111111111}</AgentGuid><ThreatName>EICAR-Prüfdatei</ThreatName>"
			+ "<TargetComputer>WKS-ALPHA</TargetComputer></VirusEvent>");
		post("[NAIStandardMIB]\r\nSoftwareName=VirusScan\r\nSoftwareVersion=8.0\r\n[Event]\r\nEventID=1000\r\n"
			+ "AgentGuid={22222222-2222-2222-2222-222222222222}\r\nThreatName=Wurm.Größe\r\nTargetComputer=SRV-BETA\r\n");
		Vector mails = m_sink.waitForMessages(2, 5000);
		assertEquals(2, mails.size());
		String xmlMail = (String) mails.get(0), iniMail = (String) mails.get(1);
		assertTrue(xmlMail, xmlMail.startsWith("RCPT TO: <ops@example.com>"));
		assertTrue(xmlMail, xmlMail.contains("Threat EICAR-Prüfdatei on WKS-ALPHA"));
		assertTrue(iniMail, iniMail.contains("Threat Wurm.Größe on SRV-BETA"));
		Vector rows = logRows();
		assertEquals(2, rows.size());
		assertEquals("0 EICAR-Prüfdatei", rows.get(0));
		assertEquals("0 Wurm.Größe", rows.get(1));
	}

	@Test
	public void eventOfAnotherCategorySendsNone() throws Exception
	{
		post("<?xml version=\"1.0\" encoding=\"UTF-8\"?><UpdateEvent format=\"1\"><EventID>1100</EventID>"
			+ "<AgentGuid>{11111111-1111-1111-1111-111111111111}</AgentGuid></UpdateEvent>");
		assertTrue(m_sink.waitForMessages(1, 1000).isEmpty());
		assertTrue(logRows().isEmpty());
	}
}
