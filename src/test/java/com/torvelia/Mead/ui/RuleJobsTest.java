/*
 * Drives the controller servlet through mock requests that share one session, the way an admin
 * uses the rules tab and the five-page rule wizard, and then checks what the saved rules do with
 * an event. setUp starts the test server and initialises the rule engine again on its databases.
 * It stores an SNMP server and a touch command, opens an SMTP sink and a UDP trap listener on the
 * loopback, and logs in. The run helper posts each action so that the wizard's userRuleBean
 * carries over in the session from page to page. After an event is posted, the test checks mail
 * through the sink, traps through a queue that the listener thread fills, and the command by
 * polling for the file it creates.
 */
package com.torvelia.Mead.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torvelia.Mead.RuleEngine.Messages.GenericMessageAdaptor;
import com.torvelia.Mead.RuleEngine.Rules.Actions.ExtToolAction;
import com.torvelia.Mead.RuleEngine.Rules.NotificationTarget.NotificationTargetBase;
import com.torvelia.Mead.RuleEngine.Service.RuleEngineSingleton;
import com.torvelia.Mead.db.ActionStatusTypes;
import com.torvelia.Mead.db.AlertUserRule;
import com.torvelia.Mead.db.NotificationLog;
import com.torvelia.Mead.db.QueryUtil;
import com.torvelia.Mead.db.destination.SnmpServer;
import com.torvelia.Mead.server.Server;
import com.torvelia.Mead.server.TestServer;
import com.torvelia.Mead.servlet.ControllerServlet;
import com.torvelia.Mead.util.Resource;
import com.torvelia.Utility.SmtpSink;
import com.torvelia.mcafee.common.db.DatabaseObject;
import com.torvelia.mcafee.common.db.DatabaseUtil;
import com.torvelia.mcafee.common.db.Tool;
import com.torvelia.mcafee.common.db.ToolInstance;
import com.torvelia.mcafee.common.servlet.util.UserUtil;
import com.torvelia.mcafee.common.ui.util.MockRequest;
import com.torvelia.mcafee.common.ui.util.MockResponse;

import java.io.File;
import java.sql.Connection;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * The rules tab and the rule wizard as the controller runs them for a logged-in administrator, and
 * what the saved rules then do with an event.
 */
public class RuleJobsTest
{
	/** A virus found on a workstation of the Headquarters site. */
	private static final String EVENT = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><TestEvent format=\"1\">"
		+ "<EventID>1000</EventID><AgentGuid>{11111111-1111-1111-1111-111111111111}</AgentGuid>"
		+ "<ThreatName>Test.Threat</ThreatName></TestEvent>";

	/**
	 * The controller that every run call posts to, initialised in each setUp with the test
	 * server's config.
	 */
	private ControllerServlet m_servlet;
	/**
	 * The request whose session every later post shares; it holds the login and the wizard's
	 * userRuleBean.
	 */
	private MockRequest m_first;
	/**
	 * The last request posted, kept so tests can read the attributes the action set, such as the
	 * error message and the return action.
	 */
	private MockRequest m_request;
	/**
	 * The last response, whose output the target-test popup writes into.
	 */
	private MockResponse m_response;
	/**
	 * The path given to the touch command, so the file existing shows that a rule's command ran.
	 */
	private File m_touched;
	/**
	 * Kept as text because it is posted as the SNMPServer request parameter.
	 */
	private String m_serverId;
	/**
	 * Kept as text because it is posted as the toolSel request parameter.
	 */
	private String m_toolId;
	private SmtpSink m_mail;
	private Snmp m_snmp;
	/**
	 * Traps received by the listener thread; offer drops any trap beyond 10 rather than block that
	 * thread.
	 */
	private BlockingQueue m_traps = new ArrayBlockingQueue(10);

