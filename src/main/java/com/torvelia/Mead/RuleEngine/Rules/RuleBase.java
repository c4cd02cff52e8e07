/*
 * Gives every rule its behaviour by forwarding each instance method to a RuleLogic object, which
 * the constructor builds with this rule as its owner. Each static load, save and update method
 * goes to the matching RuleLogic static method. Subclasses override evaluate to decide the outcome
 * themselves, then call doTrueRules or doFalseRules so the event reaches the listeners registered
 * with addTrueRule or addFalseRule. A rule's identity is the rule ID held in its RuleLogic, which
 * also drives hashCode.
 */
package com.torvelia.Mead.RuleEngine.Rules;

import com.torvelia.Mead.RuleEngine.MessageAdaptorInterface;
import com.torvelia.Mead.RuleEngine.RuleInterface;
import com.torvelia.Mead.RuleEngine.RuleListenerInterface;
import com.torvelia.Mead.RuleEngine.Rules.NotificationTarget.NotificationTargetFactoryException;

import java.beans.ExceptionListener;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;

import org.apache.log4j.Logger;

public class RuleBase implements RuleInterface, RuleLogicInterface {
	private static final Logger m_log = Logger.getLogger(RuleBase.class);

	/**
	 * Left package-visible so updateRule can reach the RuleLogic of another RuleBase; every
	 * delegating method relies on the constructor having set it.
	 */
	RuleLogic ruleLogic = null;

	public RuleBase() {
		super();
		m_log.debug("Creating a new rule of class: " + this.getClass().getName());
		ruleLogic = new RuleLogic(this);
		// The default ID is this object's toString() at construction time, and setRuleID can
		// replace it later.
		ruleLogic.setRuleID(this + "");
	}

	public void start() {
		m_log.debug("Starting rule: " + this.getClass().getName());
		ruleLogic.start();
	}

	public void stop() {
		m_log.debug("Stopping rule: " + this.getClass().getName());
		ruleLogic.stop();
	}

	public boolean isStarted() {
		return ruleLogic.isStarted();
	}

	/**
	 * Without an override, every event counts as a match and goes straight to the true rules; the
	 * result is whatever RuleLogic returns for them.
	 */
	public boolean evaluate(MessageAdaptorInterface event, Hashtable entities) {
		return ruleLogic.doTrueRules(event, entities);
	}

	public boolean onMessage(MessageAdaptorInterface event, Hashtable entities) {
		return ruleLogic.onMessage(event, entities);
	}

	public void updateRule(RuleInterface newRule) {
		// The argument must be a RuleBase or the cast throws ClassCastException; its RuleLogic,
		// not the rule itself, is handed over, unlike updateMessage and doUpdate, which pass the
		// rule.
		ruleLogic.updateRule(((RuleBase)newRule).ruleLogic);
	}

	public void updateMessage(RuleInterface newRule) {
		ruleLogic.updateMessage(newRule);
	}

	public void doUpdate(RuleInterface newRule) {
		m_log.debug("Updating rule in RuleBase.");
		ruleLogic.doUpdate(newRule);
	}

	public void addFalseRule(RuleListenerInterface rule) {
		m_log.debug("Adding a false rule");
		ruleLogic.addFalseRule(rule);
	}

	public void removeFalseRule(RuleListenerInterface rule) {
		m_log.debug("Removing a false rule.");
		ruleLogic.removeFalseRule(rule);
	}

	public void addTrueRule(RuleListenerInterface rule) {
		m_log.debug("Adding a true rule.");
		ruleLogic.addTrueRule(rule);
	}

	public void removeTrueRule(RuleListenerInterface rule) {
		m_log.debug("Removing a true rule");
		ruleLogic.removeTrueRule(rule);
	}

	public int size() {
		return ruleLogic.size();
	}

	public java.util.List getTrueRules() {
		return ruleLogic.getTrueRules();
	}

