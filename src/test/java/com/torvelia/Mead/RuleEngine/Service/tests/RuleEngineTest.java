package com.torvelia.Mead.RuleEngine.Service.tests;

import com.torvelia.Mead.RuleEngine.Rules.MessageAdaptorMap;
import com.torvelia.Mead.RuleEngine.Rules.NotificationTarget.NotificationTargetFactoryException;
import com.torvelia.Mead.RuleEngine.Rules.UserNotificationRule;
import com.torvelia.Mead.RuleEngine.Service.RuleEngineHttpService;
import com.torvelia.Mead.RuleEngine.Service.RuleEngineSingleton;
import com.torvelia.Mead.db.AlertUserRule;
import com.torvelia.Mead.db.TokenList;
import com.torvelia.Mead.server.Server;
import com.torvelia.Mead.server.ServerInitException;
import com.torvelia.Mead.server.TestServer;
import com.torvelia.Mead.ui.UserRuleBean;
import com.torvelia.mcafee.common.db.DatabaseUtil;
import com.torvelia.mcafee.common.ui.util.MockRequest;
import com.torvelia.mcafee.common.ui.util.MockResponse;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.util.Hashtable;

import junit.framework.TestCase;

/**
 * Events reach a user rule's FakeNotificationTarget, which checks the values the rule hands it:
 * events uploaded as a multipart form, and events after a reload request that brings in a rule
 * added to the database or after a reload that fails. The start fails without translation rules.
 */
public class RuleEngineTest extends TestCase {
	private static final String EVENT = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
		+ "<VirusEvent format=\"1\"><EventID>1000</EventID><AgentGuid>{11111111-1111-1111-1111-111111111111}"
		+ "</AgentGuid><ThreatName>EICAR</ThreatName><TargetComputer>WKS-ALPHA</TargetComputer></VirusEvent>";

	/** One part of an upload, holding the event. */
	private static final String PART = "Content-Disposition: form-data; name=\"EventFile\"; filename=\"event.xml\"\r\n"
		+ "Content-Type: text/xml\r\n\r\n" + EVENT + "\r\n";

	private static int m_validated = 0;

	private UserNotificationRule m_rule;

	/**
	 * Starts the server on new in-memory databases and the rule engines with the shipped translation
	 * rules, and adds a started rule for virus detections under "Directory" with a fake target.
	 */
	protected void setUp() throws Exception {
		RuleEngineSingleton.getService().init(TestServer.start(), Server.getDb(), Server.getEpoDb());
		Server.reloadRules();
		m_validated = 0;

		m_rule = new UserNotificationRule();
		Connection db = Server.getDb().getConnection();
		try {
			virusRule(m_rule, db);
		} finally {
			DatabaseUtil.close(db);
		}
		m_rule.addTrueRule(new FakeNotificationTarget());
		RuleEngineSingleton.getService().getRuleEngine().addTrueRule(m_rule);
		m_rule.start();
	}

	protected void tearDown() {
		RuleEngineSingleton.getService().getRuleEngine().removeTrueRule(m_rule);
	}

	/**
	 * Makes the rule one for virus detections on workstations under "Directory".
	 */
	private static void virusRule(AlertUserRule rule, Connection db) throws Exception {
		rule.setRuleName("Virus found");
		rule.setBranchNodeId(2);
		rule.setAnyAlertFamily(Boolean.TRUE);
		rule.setWorkstationOS(Boolean.TRUE);
		rule.addEventCategory(db, "VIRUS_DETECTED");
	}

	/**
	 * Called by the fake target with what it was handed; counts the calls whose values hold.
	 */
	static void validateValues(MessageAdaptorMap values) {
		assertEquals("Virus found", values.get(TokenList.RULE_NAME_TOKEN));
		assertTrue(((Hashtable) values.getAsObject(TokenList.EVENT_IDS_TOKEN)).containsKey("1000"));
		assertEquals("EICAR", values.get(TokenList.RECEIVED_THREAT_NAMES_TOKEN));
		assertEquals("VIRUS_DETECTED", values.get(TokenList.RECEIVED_EVENT_CATEGORIES_TOKEN));
		assertEquals("WKS-ALPHA", values.get(TokenList.AFFECTED_COMPUTER_NAMES_TOKEN));
		assertEquals(1, values.getAsInt(TokenList.RECEIVED_NUM_EVENTS_TOKEN));
		m_validated++;
	}

