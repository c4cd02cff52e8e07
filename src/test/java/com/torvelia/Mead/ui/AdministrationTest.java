/*
 * Drives ControllerServlet with mock requests that all share the session of one first request,
 * logged in as admin. Each test checks the view an action dispatches, the request attributes it
 * leaves, and the database rows, mail or trap it causes. run posts one action and keeps its
 * request and response for the assertions that follow. form also puts a blank bean into the
 * session, as the page would. Mail and SNMP tests open a local SmtpSink or SNMP listener first and
 * close it in finally, and tests that register executables remove them in finally.
 */
package com.torvelia.Mead.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.torvelia.Mead.RuleEngine.Rules.Actions.SMTPAction;
import com.torvelia.Mead.RuleEngine.Rules.Actions.SNMPAction;
import com.torvelia.Mead.RuleEngine.Service.RuleEngineSingleton;
import com.torvelia.Mead.db.AlertingConfig;
import com.torvelia.Mead.db.destination.SnmpServer;
import com.torvelia.Mead.server.Server;
import com.torvelia.Mead.server.TestServer;
import com.torvelia.Mead.servlet.ControllerServlet;
import com.torvelia.Mead.util.Resource;
import com.torvelia.Utility.SmtpSink;
import com.torvelia.mcafee.common.db.DatabaseUtil;
import com.torvelia.mcafee.common.db.ToolInstance;
import com.torvelia.mcafee.common.db.destination.Contact;
import com.torvelia.mcafee.common.ui.util.MockRequest;
import com.torvelia.mcafee.common.ui.util.MockResponse;

import java.sql.Connection;
import java.util.Base64;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletConfig;

import org.junit.Before;
import org.junit.Test;
import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * The administration tabs as the controller runs them for a logged-in administrator: contacts,
 * SNMP servers, registered executables and commands, and the configuration.
 */
public class AdministrationTest
{
	/**
	 * Its session is the one every request built by run shares, so replacing it switches to
	 * another browser's session.
	 */
	private ControllerServlet m_servlet;
	private MockRequest m_first;
	/**
	 * The request and response of the last run, read by attr, idOf and the checks on output.
	 */
	private MockRequest m_request;
	private MockResponse m_response;

	/**
	 * Starts the server on new in-memory databases and logs in as admin.
	 */
	@Before
	public void setUp() throws Exception
	{
		ServletConfig config = TestServer.start();
		RuleEngineSingleton.getService().init(config, Server.getDb(), Server.getEpoDb());
		m_servlet = new ControllerServlet();
		m_servlet.init(config);
		m_first = new MockRequest();
		// Logging in through the controller stores admin in m_first's session, so each later run
		// acts as admin until another login replaces it.
		assertEquals("summary.jsp", run("login.do", new String[] {"name", "admin", "password", "admin"}));
	}

	/**
	 * Posts the action with its parameters (name, value, ...) in the session, as the browser does.
	 *
	 * @return the view shown
	 */
	private String run(String action, String[] params) throws Exception
	{
		m_request = TestServer.request(m_first, action, params);
		m_response = new MockResponse();
		m_servlet.doPost(m_request, m_response);
		// Takes the last of the views dispatched during the post as the one shown.
		return (String) m_request.getDispatched().lastElement();
	}

	private String run(String action) throws Exception
	{
		return run(action, new String[0]);
	}

	/**
	 * Shows a form as its page does: the page's session bean is made when missing.
	 */
	private String form(String action, Object bean) throws Exception
	{
		String view = run(action);
		// Only a missing bean is set, so a bean the action itself stored stays; either way the
		// save that follows finds one in the session.
		if (m_request.getSession().getAttribute("dbobean") == null)
		{
			m_request.getSession().setAttribute("dbobean", bean);
		}
		return view;
	}

	private String attr(String name)
	{
		return (String) m_request.getAttribute(name);
	}

	/**
	 * The id the list's edit link gives the row named.
	 */
	private String idOf(String name)
	{
		// Worked example: a table holding "editItem(7)'>Operator<" gives "7". The name goes into
		// the pattern as it stands, so it must hold no regex characters.
		Matcher m = Pattern.compile("editItem\\((\\d+)\\)'>" + name + "<").matcher(attr("genericDestTable"));
		assertTrue(name, m.find());
		return m.group(1);
	}

