package com.torvelia.Mead.RuleEngine.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torvelia.Mead.RuleEngine.Rules.Actions.SMTPAction;
import com.torvelia.Mead.server.Server;
import com.torvelia.Mead.server.TestServer;
import com.torvelia.Mead.db.epo.EpoBranchNode;
import com.torvelia.Mead.ui.UserRuleBean;
import com.torvelia.Utility.MailClient;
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
 * whose filters match mails its recipients and logs the notification; another category sends none;
 * an aggregating rule mails the values of all its events once.
 */
public class EventPathTest
{
	private RuleEngineEventService m_servlet;
	private SmtpSink m_sink;

	/**
	 * Opens the mail sink, starts the server on new in-memory databases, starts the event servlet with the shipped
	 * translation rules, and stores an enabled rule for virus detections under "Directory" that
	 * mails the threat name for each event.
	 */
	@Before
	public void setUp() throws Exception
	{
		m_sink = new SmtpSink();
		m_servlet = new RuleEngineEventService();
		m_servlet.init(TestServer.start());
		addRule("VIRUS_DETECTED", null, null);
	}

	/**
	 * Stores a rule for the category at the Directory node, as the wizard makes it, that mails the
	 * threat names, computers and site; with a time it aggregates the events of that period, with
	 * a count too it fires once more than that many events have come. Then reloads the rules.
	 */
	private void addRule(String category, Long aggregationTime, Integer numAggEvents) throws Exception
	{
		Connection db = Server.getDb().getConnection();
		Connection epo = Server.getEpoDb().getConnection();
		try
		{
			UserRuleBean rule = new UserRuleBean();
			rule.setRuleName(category);
			rule.setBranchNodeId(2);
			rule.setSiteId(2);
			rule.setBranchNodePath(EpoBranchNode.getAncestryAsString(epo, 2));
			rule.setAnyAlertFamily(Boolean.TRUE);
			rule.addEventCategory(db, category);
			if (aggregationTime != null)
			{
				rule.setAggregate(Boolean.TRUE);
				rule.setAggregationTime(aggregationTime);
				rule.setAggByEvents(Boolean.valueOf(numAggEvents != null));
				rule.setNumAggEvents(numAggEvents);
			}
			rule.setWorkstationOS(Boolean.TRUE);
			rule.setServerOS(Boolean.TRUE);
			rule.setUnknownOS(Boolean.TRUE);
			SMTPAction email = new SMTPAction();
			email.setRecipients("ops@example.com");
			email.setSubject("Virus on {AffectedComputerNames}");
			email.setBody("Threat {ReceivedThreatNames} on {AffectedComputerNames} in {SiteNodeName}");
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
	 * A single XML event of the product, from WKS-ALPHA or SRV-BETA.
	 */
	private static String event(String product, int eventId, String threat, String computer)
	{
		String guid = "{xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx}".replace('x', computer.equals("WKS-ALPHA") ? '1' : '2');
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><VirusEvent format=\"1\"><ProductName>" + product
			+ "</ProductName><EventID>" + eventId + "</EventID><AgentGuid>" + guid + "</AgentGuid><ThreatName>"
			+ threat + "</ThreatName><TargetComputer>" + computer + "</TargetComputer></VirusEvent>";
	}

	/**
	 * The Status and ReceivedThreatNames of each NotificationLog row, in order.
	 */
	private Vector logRows() throws Exception
	{
		return logRows("ReceivedThreatNames");
	}

	/**
	 * The Status and the column of each NotificationLog row, in order.
	 */
	private Vector logRows(String column) throws Exception
	{
		Vector rows = new Vector();
		Connection db = Server.getDb().getConnection();
		try
		{
			ResultSet rs = db.createStatement().executeQuery(
				"select Status, " + column + " from NotificationLog order by NotificationLogId");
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
	public void iniEventWithAnUnclosedSectionHeaderIsMailed() throws Exception
	{
		post("[NAIStandardMIB]\r\nSoftwareName=VirusScan\r\nSoftwareVersion=8.0\r\n[Event\r\nEventID=1000\r\n"
			+ "AgentGuid={22222222-2222-2222-2222-222222222222}\r\nThreatName=Open.Header\r\nTargetComputer=SRV-BETA\r\n");
		Vector mails = m_sink.waitForMessages(1, 5000);
		assertEquals(1, mails.size());
		assertTrue((String) mails.get(0), ((String) mails.get(0)).contains("Threat Open.Header on SRV-BETA"));
	}

	@Test
	public void iniEventValueQuotedAfterASpaceLosesItsQuotes() throws Exception
	{
		post("[NAIStandardMIB]\r\nSoftwareName=VirusScan\r\nSoftwareVersion=8.0\r\n[Event]\r\nEventID=1000\r\n"
			+ "AgentGuid={22222222-2222-2222-2222-222222222222}\r\nThreatName = \"Quoted\"\r\nTargetComputer=SRV-BETA\r\n");
		Vector mails = m_sink.waitForMessages(1, 5000);
		assertEquals(1, mails.size());
		assertTrue((String) mails.get(0), ((String) mails.get(0)).contains("Threat Quoted on SRV-BETA"));
	}

	/**
	 * A line of the body that is a single period is sent as text, not as the end of the mail.
	 */
	@Test
	public void mailBodyLineOfAPeriodIsSentWhole() throws Exception
	{
		Vector recipients = new Vector();
		recipients.add("ops@example.com");
		new MailClient("127.0.0.1", recipients, "alerts@example.com", "Report", "Found:\r\n.\r\nEnd").send();
		Vector mails = m_sink.waitForMessages(1, 5000);
		assertTrue((String) mails.get(0), ((String) mails.get(0)).contains("\nFound:\n.\nEnd\n"));
	}

	@Test
	public void eventOfAnotherCategorySendsNone() throws Exception
	{
		post("<?xml version=\"1.0\" encoding=\"UTF-8\"?><UpdateEvent format=\"1\"><EventID>1100</EventID>"
			+ "<AgentGuid>{11111111-1111-1111-1111-111111111111}</AgentGuid></UpdateEvent>");
		assertTrue(m_sink.waitForMessages(1, 1000).isEmpty());
		assertTrue(logRows().isEmpty());
	}

	/**
	 * "Exceeds 2" fires on the third event, and its mail lists the values of all three.
	 */
	@Test
	public void eventCountRuleMailsAllEventsOnceExceeded() throws Exception
	{
		addRule("VIRUS_CLEANED", new Long(60000), new Integer(2));
		post(event("Scanner", 1001, "Count.1", "WKS-ALPHA"));
		post(event("Scanner", 1001, "Count.2", "SRV-BETA"));
		assertTrue(m_sink.waitForMessages(1, 1000).isEmpty());
		post(event("Scanner", 1001, "Count.3", "WKS-ALPHA"));
		Vector mails = m_sink.waitForMessages(2, 2000);
		assertEquals(1, mails.size());
		String mail = (String) mails.get(0);
		assertTrue(mail, mail.contains("Count.1") && mail.contains("Count.2") && mail.contains("Count.3"));
		assertTrue(mail, mail.contains("WKS-ALPHA") && mail.contains("SRV-BETA"));
	}

	/**
	 * A rule aggregating by time alone mails the values of every event once its period is over.
	 */
	@Test
	public void timeRuleMailsAllEventsOfThePeriod() throws Exception
	{
		addRule("VIRUS_CLEANED", new Long(1000), null);
		post(event("Scanner", 1001, "Timed.1", "WKS-ALPHA"));
		post(event("Scanner", 1001, "Timed.2", "SRV-BETA"));
		Vector mails = m_sink.waitForMessages(1, 5000);
		assertEquals(1, mails.size());
		String mail = (String) mails.get(0);
		assertTrue(mail, mail.contains("Timed.1") && mail.contains("Timed.2"));
		assertTrue(mail, mail.contains("WKS-ALPHA") && mail.contains("SRV-BETA"));
	}

	/**
	 * The mail of a rule for every event names the event's computer and the site as the pages do.
	 */
	@Test
	public void everyEventMailNamesItsComputerAndSite() throws Exception
	{
		post(event("Scanner", 1000, "Single", "SRV-BETA"));
		Vector mails = m_sink.waitForMessages(1, 5000);
		assertEquals(1, mails.size());
		assertTrue((String) mails.get(0), ((String) mails.get(0)).contains("Threat Single on SRV-BETA in Directory"));
	}

	/**
	 * Each event of a container is mailed once; a product without events is passed over.
	 */
	@Test
	public void containerEventsAreMailedOnceEach() throws Exception
	{
		post("<?xml version=\"1.0\" encoding=\"UTF-8\"?><epoMultipleEventContainer><MachineInfo>"
			+ "<AgentGuid>{11111111-1111-1111-1111-111111111111}</AgentGuid></MachineInfo><Product><EventList><event>"
			+ "<EventID>1000</EventID><ThreatName>Multi.1</ThreatName><TargetComputer>WKS-ALPHA</TargetComputer>"
			+ "</event></EventList></Product><Product><ProductName>Other</ProductName></Product></epoMultipleEventContainer>");
		Vector mails = m_sink.waitForMessages(2, 2000);
		assertEquals(1, mails.size());
		assertTrue((String) mails.get(0), ((String) mails.get(0)).contains("Threat Multi.1 on WKS-ALPHA"));
	}

	/**
	 * A recipient list ending in a separator and a space is valid and names its one recipient.
	 */
	@Test
	public void recipientListEndingInASeparatorIsValid() throws Exception
	{
		SMTPAction email = new SMTPAction();
		email.setRecipients("ops@example.com; ");
		email.setSubject("Virus");
		email.setBody("Found");
		email.setMessageType("0");
		email.validate();
		assertTrue(email.isValid());
		assertEquals("ops@example.com", email.getRecipients());
	}

	/**
	 * A desktop firewall event goes to the rules under the pseudo event id; another product's keeps
	 * its own.
	 */
	@Test
	public void firewallEventTakesThePseudoEventId() throws Exception
	{
		post(event("DesktopFirewall", 42, "Blocked", "WKS-ALPHA"));
		post(event("Scanner", 1000, "Found", "WKS-ALPHA"));
		assertEquals(2, m_sink.waitForMessages(2, 5000).size());
		Vector rows = logRows("EventIDs");
		assertEquals("0 1", rows.get(0));
		assertEquals("0 1000", rows.get(1));
	}
}
