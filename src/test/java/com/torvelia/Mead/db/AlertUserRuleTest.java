/*
 * Saves a rule through UserRuleBean.add with aggregation, one alert family, two event categories
 * and two email targets, then reads it back by id and checks each part. It then deletes the first
 * target from the read-back copy, saves it with update, and reloads all enabled rules to find one
 * rule holding only the second target. It also checks that no settings remain for the deleted
 * target. Both databases are new in-memory ones from TestServer.openDatabases, and both
 * connections are closed in finally.
 */
package com.torvelia.Mead.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torvelia.Mead.RuleEngine.Rules.Actions.SMTPAction;
import com.torvelia.Mead.RuleEngine.Rules.NotificationTarget.NotificationTargetFactory;
import com.torvelia.Mead.RuleEngine.Rules.NotificationTarget.NotificationTargetSettings;
import com.torvelia.Mead.server.Server;
import com.torvelia.Mead.server.TestServer;
import com.torvelia.Mead.ui.UserRuleBean;
import com.torvelia.mcafee.common.db.DatabaseUtil;

import java.sql.Connection;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Vector;

import org.junit.Test;

/**
 * A rule saved as the rule wizard saves it, read back with its families, categories and targets,
 * then saved again without one of its targets.
 */
public class AlertUserRuleTest {

	/**
	 * A new email target of the bean, not saved yet.
	 */
	private static SMTPAction email(UserRuleBean bean, String recipients, String subject) {
		SMTPAction email = new SMTPAction();
		email.setRecipients(recipients);
		email.setSubject(subject);
		email.setBody("Event {EventIDs}");
		email.setMessageType("0");
		// Takes the bean's next unsaved id, so each target added before the first save has an id
		// of its own to be told apart by.
		email.setNotificationTargetId(bean.getNextUnsavedNotificationId());
		return email;
	}

	@Test
	public void ruleSavedReadBackAndTargetRemoved() throws Exception {
		TestServer.openDatabases();
		Connection db = Server.getDb().getConnection();
		Connection epo = Server.getEpoDb().getConnection();
		try {
			NotificationTargetFactory factory = new NotificationTargetFactory(db);

			UserRuleBean bean = new UserRuleBean();
			bean.setRuleName("Virus found");
			bean.setBranchNodeId(4);
			bean.setBranchNodePath("Directory\\Headquarters");
			bean.setSiteId(4);
			bean.setWorkstationOS(Boolean.TRUE);
			bean.setAggregate(Boolean.TRUE);
			bean.setAggregationTime(new Long(60000));
			bean.setAggByEvents(Boolean.TRUE);
			bean.setNumAggEvents(new Integer(3));
			bean.addAlertFamily(db, "UNKNOWN_PRODUCT");
			bean.addEventCategory(db, "VIRUS_DETECTED");
			bean.addEventCategory(db, "VIRUS_CLEANED");
			bean.addNotificationTarget(email(bean, "ops@example.com", "First"));
			// The recipients "@1" are stored as typed, and the reload near the end reads them back
			// unchanged from the target's Recipients setting.
			bean.addNotificationTarget(email(bean, "@1", "Second"));
			bean.add(db, epo);

			// Reads the rule by the id that add gave the bean, building its targets through the
			// factory over the same connection.
			UserRuleBean saved = AlertUserRule.getUserRuleById(db, bean.getId(), UserRuleBean.class, factory);
			assertEquals("Virus found", saved.getRuleName());
			assertEquals(Boolean.TRUE, saved.getAggByEvents());
			assertEquals(new Integer(3), saved.getNumAggEvents());
			assertEquals(Arrays.asList("UNKNOWN_PRODUCT"), saved.getAlertFamilyNames());
			// Categories are compared as sets, so the order they come back in does not matter; the
			// single family is compared as a list.
			assertEquals(new HashSet(Arrays.asList("VIRUS_DETECTED", "VIRUS_CLEANED")),
				new HashSet(saved.getEventCategoryNames()));
			Vector targets = saved.getNotificationTargets();
			assertEquals(2, targets.size());
			SMTPAction first = (SMTPAction)targets.get(0);
			assertEquals("ops@example.com", first.getSetting("Recipients"));
			assertEquals("Second", ((SMTPAction)targets.get(1)).getSubject());

			// The target is removed by deleting it from the read-back copy and calling update on
			// that copy; the bean used for the first save is not touched again.
			saved.deleteNotificationTargetById(first.getNotificationTargetId());
			saved.update(db, epo);

			// Only enabled rules come back, and the one here is the saved rule, returned with its
			// site node name and its remaining target.
			Vector rules = AlertUserRule.getAllEnabledUserRulesAndCalc(db, epo, AlertUserRule.class, factory);
			assertEquals(1, rules.size());
			AlertUserRule rule = (AlertUserRule)rules.firstElement();
			assertEquals("Headquarters", rule.getSiteNodeName());
			targets = rule.getNotificationTargets();
			assertEquals(1, targets.size());
			assertEquals("@1", ((SMTPAction)targets.firstElement()).getSetting("Recipients"));
			// getSettingsForTarget gives null for the deleted target, so update left no settings
			// behind for it.
			assertNull(NotificationTargetSettings.getSettingsForTarget(db, first));
		} finally {
			DatabaseUtil.close(db);
			DatabaseUtil.close(epo);
		}
	}
}