	/**
	 * Starts the server on new in-memory databases with an SNMP server and a command, listens for
	 * mail and traps, and logs in as admin.
	 */
	@Before
	public void setUp() throws Exception
	{
		// The rule engine is a singleton, so it is destroyed and initialised again on this start's
		// databases before the servlet is made.
		ServletConfig config = TestServer.start();
		RuleEngineSingleton.getService().destroy();
		RuleEngineSingleton.getService().init(config, Server.getDb(), Server.getEpoDb());
		m_servlet = new ControllerServlet();
		m_servlet.init(config);

		// createTempFile reserves a unique name, and deleting it at once means only a rule's
		// command can make the file exist again.
		m_touched = File.createTempFile("touched", null);
		m_touched.delete();
		// Registers the exe name touch that the Tool below names; tearDown removes it.
		ToolInstance.setRegisteredTool("touch", "/usr/bin/touch");
		Connection conn = Server.getDb().getConnection();
		try
		{
			// A loopback SNMP server whose id savesnmptrap.do takes as SNMPServer.
			SnmpServer server = new SnmpServer();
			server.setName("Console");
			server.setAddress("127.0.0.1");
			server.add(conn);
			m_serverId = Long.toString(server.getId());
			// A tool whose command line is the temp file's path, so running it with touch creates
			// that file; its id is what saveexttool.do takes as toolSel.
			Tool tool = new Tool();
			tool.setDisplayName("Touch");
			tool.setExeName("touch");
			tool.setCmdLine(m_touched.getPath());
			tool.setAppAssociation(2);
			tool.add(conn);
			m_toolId = Integer.toString(tool.getId());
		}
		finally
		{
			// Closed in finally so that a failed add does not leave the connection open.
			DatabaseUtil.close(conn);
		}

		m_mail = new SmtpSink();
		m_snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/162")));
		m_snmp.addCommandResponder(new CommandResponder()
		{
			public void processPdu(CommandResponderEvent event)
			{
				m_traps.offer(event.getPDU());
			}
		});
		// listen starts the transport's receiving thread, and processPdu runs on that thread.
		m_snmp.listen();

		// m_first is made before the login so that the login's session is the one every later post
		// uses.
		m_first = new MockRequest();
		assertEquals("summary.jsp", run("login.do", new String[] {"name", "admin", "password", "admin"}));
	}

	@After
	public void tearDown() throws Exception
	{
		// Freeing ports 25 and 162 lets the next test's setUp bind them again.
		m_mail.close();
		m_snmp.close();
		m_touched.delete();
		ToolInstance.removeExe("touch");
	}

	/**
	 * Posts the action with its parameters (name, value, ...) in the session, as the browser does.
	 *
	 * @return the view shown
	 */
	private String run(String action, String[] params) throws Exception
	{
		// Each post gets a new request and response, so one post's output is never read for
		// another's.
		m_request = TestServer.request(m_first, action, params);
		m_response = new MockResponse();
		m_servlet.doPost(m_request, m_response);
		// MockRequest records every include or forward in order, so the last element is the view
		// the action chose.
		return (String) m_request.getDispatched().lastElement();
	}

	private String run(String action) throws Exception
	{
		return run(action, new String[0]);
	}

	private UserRuleBean bean()
	{
		// The wizard's state; it is null once saverule.do has stored the rule, as the first test
		// checks.
		return (UserRuleBean) m_first.getSession().getAttribute("userRuleBean");
	}