	/**
	 * The one mail the sink received, checked to go to the address given.
	 */
	private static String mailTo(String address, SmtpSink sink) throws Exception
	{
		// Waits up to 5000 ms and requires exactly one message, whose text must begin with the
		// RCPT TO line for the address.
		Vector mails = sink.waitForMessages(1, 5000);
		assertEquals(1, mails.size());
		String mail = (String) mails.get(0);
		assertTrue(mail, mail.startsWith("RCPT TO: <" + address + ">\n"));
		return mail;
	}

	/**
	 * The subject header line as the mail client encodes it.
	 */
	private static String subject(String text) throws Exception
	{
		// An RFC 2047 encoded-word in Base64: the text "Hi" gives "=?UTF-8?B?SGk=?=", framed by
		// the newlines around it in the sink's text.
		return "\nSubject: =?UTF-8?B?" + Base64.getEncoder().encodeToString(text.getBytes("UTF-8")) + "?=\n";
	}

	@Test
	public void contactsAddedEditedDeleted() throws Exception
	{
		assertEquals("contacts.jsp", run("displaycontacts.do"));
		assertEquals("createcontact.jsp", form("createcontact.do", new Contact()));
		assertEquals("contacts.jsp", run("savecontact.do", new String[] {"name", "Operator", "emailAddress",
			"op@example.com"}));
		// The id is read from the list's edit link, so the edit and delete that follow use the id
		// the list shows.
		String id = idOf("Operator");
		assertEquals("createcontact.jsp", run("editcontact.do", new String[] {"id", id}));
		assertEquals("op@example.com", ((Contact) m_request.getSession().getAttribute("dbobean")).getEmailAddress());
		// Saving under the same name from the edit form changes that contact, and the list then
		// shows the new address.
		assertEquals("contacts.jsp", run("savecontact.do", new String[] {"name", "Operator", "emailAddress",
			"ops@example.com"}));
		assertTrue(attr("genericDestTable").contains("ops@example.com"));
		assertEquals("contacts.jsp", run("deletecontact.do", new String[] {"id", id}));
		assertFalse(attr("genericDestTable").contains("Operator"));
	}

	@Test
	public void twoUsersSavingContactsOneAfterTheOtherBothSave() throws Exception
	{
		MockRequest first = m_first;
		// Logs in a second session through a new first request and opens its create form, then
		// switches back to the first session.
		m_first = new MockRequest();
		run("login.do", new String[] {"name", "admin", "password", "admin"});
		form("createcontact.do", new Contact());
		MockRequest second = m_first;
		m_first = first;
		form("createcontact.do", new Contact());
		// The first session saves before the second does; the second save must still succeed and
		// its contact must appear in the list.
		run("savecontact.do", new String[] {"name", "Operator", "emailAddress", "op@example.com"});
		m_first = second;
		assertEquals("contacts.jsp", run("savecontact.do", new String[] {"name", "Other", "emailAddress",
			"other@example.com"}));
		assertTrue(attr("genericDestTable").contains("Other"));
	}

	@Test
	public void snmpServersAddedEditedDeleted() throws Exception
	{
		assertEquals("snmpservers.jsp", run("displaysnmpservers.do"));
		assertEquals("createsnmpserver.jsp", form("createsnmpserver.do", new SnmpServer()));
		assertEquals("snmpservers.jsp", run("savesnmpserver.do", new String[] {"name", "Console", "address", "10.0.0.1"}));
		String id = idOf("Console");
		assertEquals("createsnmpserver.jsp", run("editsnmpserver.do", new String[] {"id", id}));
		assertEquals("snmpservers.jsp", run("savesnmpserver.do", new String[] {"name", "Console", "address", "10.0.0.2"}));
		assertTrue(attr("genericDestTable").contains("10.0.0.2"));
		assertEquals("snmpservers.jsp", run("deletesnmpserver.do", new String[] {"id", id}));
		assertFalse(attr("genericDestTable").contains("Console"));
	}

