package com.torvelia.Mead.RuleEngine.Service.tests;

import com.torvelia.Mead.RuleEngine.Rules.MessageAdaptorMap;
import com.torvelia.Mead.RuleEngine.Rules.UserNotificationRule;
import com.torvelia.Mead.RuleEngine.Service.RuleEngineSingleton;
import com.torvelia.Mead.db.TokenList;
import com.torvelia.Mead.server.Server;
import com.torvelia.Mead.server.TestServer;
import com.torvelia.mcafee.common.db.DatabaseUtil;
import com.torvelia.mcafee.common.ui.util.MockRequest;
import com.torvelia.mcafee.common.ui.util.MockResponse;

import java.sql.Connection;
import java.util.Hashtable;

import junit.framework.TestCase;

/**
 * Passes an event through the rule engines and a user rule to a FakeNotificationTarget, which
 * checks the values the rule hands it.
 */
public class RuleEngineTest extends TestCase {
	private static int s_validated = 0;

	private UserNotificationRule m_rule;

	/**
	 * Starts the server on new in-memory databases and the rule engines with the shipped translation
	 * rules, and adds a started rule for virus detections under "Directory" with a fake target.
	 */
	protected void setUp() throws Exception {
		RuleEngineSingleton.getService().init(TestServer.start(), Server.getDb(), Server.getEpoDb());
		Server.reloadRules();
		s_validated = 0;

		m_rule = new UserNotificationRule();
		m_rule.setRuleName("Virus found");
		m_rule.setBranchNodeId(2);
		m_rule.setAnyAlertFamily(Boolean.TRUE);
		m_rule.setWorkstationOS(Boolean.TRUE);
		Connection db = Server.getDb().getConnection();
		try {
			m_rule.addEventCategory(db, "VIRUS_DETECTED");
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
	 * Called by the fake target with what it was handed; counts the calls whose values hold.
	 */
	static void validateValues(MessageAdaptorMap values) {
		assertEquals("Virus found", values.get(TokenList.RULE_NAME_TOKEN));
		assertTrue(((Hashtable) values.getAsObject(TokenList.EVENT_IDS_TOKEN)).containsKey("1000"));
		assertEquals("EICAR", values.get(TokenList.RECEIVED_THREAT_NAMES_TOKEN));
		assertEquals("VIRUS_DETECTED", values.get(TokenList.RECEIVED_EVENT_CATEGORIES_TOKEN));
		assertEquals("WKS-ALPHA", values.get(TokenList.AFFECTED_COMPUTER_NAMES_TOKEN));
		assertEquals(1, values.getAsInt(TokenList.RECEIVED_NUM_EVENTS_TOKEN));
		s_validated++;
	}

	public void testMatchingEventReachesTarget() {
		RuleEngineSingleton.getService().processMessage("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<VirusEvent format=\"1\"><EventID>1000</EventID><AgentGuid>{11111111-1111-1111-1111-111111111111}"
			+ "</AgentGuid><ThreatName>EICAR</ThreatName><TargetComputer>WKS-ALPHA</TargetComputer></VirusEvent>",
			new MockRequest(), new MockResponse());
		assertEquals("The target was handed the rule's values once", 1, s_validated);
	}
}
