package com.torvelia.Mead.RuleEngine.Rules;

import com.torvelia.Mead.RuleEngine.MessageAdaptorInterface;
import com.torvelia.Mead.RuleEngine.Messages.GenericMessageAdaptor;
import com.torvelia.Mead.RuleEngine.RuleEngine;
import com.torvelia.Mead.RuleEngine.RuleInterface;
import com.torvelia.Mead.RuleEngine.RuleListenerInterface;
import com.torvelia.Mead.RuleEngine.Rules.NotificationTarget.NotificationTargetFactoryException;
import com.torvelia.Mead.RuleEngine.Service.RuleEngineSingleton;
import com.torvelia.Mead.db.AlertUserRule;
import com.torvelia.Mead.db.TokenList;
import com.torvelia.Mead.server.Server;
import com.torvelia.Utility.BeanUtil;
import com.torvelia.Utility.Hashtable.FormattedHashtable;

import java.beans.ExceptionListener;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * The state and behaviour a rule delegates to: its true and false listeners, start and stop,
 * aggregation of matching events, throttling, and the loading and saving of rule trees.
 */
public class RuleLogic {
	private static final Logger m_log = Logger.getLogger(RuleLogic.class);

	/** Key of the receipt time in an event snapshot. */
	private static final String TIME_KEY = "RuleLogic:TIME";

	/** The event values kept for each aggregated event and handed to the targets as lists. */
	private static final String[] LIST_TOKENS = {
		TokenList.EVENT_DESC_TOKEN,
		TokenList.RECEIVED_PRODUCT_FAMILIES_TOKEN,
		TokenList.RECEIVED_EVENT_CATEGORIES_TOKEN,
		TokenList.RECEIVED_THREAT_NAMES_TOKEN,
		TokenList.SOURCE_COMPUTERS_TOKEN,
		TokenList.AFFECTED_COMPUTER_IPS_TOKEN,
		TokenList.AFFECTED_COMPUTER_NAMES_TOKEN,
		TokenList.AFFECTED_OBJECTS_TOKEN,
		TokenList.ADDITIONAL_INFO_TOKEN
	};

	private static long m_lastRuleNumber = 0;

	private RuleLogicInterface m_owner;
	private String m_ruleID;
	private String m_ruleText;
	private volatile boolean m_started = false;
	private List m_trueRules = new Vector();
	private List m_falseRules = new Vector();

	private boolean m_everyEvent = true;
	private boolean m_aggregateByEvents = false;
	private boolean m_aggregateByComputers = false;
	private long m_eventsExceed = 1;
	private long m_computersExceed = 1;
	private long m_timePeriod = 0;
	private boolean m_throttle = false;
	private long m_throttleTimePeriod = 0;

	/** Snapshots of the events aggregated in the current period, oldest first. */
	private Vector m_events = new Vector();
	private long m_periodStart = 0;
	private long m_lastFired = -1;

	public RuleLogic(RuleLogicInterface owner) {
		m_owner = owner;
		synchronized (RuleLogic.class) {
			m_ruleID = "Rule" + (++m_lastRuleNumber);
		}
	}

	public String getRuleID() {
		return m_ruleID;
	}

	public Object getRuleIDAsObject() {
		return m_ruleID;
	}

	public void setRuleID(String ruleID) {
		m_ruleID = ruleID;
	}

	public String getRuleText() {
		return m_ruleText;
	}

	public void setRuleText(String text) {
		m_ruleText = text;
	}