	public void setTrueRules(java.util.List rules) {
		ruleLogic.setTrueRules(rules);
	}

	public java.util.List getFalseRules() {
		return ruleLogic.getFalseRules();
	}

	public void setFalseRules(java.util.List rules) {
		ruleLogic.setFalseRules(rules);
	}

	public String getRuleID() {
		return ruleLogic.getRuleID();
	}

	public Object getRuleIDAsObject() {
		return ruleLogic.getRuleIDAsObject();
	}

	public void setRuleID(String newRuleID) {
		ruleLogic.setRuleID(newRuleID);
	}

	/**
	 * Both connections are passed on unchanged, and the exceptions declared here propagate from
	 * RuleLogic's database load.
	 */
	public static RuleInterface loadRules(Connection con, Connection condb) throws SQLException, ClassNotFoundException, NotificationTargetFactoryException {
		m_log.debug("Loading rules from the database.");
		return RuleLogic.loadRules(con, condb);
	}

	public static RuleInterface loadRules(java.io.InputStream stream, ExceptionListener exceptionListener) {
		return RuleLogic.loadRules(stream, exceptionListener);
	}

	public static RuleInterface updateRules(RuleInterface updateRule, RuleInterface topRule) {
		return RuleLogic.updateRules(updateRule, topRule);
	}

	public static RuleInterface loadRules(String fileName, ExceptionListener exceptionListener) {
		m_log.debug("Loading rules from file: " + fileName);
		return RuleLogic.loadRules(fileName, exceptionListener);
	}

	public static void saveRules(java.io.OutputStream stream, RuleInterface rootRule) {
		RuleLogic.saveRules(stream, rootRule);
	}

	public static void saveRules(String fileName, RuleInterface rootRule) {
		RuleLogic.saveRules(fileName, rootRule);
	}

	public String getRuleText() {
		return ruleLogic.getRuleText();
	}

	public void setRuleText(String text) {
		ruleLogic.setRuleText(text);
	}

	public void onTime(double time, Hashtable entities) {
		ruleLogic.onTime(time, entities);
	}

	/**
	 * Subclasses call this or doTrueRules after their own test to send the event to the matching
	 * listener list, as ParseXmlAction does for each outcome.
	 */
	public boolean doFalseRules(MessageAdaptorInterface event, Hashtable entities) {
		return ruleLogic.doFalseRules(event, entities);
	}

	public boolean doTrueRules(MessageAdaptorInterface event, Hashtable entities) {
		return ruleLogic.doTrueRules(event, entities);
	}

	public boolean aggregateTrueEvent(MessageAdaptorInterface event, Hashtable entities) {
		return ruleLogic.aggregateTrueEvent(event, entities);
	}

	public boolean hasAccumulatedData() {
		return ruleLogic.hasAccumulatedData();
	}

	public void setComputersExceed(long newComputers) {
		ruleLogic.setComputersExceed(newComputers);
	}

	public void setEventsExceed(long newEvents) {
		ruleLogic.setEventsExceed(newEvents);
	}

	public void setEveryEvent(boolean everyEvent) {
		ruleLogic.setEveryEvent(everyEvent);
	}

	public void setThrottle(boolean throttle) {
		ruleLogic.setThrottle(throttle);
	}

	public void setThrottleTimePeriod(long timePeriod) {
		ruleLogic.setThrottleTimePeriod(timePeriod);
	}

	public void setTimePeriod(long timePeriod) {
		ruleLogic.setTimePeriod(timePeriod);
	}

	public void setAggregateByComputers(boolean b) {
		ruleLogic.setAggregateByComputers(b);
	}

	public void setAggregateByEvents(boolean b) {
		ruleLogic.setAggregateByEvents(b);
	}

	/**
	 * The hash follows the rule ID, so calling setRuleID on a rule held in a hash-based collection
	 * leaves it filed under its old hash; a null ID would throw NullPointerException here.
	 */
	public int hashCode() {
		return getRuleID().hashCode();
	}
}