	/**
	 * Runs the five pages as the wizard posts them: the rule applies to the Headquarters site and
	 * to the category given, and sends an email, an SNMP trap and a command.
	 */
	private void createRule(String name, String category) throws Exception
	{
		// validaterule.do's pageNumber is the page being moved to, and the fields posted with it
		// belong to the page before. So 2 carries page 1's name, description and priority, 3 page
		// 2's product, category and OS filters, 4 page 3's aggregation and throttling, and 5
		// checks page 4's targets.
		assertEquals("createrule.jsp", run("createrule.do"));
		assertEquals("createrule.jsp", run("updaterulefromsiteid.do", new String[] {"pageNumber", "1", "ruleName", name,
			"branchNodeId", "4"}));
		assertEquals("createrule.jsp", run("validaterule.do", new String[] {"pageNumber", "2", "ruleName", name,
			"description", "Viruses", "priority", "2", "enabled", "true", "branchNodeId", "4"}));
		assertEquals("createrule.jsp", run("validaterule.do", new String[] {"pageNumber", "3", "anyAlertFamily", "false",
			"productSelection", "UNKNOWN_PRODUCT", "anyCategory", "false", "categorySelection", category,
			"threatExp", "contains", "threatText", "test", "workstationOS", "true", "serverOS", "false",
			"unknownOS", "false"}));
		assertEquals("createrule.jsp", run("validaterule.do", new String[] {"pageNumber", "4", "aggregate", "false",
			"aggregationTime", "0", "aggByComputer", "false", "aggByEvents", "false", "throttle", "false",
			"throttleTime", "0"}));
		// The three targets are added from page 4 one after another, and each save returns to
		// createrule.jsp.
		assertEquals("createemail.jsp", run("createemail.do", new String[] {"pageNumber", "4"}));
		assertEquals("createrule.jsp", run("saveemail.do", new String[] {"notificationTargetId", "-1",
			"recipients", "ops@example.com", "messageType", "0", "subject", "Virus", "body", "Found"}));
		assertEquals("createsnmptrap.jsp", run("createsnmptrap.do", new String[] {"pageNumber", "4"}));
		assertEquals("createrule.jsp", run("savesnmptrap.do", new String[] {"notificationTargetId", "-1",
			"SNMPServer", m_serverId}));
		assertEquals("createexttool.jsp", run("createexttool.do", new String[] {"pageNumber", "4"}));
		assertEquals("createrule.jsp", run("saveexttool.do", new String[] {"notificationTargetId", "-1", "toolSel", m_toolId,
			"variableLanguage", "en"}));
		assertEquals("createrule.jsp", run("validaterule.do", new String[] {"pageNumber", "5"}));
		// Saving from page 5 stores the rule and shows the list.
		assertEquals("rulelist.jsp", run("saverule.do", new String[] {"pageNumber", "5"}));
	}

	/**
	 * The rules as the rule list shows them.
	 */
	private Vector listed() throws Exception
	{
		Connection conn = Server.getDb().getConnection();
		try
		{
			// Runs the same query as the rule list, for the user that UserUtil.getEpoUser takes
			// from the last request.
			return DatabaseObject.getByQuery(conn, QueryUtil.makeAlertUserRuleQuery(0,
				UserUtil.getEpoUser(m_request), Server.getConfiguration()), AlertUserRule.class);
		}
		finally
		{
			DatabaseUtil.close(conn);
		}
	}

	private AlertUserRule listed(String name) throws Exception
	{
		// Exact match on the name; null when no listed rule has it.
		for (Iterator it = listed().iterator(); it.hasNext();)
		{
			AlertUserRule rule = (AlertUserRule) it.next();
			if (rule.getRuleName().equals(name))
			{
				return rule;
			}
		}
		return null;
	}

	private void postEvent()
	{
		// Hands EVENT straight to the rule engine with a fresh request and response, bypassing the
		// servlet.
		RuleEngineSingleton.getService().processMessage(EVENT, new MockRequest(), new MockResponse());
	}

	private boolean touched() throws InterruptedException
	{
		// Polls every 100 ms up to 100 times, about ten seconds, because the command finishes
		// after invoke has returned.
		for (int i = 0; i < 100 && !m_touched.exists(); i++)
		{
			Thread.sleep(100);
		}
		return m_touched.exists();
	}

	private PDU trap() throws InterruptedException
	{
		// Null when no trap arrives within five seconds, which the disabled-rules test relies on.
		return (PDU) m_traps.poll(5, TimeUnit.SECONDS);
	}