	/**
	 * Starts this rule and every rule below it.
	 */
	public void start() {
		m_started = true;
		Object[] children = getChildren();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof RuleInterface) {
				((RuleInterface)children[i]).start();
			}
		}
	}

	public void stop() {
		m_started = false;
		Object[] children = getChildren();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof RuleInterface) {
				((RuleInterface)children[i]).stop();
			}
		}
	}

	public boolean isStarted() {
		return m_started;
	}

	/**
	 * A started rule hands the message to its owner's evaluate; a stopped one ignores it.
	 */
	public boolean onMessage(MessageAdaptorInterface message, Hashtable context) {
		if (!m_started) {
			return false;
		}
		return m_owner.evaluate(message, context);
	}

	/**
	 * Passes the message and context on to every true rule.
	 */
	public boolean doTrueRules(MessageAdaptorInterface message, Hashtable context) {
		Object[] rules = m_trueRules.toArray();
		for (int i = 0; i < rules.length; i++) {
			((RuleListenerInterface)rules[i]).onMessage(message, context);
		}
		return true;
	}

	/**
	 * Passes the message and context on to every false rule.
	 */
	public boolean doFalseRules(MessageAdaptorInterface message, Hashtable context) {
		Object[] rules = m_falseRules.toArray();
		for (int i = 0; i < rules.length; i++) {
			((RuleListenerInterface)rules[i]).onMessage(message, context);
		}
		return false;
	}

	/**
	 * Counts a matching event. Unless the rule aggregates, it fires at once; an aggregating rule
	 * fires when enough events or computers have come in within its time period. A throttled rule
	 * does not fire again within its throttle period. On firing the true rules get a new context
	 * with the token values of the events; after aggregating they get a message without event
	 * values, so that the targets take the values of every event from the context.
	 *
	 * @return true when the true rules were run
	 */
	public boolean aggregateTrueEvent(MessageAdaptorInterface message, Hashtable context) {
		long now = System.currentTimeMillis();
		Hashtable snapshot = takeSnapshot(message, now);
		Hashtable fireContext = null;
		MessageAdaptorInterface fireMessage = message;
		synchronized (this) {
			Vector events;
			if (m_everyEvent) {
				events = new Vector();
				events.add(snapshot);
			} else {
				if (m_events.isEmpty()) {
					m_periodStart = now;
				}
				m_events.add(snapshot);
				if ((m_aggregateByEvents && m_events.size() > m_eventsExceed)
					|| (m_aggregateByComputers && countComputers(m_events) > m_computersExceed)) {
					events = m_events;
					m_events = new Vector();
					fireMessage = eventlessMessage(now);
				} else {
					events = null;
				}
			}
			if (events != null && mayFire(now)) {
				fireContext = makeContext(events, now);
			}
		}
		if (fireContext == null) {
			return false;
		}
		return doTrueRules(fireMessage, fireContext);
	}

	/**
	 * Ends the aggregation period once it has run out: an aggregating rule without an event or
	 * computer count fires for the events of the period, the others drop them. Then the time goes
	 * on to every rule below.
	 */
	public void onTime(double time, Hashtable context) {
		long now = (long)time;
		Hashtable fireContext = null;
		synchronized (this) {
			if (!m_events.isEmpty() && now - m_periodStart >= m_timePeriod) {
				Vector events = m_events;
				m_events = new Vector();
				if (!m_everyEvent && !m_aggregateByEvents && !m_aggregateByComputers && mayFire(now)) {
					fireContext = makeContext(events, now);
				}
			}
		}
		if (fireContext != null) {
			doTrueRules(eventlessMessage(now), fireContext);
		}
		Object[] children = getChildren();
		for (int i = 0; i < children.length; i++) {
			((RuleListenerInterface)children[i]).onTime(time, context);
		}
	}

	/**
	 * Throttling: true when the rule may fire now, in which case the firing time is noted.
	 */
	private boolean mayFire(long now) {
		if (m_throttle && m_lastFired >= 0 && now - m_lastFired < m_throttleTimePeriod) {
			m_log.debug("Rule " + m_owner.getRuleID() + " is throttled.");
			return false;
		}
		m_lastFired = now;
		return true;
	}

	/**
	 * A message of its own for an aggregated notification, holding no event values.
	 */
	private static MessageAdaptorInterface eventlessMessage(long now) {
		MessageAdaptorInterface message = new GenericMessageAdaptor();
		message.setMessage("", now);
		return message;
	}

	private static Hashtable takeSnapshot(MessageAdaptorInterface message, long now) {
		Hashtable snapshot = new Hashtable();
		snapshot.put(TIME_KEY, new Long(now));
		String[] keys = new String[LIST_TOKENS.length + 2];
		System.arraycopy(LIST_TOKENS, 0, keys, 2, LIST_TOKENS.length);
		keys[0] = TokenList.ENGINE_EVENT_ID_TOKEN;
		keys[1] = RuleEngineSingleton.AGENT_GUID_TAG;
		for (int i = 0; i < keys.length; i++) {
			Object value = message.getValue(keys[i]);
			if (value != null) {
				snapshot.put(keys[i], value);
			}
		}
		return snapshot;
	}

	private static int countComputers(Vector events) {
		return collect(events, RuleEngineSingleton.AGENT_GUID_TAG).size();
	}

	/**
	 * The distinct values of one key over the events, as the keys of a table that prints them as a
	 * list.
	 */
	private static FormattedHashtable collect(Collection events, String key) {
		FormattedHashtable values = new FormattedHashtable();
		for (Iterator it = events.iterator(); it.hasNext();) {
			Object value = ((Hashtable)it.next()).get(key);
			if (value != null) {
				values.put(value.toString(), value);
			}
		}
		return values;
	}

	/**
	 * The context handed to the targets: the owner under UserNotificationRule.RULE_OBJECT_TAG and
	 * the values of the TokenList tokens for the rule and the events.
	 */
	private Hashtable makeContext(Vector events, long now) {
		Hashtable context = new Hashtable();
		context.put(UserNotificationRule.RULE_OBJECT_TAG, m_owner);
		if (m_owner instanceof AlertUserRule) {
			AlertUserRule rule = (AlertUserRule)m_owner;
			putValue(context, TokenList.RULE_NAME_TOKEN, rule.getRuleName());
			putValue(context, TokenList.SITE_NODE_NAME_TOKEN, rule.getSiteNodeName());
			putValue(context, TokenList.BRANCH_NODE_PATH_TOKEN, rule.getBranchNodePath());
			if (!rule.getAnyAlertFamily().booleanValue()) {
				putValue(context, TokenList.CONFIGURED_PRODUCT_FAMILIES_TOKEN, toTable(rule.getAlertFamilyNames()));
			}
			if (!rule.getAnyCategory().booleanValue()) {
				putValue(context, TokenList.CONFIGURED_EVENT_CATEGORIES_TOKEN, toTable(rule.getEventCategoryNames()));
			}
			putValue(context, TokenList.CONFIGURED_THREAT_NAME_TOKEN, rule.getConfiguredThreatName(Server.getDefaultLocale()));
		}
		FormattedHashtable eventIds = new FormattedHashtable();
		for (Iterator it = events.iterator(); it.hasNext();) {
			Hashtable event = (Hashtable)it.next();
			Object id = event.get(TokenList.ENGINE_EVENT_ID_TOKEN);
			if (id != null) {
				Object description = event.get(TokenList.EVENT_DESC_TOKEN);
				eventIds.put(id.toString(), description != null ? description : "");
			}
		}
		putValue(context, TokenList.EVENT_IDS_TOKEN, eventIds);
		for (int i = 0; i < LIST_TOKENS.length; i++) {
			putValue(context, LIST_TOKENS[i], collect(events, LIST_TOKENS[i]));
		}
		context.put(TokenList.FIRST_EVENT_TIME_TOKEN, new Timestamp(((Long)((Hashtable)events.firstElement()).get(TIME_KEY)).longValue()));
		context.put(TokenList.RECEIVED_NUM_EVENTS_TOKEN, new Long(events.size()));
		context.put(TokenList.RECEIVED_NUM_COMPUTERS_TOKEN, new Long(countComputers(events)));
		context.put(TokenList.NOTIFICATION_TIMESTAMP_TOKEN, new Timestamp(now));
		return context;
	}

	/**
	 * Puts a value unless it is null or an empty table.
	 */
	private static void putValue(Hashtable context, String key, Object value) {
		if (value != null && !(value instanceof Hashtable && ((Hashtable)value).isEmpty())) {
			context.put(key, value);
		}
	}

	private static FormattedHashtable toTable(Collection values) {
		FormattedHashtable table = new FormattedHashtable();
		if (values != null) {
			for (Iterator it = values.iterator(); it.hasNext();) {
				Object value = it.next();
				table.put(value.toString(), value);
			}
		}
		return table;
	}

	public synchronized boolean hasAccumulatedData() {
		return !m_events.isEmpty();
	}

	/**
	 * Drops the aggregated events and the throttle period.
	 */
	public synchronized void reset() {
		m_events = new Vector();
		m_lastFired = -1;
	}

	/**
	 * Hands this rule's runtime state (the aggregated events and the throttle period) to another
	 * rule that replaces it; the other rule keeps its own configuration.
	 */
	public void updateRule(RuleLogic newRule) {
		synchronized (this) {
			synchronized (newRule) {
				newRule.m_events = new Vector(m_events);
				newRule.m_periodStart = m_periodStart;
				newRule.m_lastFired = m_lastFired;
			}
		}
	}

	/**
	 * Hands this rule's runtime state to the rule that replaces it.
	 */
	public void updateMessage(RuleInterface newRule) {
		m_owner.updateRule(newRule);
	}

	/**
	 * Takes the rules and text of newRule, keeping the runtime state of the rules below this one.
	 */
	public void doUpdate(RuleInterface newRule) {
		updateRules(newRule, m_owner);
		setTrueRules(newRule.getTrueRules());
		setFalseRules(newRule.getFalseRules());
		setRuleText(newRule.getRuleText());
	}

	/**
	 * Adds a rule to run on a match; a rule already there is not added again.
	 */
	public synchronized void addTrueRule(RuleListenerInterface rule) {
		if (!m_trueRules.contains(rule)) {
			m_trueRules.add(rule);
		}
	}

	public void removeTrueRule(RuleListenerInterface rule) {
		m_trueRules.remove(rule);
	}

	public synchronized void addFalseRule(RuleListenerInterface rule) {
		if (!m_falseRules.contains(rule)) {
			m_falseRules.add(rule);
		}
	}

	public void removeFalseRule(RuleListenerInterface rule) {
		m_falseRules.remove(rule);
	}

	/**
	 * The live list of true rules.
	 */
	public List getTrueRules() {
		return m_trueRules;
	}

	public void setTrueRules(List rules) {
		m_trueRules = new Vector(rules);
	}

	public List getFalseRules() {
		return m_falseRules;
	}

	public void setFalseRules(List rules) {
		m_falseRules = new Vector(rules);
	}

	private Object[] getChildren() {
		Vector children = new Vector(m_trueRules);
		children.addAll(m_falseRules);
		return children.toArray();
	}

	/**
	 * This rule and all the rules below it.
	 */
	public int size() {
		int size = 1;
		Object[] children = getChildren();
		for (int i = 0; i < children.length; i++) {
			size += ((RuleListenerInterface)children[i]).size();
		}
		return size;
	}

	public void setComputersExceed(long computers) {
		m_computersExceed = computers;
	}

	public void setEventsExceed(long events) {
		m_eventsExceed = events;
	}

	public void setEveryEvent(boolean everyEvent) {
		m_everyEvent = everyEvent;
	}

	public void setThrottle(boolean throttle) {
		m_throttle = throttle;
	}

	public void setThrottleTimePeriod(long timePeriod) {
		m_throttleTimePeriod = timePeriod;
	}

	public void setTimePeriod(long timePeriod) {
		m_timePeriod = timePeriod;
	}

	public void setAggregateByComputers(boolean byComputers) {
		m_aggregateByComputers = byComputers;
	}

	public void setAggregateByEvents(boolean byEvents) {
		m_aggregateByEvents = byEvents;
	}

	/**
	 * The user rules: a root rule whose true rules are the enabled user rules, each with its
	 * notification targets as its true rules.
	 */
	public static RuleInterface loadRules(Connection con, Connection epoCon) throws SQLException, ClassNotFoundException, NotificationTargetFactoryException {
		RuleBase root = new RuleBase();
		UserNotificationRule[] rules = UserNotificationRule.getAllEnabledUserNotificationRules(con, epoCon);
		for (int i = 0; i < rules.length; i++) {
			root.addTrueRule(rules[i]);
		}
		m_log.debug("Loaded " + rules.length + " user rules.");
		return root;
	}

	/**
	 * Reads a rule tree written by saveRules; null when it cannot be read.
	 */
	public static RuleInterface loadRules(InputStream stream, ExceptionListener listener) {
		try {
			return (RuleInterface)BeanUtil.readObject(stream, listener);
		} catch (RuntimeException e) {
			listener.exceptionThrown(e);
			return null;
		}
	}

	/**
	 * Reads a rule tree from a file; null when it cannot be read.
	 */
	public static RuleInterface loadRules(String fileName, ExceptionListener listener) {
		try {
			return (RuleInterface)BeanUtil.readObject(fileName, listener);
		} catch (IOException e) {
			listener.exceptionThrown(e);
			return null;
		} catch (RuntimeException e) {
			listener.exceptionThrown(e);
			return null;
		}
	}

	public static void saveRules(OutputStream stream, RuleInterface root) {
		BeanUtil.writeObject(stream, root);
	}

	public static void saveRules(String fileName, RuleInterface root) {
		try {
			BeanUtil.saveObject(fileName, root);
		} catch (IOException e) {
			m_log.error("Failed to save the rules to " + fileName, e);
		}
	}

	/**
	 * Hands the runtime state of each rule of top to the rule with the same ID in update.
	 *
	 * @return update
	 */
	public static RuleInterface updateRules(RuleInterface update, RuleInterface top) {
		HashMap oldRules = RuleEngine.collectAllRules(top);
		HashMap newRules = RuleEngine.collectAllRules(update);
		for (Iterator it = oldRules.keySet().iterator(); it.hasNext();) {
			Object id = it.next();
			RuleInterface newRule = (RuleInterface)newRules.get(id);
			if (newRule != null) {
				((RuleInterface)oldRules.get(id)).updateRule(newRule);
			}
		}
		return update;
	}
}