	public void testUploadOfTwoEventsProcessesBoth() throws Exception {
		String boundary = "-----------------------------7d41b838504d8\r\n";
		upload(boundary + PART + boundary + PART + boundary);
		assertEquals("The target was handed each event", 2, m_validated);
	}

	public void testUploadWithAShortBoundaryProcessesTheEvent() throws Exception {
		upload("------WebKitFormBoundary7d41b838\r\n" + PART + "------WebKitFormBoundary7d41b838--\r\n");
		assertEquals("The target was handed the event", 1, m_validated);
	}

	/**
	 * Posts the multipart body to the upload servlet.
	 */
	private void upload(String text) throws Exception {
		final byte[] body = text.getBytes("UTF-8");
		MockRequest request = new MockRequest() {
			public int getIntHeader(String name) {
				return name.equalsIgnoreCase("content-length") ? body.length : -1;
			}

			public BufferedReader getReader() throws UnsupportedEncodingException {
				return new BufferedReader(new InputStreamReader(new ByteArrayInputStream(body), getCharacterEncoding()));
			}
		};
		new RuleEngineHttpService().doPost(request, new MockResponse());
	}

	/**
	 * Saves the virus rule to the database with the given number of fake targets.
	 */
	private static void addVirusRule(int targets) throws Exception {
		Connection db = Server.getDb().getConnection();
		Connection epo = Server.getEpoDb().getConnection();
		try {
			UserRuleBean rule = new UserRuleBean();
			virusRule(rule, db);
			for (int i = 0; i < targets; i++) {
				FakeNotificationTarget target = new FakeNotificationTarget();
				target.setNotificationTargetId(rule.getNextUnsavedNotificationId());
				rule.addNotificationTarget(target);
			}
			rule.add(db, epo);
		} finally {
			DatabaseUtil.close(db);
			DatabaseUtil.close(epo);
		}
	}

	public void testReloadRequestPicksUpARuleAddedToTheDatabase() throws Exception {
		Connection db = Server.getDb().getConnection();
		try {
			DatabaseUtil.executeUpdate(db, "insert into NotificationClasses (NotificationType, ClassName) "
				+ "values ('fake', 'com.torvelia.Mead.RuleEngine.Service.tests.FakeNotificationTarget')");
		} finally {
			DatabaseUtil.close(db);
		}
		Server.reloadConfiguration();
		addVirusRule(2);
		RuleEngineSingleton.getService().processMessage("RELOAD RULES", new MockRequest(), new MockResponse());
		RuleEngineSingleton.getService().processMessage(EVENT, new MockRequest(), new MockResponse());
		assertEquals("The rule of the database, with its two targets, replaced the first rule", 2, m_validated);
	}

	public void testFailedReloadKeepsTheRulesRunning() throws Exception {
		addVirusRule(1);
		try {
			Server.reloadRules();
			fail("A target type with no class fails the reload");
		} catch (NotificationTargetFactoryException e) {
		}
		RuleEngineSingleton.getService().processMessage(EVENT, new MockRequest(), new MockResponse());
		assertEquals("The rule loaded before still gets the event", 1, m_validated);
	}

	public void testStartFailsWithoutTheTranslationRules() throws Exception {
		RuleEngineSingleton.getService().destroy();
		try {
			RuleEngineSingleton.getService().init(TestServer.start("NoSuchRules.xml"), Server.getDb(), Server.getEpoDb());
			fail("A missing translation rules file fails the start");
		} catch (ServerInitException e) {
		} finally {
			RuleEngineSingleton.getService().destroy();
			RuleEngineSingleton.getService().init(TestServer.start(), Server.getDb(), Server.getEpoDb());
		}
	}
}