	@Test
	public void ruleCreatedThroughTheWizardIsListedAndAMatchingEventSendsAllThree() throws Exception
	{
		createRule("Virus found", "VIRUS_DETECTED");
		AlertUserRule rule = listed("Virus found");
		assertNotNull(rule);
		assertEquals("Headquarters", rule.getBranchNodePath());
		assertEquals(4L, rule.getBranchNodeId());
		// saverule.do has removed the wizard bean from the session.
		assertNull(bean());

		postEvent();
		// The sink stores a message's envelope recipients before its text, so the RCPT TO line
		// shows where the mail went.
		assertTrue(m_mail.waitForMessages(1, 5000).get(0).toString().contains("RCPT TO: <ops@example.com>"));
		assertNotNull(trap());
		assertTrue(touched());
	}

	/**
	 * The top node, above the directory, is its own path.
	 */
	@Test
	public void topNodeChosenOnPageOneShowsItsPath() throws Exception
	{
		assertEquals("createrule.jsp", run("createrule.do"));
		// Page 1 on its own fills in the bean's node path, before any rule is saved.
		assertEquals("createrule.jsp", run("updaterulefromsiteid.do", new String[] {"pageNumber", "1", "ruleName", "Top",
			"branchNodeId", "1"}));
		assertEquals("Root", bean().getBranchNodePath());
	}

	@Test
	public void pagesWithAMistakeComeBackWithTheirMessageAndWhatWasTyped() throws Exception
	{
		// A rule named Virus found is saved first so that the duplicate-name case has a name to
		// clash with.
		createRule("Virus found", "VIRUS_DETECTED");
		// The page with the mistake, its message, the field and the value typed.
		String[][] cases = {
			{"1", "validateruleaction_rule_name_blank", "ruleName", " "},
			{"1", "validateruleaction_rule_name_already_exists", "ruleName", "Virus found"},
			{"2", "validateruleaction_need_prod_and_cat", "productSelection", ""},
			{"2", "validateruleaction_need_prod_and_cat", "categorySelection", ""},
			{"2", "validateruleaction_need_prod_and_cat", "workstationOS", "false"},
			{"3", "validateruleaction_need_aggregate_time", "aggregationTime", "0"},
			{"3", "validateruleaction_need_number_of_computers", "numAggComputers", "0"},
			{"3", "validateruleaction_need_number_of_events", "numAggEvents", "0"},
			{"3", "validateruleaction_need_throttle_time", "throttleTime", "0"},
			{"4", "validateruleaction_need_at_least_one_notification_target", "ruleName", "Other"}};
		// Holds valid values for pages 1 to 3, plus the pageNumber at index 1, which each step
		// fills in. Page 4 gets no target here, so the page-4 case needs no bad field.
		String[] fields = {"pageNumber", "", "ruleName", "Other", "productSelection", "UNKNOWN_PRODUCT",
			"categorySelection", "VIRUS_CLEANED", "workstationOS", "true", "aggregate", "true", "aggregationTime", "60000",
			"aggByComputer", "true", "numAggComputers", "2", "aggByEvents", "true", "numAggEvents", "3",
			"throttle", "true", "throttleTime", "60000"};
		for (int i = 0; i < cases.length; i++)
		{
			// Cloned so that each case starts from the valid values and changes only its own
			// field.
			String[] params = (String[]) fields.clone();
			// indexOf finds the field's name, and +1 its value; for throttleTime, index 24, the
			// value 60000 at index 25 becomes 0.
			params[Arrays.asList(fields).indexOf(cases[i][2]) + 1] = cases[i][3];
			// Starts the wizard anew for each case.
			run("resetcreaterule.do");
			run("createrule.do");
			// Next is pressed on each page up to the one with the mistake.
			int last = Integer.parseInt(cases[i][0]) + 1;
			// A mistake on page n shows up when posting pageNumber n+1. The earlier pages return
			// createrule.jsp and that post returns actiontaken.jsp. For a page-3 case, last is 4:
			// page 2 passes, and posting page 4 fails.
			for (int page = 2; page <= last; page++)
			{
				params[1] = Integer.toString(page);
				assertEquals(cases[i][1], page == last ? "actiontaken.jsp" : "createrule.jsp", run("validaterule.do", params));
			}
			// The error page gets the message in English, and createrule.do as the action to go
			// back to.
			assertEquals(Resource.getString(cases[i][1], "en"), m_request.getAttribute("actiontakendesc"));
			assertEquals("createrule.do", m_request.getAttribute("returnaction"));
			// Going back must land on the page with the mistake, still holding what was typed.
			assertEquals("createrule.jsp", run("createrule.do"));
			assertEquals(cases[i][1], cases[i][0], bean().getPageNumber());
			// Builds the bean's getter from the field name, so ruleName gives getRuleName, and
			// compares its value as text. trim makes the blank name " " expected back as "".
			String getter = "get" + Character.toUpperCase(cases[i][2].charAt(0)) + cases[i][2].substring(1);
			assertEquals(cases[i][3].trim(), String.valueOf(UserRuleBean.class.getMethod(getter).invoke(bean())));
		}
	}