	@Test
	public void disabledDeleteIconsAreClosedTags() throws Exception
	{
		form("createsnmpserver.do", new SnmpServer());
		run("savesnmpserver.do", new String[] {"name", "Console", "address", "10.0.0.1"});
		run("displaysnmpservers.do");
		Connection conn = Server.getDb().getConnection();
		Connection epo = Server.getEpoDb().getConnection();
		try
		{
			// A target row that points at the Console server through its SNMPServer setting, and a
			// reviewer user, are written straight into the databases.
			DatabaseUtil.executeUpdate(conn, "insert into NotificationTarget (AlertUserRuleId, RuleClassName) values (1, 'snmp')");
			DatabaseUtil.executeUpdate(conn, "insert into NotificationTargetSettings select NotificationTargetId, 'SNMPServer', '"
				+ idOf("Console") + "' from NotificationTarget");
			DatabaseUtil.executeUpdate(epo, "insert into UserTable (UserName, Password, Reviewer) values ('reviewer', 'secret', 1)");
		}
		finally
		{
			DatabaseUtil.close(conn);
			DatabaseUtil.close(epo);
		}
		run("displaysnmpservers.do");
		// The regex requires the disabled delete icon's img tag to end with its title and then "
		// >"; the same check runs for admin and again after logging in as the reviewer.
		assertTrue(attr("genericDestTable"), attr("genericDestTable").matches("(?s).*DeleteItemDisabled.gif' alt='[^']*' title='[^']*' >.*"));
		run("login.do", new String[] {"name", "reviewer", "password", "secret"});
		run("displaysnmpservers.do");
		assertTrue(attr("genericDestTable"), attr("genericDestTable").matches("(?s).*DeleteItemDisabled.gif' alt='[^']*' title='[^']*' >.*"));
	}

	@Test
	public void badOrDuplicateNamesAndAddressesComeBackWithTheirMessage() throws Exception
	{
		form("createcontact.do", new Contact());
		run("savecontact.do", new String[] {"name", "Operator", "emailAddress", "op@example.com"});
		form("createsnmpserver.do", new SnmpServer());
		run("savesnmpserver.do", new String[] {"name", "Console", "address", "10.0.0.1"});
		// String.format("%0256d", 0) pads the zero to 256 characters, giving the text used for the
		// too-long cases below.
		String longText = String.format("%0256d", 0);
		// Each case is kind, name, address and the expected message key. OPERATOR and console
		// differ from the saved names only in case, so the uniqueness check must ignore case.
		String[][] cases = {
			{"contact", "", "a@example.com", "savecontact_need_contact_name"},
			{"contact", longText, "a@example.com", "savecontact_name_too_long"},
			{"contact", "Other", "", "savecontact_need_email"},
			{"contact", "Other", "not an address", "savecontact_need_email"},
			{"contact", "Other", longText + "@example.com", "savecontact_address_too_long"},
			{"contact", "OPERATOR", "a@example.com", "savecontact_name_not_unique"},
			{"snmpserver", "", "10.0.0.2", "savesnmpserver_need_server_name"},
			{"snmpserver", longText, "10.0.0.2", "savesnmpserver_name_too_long"},
			{"snmpserver", "Other", "", "savesnmpserver_need_address"},
			{"snmpserver", "Other", longText, "savesnmpserver_address_too_long"},
			{"snmpserver", "console", "10.0.0.2", "savesnmpserver_name_not_unique"}};
		for (int i = 0; i < cases.length; i++)
		{
			boolean contact = cases[i][0].equals("contact");
			// Opens the create form before each save; form puts in a blank bean only when the
			// session has none.
			form("create" + cases[i][0] + ".do", contact ? (Object) new Contact() : new SnmpServer());
			assertEquals(cases[i][3], "actiontaken.jsp", run("save" + cases[i][0] + ".do",
				new String[] {"name", cases[i][1], contact ? "emailAddress" : "address", cases[i][2]}));
			// A refusal shows actiontaken.jsp with the English text of the key and a return action
			// of redisplay plus the kind, and running that action goes back to the create page.
			assertEquals(Resource.getString(cases[i][3], "en"), attr("actiontakendesc"));
			assertEquals("redisplay" + cases[i][0] + ".do", attr("returnaction"));
			assertEquals("create" + cases[i][0] + ".jsp", run("redisplay" + cases[i][0] + ".do"));
		}
	}

