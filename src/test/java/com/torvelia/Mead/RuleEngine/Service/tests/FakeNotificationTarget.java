/*
 * A notification target for rule engine tests: it reports no settings, accepts any configuration,
 * and on invoke only checks the values a rule passes in, sending nothing.
 */
package com.torvelia.Mead.RuleEngine.Service.tests;

import com.torvelia.Mead.RuleEngine.MessageAdaptorInterface;
import com.torvelia.Mead.RuleEngine.Rules.MessageAdaptorMap;
import com.torvelia.Mead.RuleEngine.Rules.NotificationTarget.NotificationTargetBase;
import com.torvelia.Mead.db.NotificationLog;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;

public class FakeNotificationTarget extends NotificationTargetBase
{
	public FakeNotificationTarget() {
		super("fake");
	}

	public String getType() {
		return "fake";
	}

	public int getNumSettings() {
		return 0;
	}

	public String[] getSettingNames() {
		return new String[0];
	}

	public String getSettingName(int i) {
		return null;
	}

	public void validate()
	{
		return;
	}

	public int invoke(MessageAdaptorInterface associatedMessage, Hashtable ruleInfo, NotificationLog nlog, StringBuffer message) {
		// Wraps the triggering message and the rule info in one map and hands it to
		// RuleEngineTest.validateValues, then returns 0 whatever the map holds.
		MessageAdaptorMap map = new MessageAdaptorMap(associatedMessage, ruleInfo);
		RuleEngineTest.validateValues(map);
		return 0;
	}
	
	public void calculateProperties(Connection conn) throws SQLException {
		return;
	}
}