	@Test
	public void editedRuleKeepsItsChangesAndTheRemovedTargetNoLongerFires() throws Exception
	{
		// Saved with VIRUS_CLEANED so that the edit's change to VIRUS_DETECTED can be seen when
		// the rule is reopened.
		createRule("Virus found", "VIRUS_CLEANED");
		String id = Long.toString(listed("Virus found").getId());
		assertEquals("createrule.jsp", run("editrule.do", new String[] {"ruleId", id}));
		assertEquals("VIRUS_CLEANED", bean().getCategorySelection());
		assertEquals("createrule.jsp", run("validaterule.do", new String[] {"pageNumber", "2"}));
		// Only categorySelection is posted on the way to page 4; the other fields keep what
		// editrule.do loaded.
		assertEquals("createrule.jsp", run("validaterule.do", new String[] {"pageNumber", "4", "categorySelection",
			"VIRUS_DETECTED"}));
		String emailId = null;
		// The email target is found by its type, smtp, to get the id that deleteemail.do takes.
		for (Iterator it = bean().getNotificationTargets().iterator(); it.hasNext();)
		{
			NotificationTargetBase target = (NotificationTargetBase) it.next();
			if (target.getType().equals("smtp"))
			{
				emailId = Long.toString(target.getNotificationTargetId());
			}
		}
		assertEquals("createrule.jsp", run("deleteemail.do", new String[] {"notificationTargetId", emailId}));
		assertEquals("createrule.jsp", run("validaterule.do", new String[] {"pageNumber", "5"}));
		assertEquals("rulelist.jsp", run("saverule.do", new String[] {"pageNumber", "5"}));

		assertEquals("createrule.jsp", run("editrule.do", new String[] {"ruleId", id}));
		// After reopening, the rule shows the new category and the two targets left: trap and
		// command.
		assertEquals("VIRUS_DETECTED", bean().getCategorySelection());
		assertEquals(2, bean().getNotificationTargets().size());
		postEvent();
		assertNotNull(trap());
		assertTrue(touched());
		// No message within a second shows that the removed email target no longer sends.
		assertEquals(0, m_mail.waitForMessages(1, 1000).size());
	}

	@Test
	public void rulesEnabledDisabledAndDeletedFromTheList() throws Exception
	{
		createRule("Virus found", "VIRUS_DETECTED");
		createRule("Virus found again", "VIRUS_DETECTED");
		// The list's checkboxes are posted as rule_ plus the rule's id, with the value on.
		String first = "rule_" + listed("Virus found").getId();
		String second = "rule_" + listed("Virus found again").getId();

		assertEquals("rulelist.jsp", run("disablerules.do", new String[] {first, "on", second, "on"}));
		assertFalse(listed("Virus found").getEnabled());
		assertFalse(listed("Virus found again").getEnabled());
		postEvent();
		// With both rules disabled, no trap arrives within the five-second wait.
		assertNull(trap());

		assertEquals("rulelist.jsp", run("enablerules.do", new String[] {first, "on", second, "on"}));
		assertTrue(listed("Virus found").getEnabled());
		assertTrue(listed("Virus found again").getEnabled());
		postEvent();
		// One trap for each of the two enabled rules.
		assertNotNull(trap());
		assertNotNull(trap());

		assertEquals("rulelist.jsp", run("deleterules.do", new String[] {first, "on", second, "on"}));
		assertEquals(0, listed().size());
	}