	@Test
	public void contactSaveWithoutEditRightsReturnsToTheList() throws Exception
	{
		Connection epo = Server.getEpoDb().getConnection();
		try
		{
			// The user row with Reviewer set to 1 is added straight to the epo database; logging
			// in as that user switches the shared session to it.
			DatabaseUtil.executeUpdate(epo, "insert into UserTable (UserName, Password, Reviewer) values ('reviewer', 'secret', 1)");
		}
		finally
		{
			DatabaseUtil.close(epo);
		}
		run("login.do", new String[] {"name", "reviewer", "password", "secret"});
		form("createcontact.do", new Contact());
		assertEquals("actiontaken.jsp", run("savecontact.do", new String[] {"name", "Operator", "emailAddress",
			"op@example.com"}));
		// The save is refused with actiontaken.jsp, and its return action leads back to the
		// contact list rather than to the form.
		assertEquals("displaycontacts.do", attr("returnaction"));
	}

	@Test
	public void contactTestSendsAnEmailAndShowsItsSteps() throws Exception
	{
		form("createcontact.do", new Contact());
		run("savecontact.do", new String[] {"name", "Operator", "emailAddress", "op@example.com"});
		// The sink is opened before the test action so it is listening when the mail is sent.
		SmtpSink sink = new SmtpSink();
		try
		{
			assertEquals("popup_bottom.jsp", run("testcontact.do", new String[] {"id", idOf("Operator")}));
			String mail = mailTo("op@example.com", sink);
			assertTrue(mail, mail.contains(subject(Resource.getString("testemailaction_subject", "en"))));
			// The popup output must reach the last of its seven steps.
			assertTrue(m_response.getOutput().contains("Step 7 of 7"));
		}
		finally
		{
			sink.close();
		}
	}

	/**
	 * A server whose greeting spans lines, the last with no text after its code, takes the mail.
	 */
	@Test
	public void contactTestSendsToAServerGreetingOnTwoLines() throws Exception
	{
		form("createcontact.do", new Contact());
		run("savecontact.do", new String[] {"name", "Operator", "emailAddress", "op@example.com"});
		// The greeting is two reply lines: 220- marks a continuation, and the final 220 has no
		// text after its code. The mail must still arrive and the popup must still reach step 7 of
		// 7.
		SmtpSink sink = new SmtpSink("220-mail.example.com\r\n220\r\n");
		try
		{
			run("testcontact.do", new String[] {"id", idOf("Operator")});
			mailTo("op@example.com", sink);
			assertTrue(m_response.getOutput().contains("Step 7 of 7"));
		}
		finally
		{
			sink.close();
		}
	}