	/**
	 * A rule's command reports its result when it ends, not the one of the run before.
	 */
	@Test
	public void commandOfARuleReportsItsResultLater() throws Exception
	{
		// Room for the one status each of the two runs reports.
		final BlockingQueue results = new ArrayBlockingQueue(2);
		// Records each status the action reports back through setResults.
		ExtToolAction command = new ExtToolAction()
		{
			public void setResults(int status, String stdout, String stderr, DatabaseObject obj)
			{
				super.setResults(status, stdout, stderr, obj);
				results.offer(new Integer(status));
			}
		};
		command.setToolSel(m_toolId);
		command.setSetting(ExtToolAction.TTL_TAG, "5000");
		Connection conn = Server.getDb().getConnection();
		try
		{
			// calculateProperties is given a connection, which is closed after it in finally.
			command.calculateProperties(conn);
		}
		finally
		{
			DatabaseUtil.close(conn);
		}
		// Each invoke returns ACTION_IN_PROGRESS at once, and its status comes later through
		// setResults; polling after each run takes that run's own result.
		for (int i = 0; i < 2; i++)
		{
			assertEquals(ActionStatusTypes.ACTION_IN_PROGRESS, command.invoke(new GenericMessageAdaptor(), new Hashtable(),
				new NotificationLog(), new StringBuffer()));
			assertEquals(new Integer(ActionStatusTypes.ACTION_SUCCESS), results.poll(5, TimeUnit.SECONDS));
		}
	}

	@Test
	public void targetTestedFromPageFourShowsItsStepsAndSends() throws Exception
	{
		createRule("Virus found", "VIRUS_DETECTED");
		// editrule.do loads the saved rule and its three targets into the session's bean.
		run("editrule.do", new String[] {"ruleId", Long.toString(listed("Virus found").getId())});
		// The container tells the bean it is bound, as when the action stored it.
		HttpSession session = m_first.getSession();
		// The last test shows that valueUnbound takes the bean back out of UserRuleBean's internal
		// session map under this id; testnottarget.do is given the same id as SESSIONID.
		bean().valueBound(new HttpSessionBindingEvent(session, "userRuleBean"));
		// Tests targets 0 to 2 in turn, and each popup page must end by closing its window.
		for (int i = 0; i < 3; i++)
		{
			assertEquals("popup_bottom.jsp", run("testnottarget.do", new String[] {"SESSIONID", session.getId(),
				"notificationIndex", Integer.toString(i)}));
			assertTrue(m_response.getOutput(), m_response.getOutput().contains("window.close()"));
		}
		assertEquals(1, m_mail.waitForMessages(1, 5000).size());
		assertNotNull(trap());
		assertTrue(touched());
		// The output of the last test, index 2, reports step 2 of 3 as running touch's exe command
		// followed by the temp file's path.
		assertTrue(m_response.getOutput().contains(Resource.formatString("actiontesterbase_startingstep",
			new Object[] {new Integer(2), new Integer(3), Resource.formatString("exttoolaction_executing",
				ToolInstance.getExeCommand("touch") + " " + m_touched.getPath())}, "en")));
	}

	@Test
	public void ruleBeanUnboundFromItsSessionLeavesTheTestMap() throws Exception
	{
		// A bean that is bound and then unbound leaves no entry for the session id.
		UserRuleBean rule = new UserRuleBean();
		HttpSessionBindingEvent event = new HttpSessionBindingEvent(m_first.getSession(), "userRuleBean");
		rule.valueBound(event);
		rule.valueUnbound(event);
		assertNull(UserRuleBean.getFromInternalSessionMap(m_first.getSession().getId()));
	}
}