	@Test
	public void snmpServerTestSendsATrap() throws Exception
	{
		form("createsnmpserver.do", new SnmpServer());
		run("savesnmpserver.do", new String[] {"name", "Console", "address", "127.0.0.1"});
		// With room for one item, offer keeps the first PDU and drops any later one instead of
		// blocking the listener thread.
		final BlockingQueue received = new ArrayBlockingQueue(1);
		Snmp receiver = new Snmp(new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/162")));
		receiver.addCommandResponder(new CommandResponder()
		{
			public void processPdu(CommandResponderEvent event)
			{
				received.offer(event.getPDU());
			}
		});
		receiver.listen();
		try
		{
			assertEquals("popup_bottom.jsp", run("testsnmpserver.do", new String[] {"id", idOf("Console")}));
			// Waits up to 10 seconds, and null means no trap came. The trap must carry
			// SNMPAction.ENTERPRISE_OID as its enterprise.
			PDUv1 trap = (PDUv1) received.poll(10, TimeUnit.SECONDS);
			assertNotNull(trap);
			assertEquals(new OID(SNMPAction.ENTERPRISE_OID), trap.getEnterprise());
			assertTrue(m_response.getOutput().contains("Step 1 of 1"));
			assertTrue(m_response.getOutput().contains("window.close()"));
		}
		finally
		{
			receiver.close();
		}
	}

	@Test
	public void emailTargetNamingAContactResolvesItToTheContact() throws Exception
	{
		form("createcontact.do", new Contact());
		run("savecontact.do", new String[] {"name", "Operator", "emailAddress", "op@example.com"});
		SMTPAction email = new SMTPAction();
		// Worked example: "@" plus the contact's id, placed before an address, reads back as the
		// contact's name, with the parts joined by "; ".
		email.setRecipients("@" + idOf("Operator") + ";ops@example.com");
		assertEquals("Operator; ops@example.com", email.getRecipients());
	}

	@Test
	public void executablesAddedRenamedIntoTheirCommandsDeleted() throws Exception
	{
		assertEquals("createexe.jsp", run("createexe.do"));
		assertEquals("commands.jsp", run("saveexe.do", new String[] {"toolsExeOldName", "", "toolsExeName", "echo",
			"toolsExePath", "echo"}));
		run("createcommand.do");
		run("savecommand.do", new String[] {"toolsCmdId", "", "toolsCmdDisplayName", "Say", "toolsCmdExeName",
			"echo", "toolsCmdArgs", "hi"});
		// Edit and delete take the executable's index in the session list registeredExesCache, not
		// its name, so the index is looked up there.
		String index = Integer.toString(((Vector) m_request.getSession().getAttribute("registeredExesCache")).indexOf("echo"));
		assertEquals("createexe.jsp", run("editexe.do", new String[] {"toolsExeNameIndex", index}));
		assertEquals("echo", attr("toolsExeName"));
		assertEquals("commands.jsp", run("saveexe.do", new String[] {"toolsExeOldName", "echo", "toolsExeName",
			"myecho", "toolsExePath", "echo"}));
		// Renaming echo to myecho also renames the executable in the command that used it.
		assertEquals("myecho", Server.getTools()[0].getExeName());
		assertTrue(attr("toolsCommandTable").contains("myecho"));
		run("deletecommand.do", new String[] {"toolsCmdId", Integer.toString(Server.getTools()[0].getId())});
		index = Integer.toString(((Vector) m_request.getSession().getAttribute("registeredExesCache")).indexOf("myecho"));
		assertEquals("commands.jsp", run("deleteexe.do", new String[] {"toolsExeNameIndex", index}));
		// After the command and then the executable are deleted, neither the new name nor the old
		// one is registered.
		assertFalse(ToolInstance.isExeNameSaved("myecho"));
		assertFalse(ToolInstance.isExeNameSaved("echo"));
	}

	@Test
	public void executableRenamedToAnotherRegisteredNameIsRefused() throws Exception
	{
		try
		{
			run("createexe.do");
			run("saveexe.do", new String[] {"toolsExeOldName", "", "toolsExeName", "one", "toolsExePath", "echo"});
			run("createexe.do");
			run("saveexe.do", new String[] {"toolsExeOldName", "", "toolsExeName", "two", "toolsExePath", "true"});
			// Renaming two to one is refused with its message, and both registrations stay as they
			// were: one keeps the path echo, and two still exists.
			assertEquals("actiontaken.jsp", run("saveexe.do", new String[] {"toolsExeOldName", "two", "toolsExeName", "one",
				"toolsExePath", "true"}));
			assertEquals(Resource.getString("saveexeaction_exe_name_exists", "en"), attr("actiontakendesc"));
			assertEquals("echo", ToolInstance.getExeCommand("one"));
			assertTrue(ToolInstance.isExeNameSaved("two"));
		}
		finally
		{
			// Both names are removed whatever the outcome, so no registration is left for later
			// tests.
			ToolInstance.removeExe("one");
			ToolInstance.removeExe("two");
		}
	}

	@Test
	public void commandsAddedEditedDeletedWithTheirNameChecks() throws Exception
	{
		// Registers echo directly, so the command can name it without going through the executable
		// pages.
		ToolInstance.setRegisteredTool("echo", "echo");
		try
		{
			assertEquals("createcommand.jsp", run("createcommand.do"));
			assertEquals("commands.jsp", run("savecommand.do", new String[] {"toolsCmdId", "", "toolsCmdDisplayName", "Say",
				"toolsCmdExeName", "echo", "toolsCmdArgs", "{NotificationRuleName}"}));
			String id = Integer.toString(Server.getTools()[0].getId());
			run("createcommand.do");
			// A second command named Say is refused, and so is a command with an empty name.
			assertEquals("actiontaken.jsp", run("savecommand.do", new String[] {"toolsCmdId", "",
				"toolsCmdDisplayName", "Say", "toolsCmdExeName", "echo", "toolsCmdArgs", ""}));
			assertEquals(Resource.getString("createcommand_cmd_name_exists", "en"), attr("actiontakendesc"));
			assertEquals("actiontaken.jsp", run("savecommand.do", new String[] {"toolsCmdId", "", "toolsCmdDisplayName", "",
				"toolsCmdExeName", "echo", "toolsCmdArgs", ""}));
			assertEquals(Resource.getString("createcommand_need_cmd_name", "en"), attr("actiontakendesc"));
			// The edit form is filled from the saved command; saving with its id changes it in
			// place, and deleting it leaves no tools.
			assertEquals("createcommand.jsp", run("editcommand.do", new String[] {"toolsCmdId", id}));
			assertEquals("Say", attr("toolsCmdDisplayName"));
			assertEquals("commands.jsp", run("savecommand.do", new String[] {"toolsCmdId", id,
				"toolsCmdDisplayName", "Say it", "toolsCmdExeName", "echo", "toolsCmdArgs", "now"}));
			assertEquals("Say it", Server.getTools()[0].getDisplayName());
			assertEquals("commands.jsp", run("deletecommand.do", new String[] {"toolsCmdId", id}));
			assertEquals(0, Server.getTools().length);
		}
		finally
		{
			ToolInstance.removeExe("echo");
		}
	}

	@Test
	public void configurationSavedTakesEffectAndTestEmailGoesToTheAddressTyped() throws Exception
	{
		assertEquals("config.jsp", run("displayconfig.do"));
		assertEquals("config.jsp", run("updateconfig.do", new String[] {"pageCount", "25", "autoRefreshActivated", "0",
			"autoRefreshPeriod", "120000", "allowSiteToViewGlobal", "false", "allowSiteToEditTargets", "false",
			"smtpServer", "127.0.0.1", "smtpFromAddr", "alerts@example.com", "recipient", ""}));
		assertEquals(25, Server.getConfiguration().getPageCount());
		assertEquals(0, Server.getConfiguration().getAutoRefreshActivated());
		assertEquals(120000, Server.getConfiguration().getAutoRefreshPeriod());
		assertFalse(Server.getConfiguration().getAllowSiteToViewGlobal().booleanValue());
		assertFalse(Server.getConfiguration().getAllowSiteToEditTargets().booleanValue());
		SmtpSink sink = new SmtpSink();
		try
		{
			assertEquals("popup_bottom.jsp", run("testemail.do", new String[] {"recipient", "someone@example.com"}));
			String mail = mailTo("someone@example.com", sink);
			// The From header gives the configured address twice: quoted as the display name and
			// again in angle brackets.
			assertTrue(mail, mail.contains("\nFrom: \"alerts@example.com\" <alerts@example.com>\n"));
		}
		finally
		{
			sink.close();
		}
	}

	/**
	 * A dry run of the configuration checks it and writes nothing.
	 */
	@Test
	public void configurationDryRunWritesNothing() throws Exception
	{
		Connection conn = Server.getDb().getConnection();
		try
		{
			AlertingConfig config = AlertingConfig.loadConfig(conn);
			int pageCount = config.getPageCount();
			config.setPageCount(pageCount + 1);
			// The second argument true makes add a dry run, so the config loaded again must still
			// hold the old page count.
			config.add(conn, true);
			assertEquals(pageCount, AlertingConfig.loadConfig(conn).getPageCount());
		}
		finally
		{
			DatabaseUtil.close(conn);
		}
	}
}
