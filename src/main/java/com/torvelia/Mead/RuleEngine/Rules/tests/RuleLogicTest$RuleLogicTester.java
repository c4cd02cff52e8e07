package com.torvelia.Mead.RuleEngine.Rules.tests;

import com.torvelia.Mead.RuleEngine.MessageAdaptorInterface;
import com.torvelia.Mead.RuleEngine.RuleInterface;
import com.torvelia.Mead.RuleEngine.RuleListenerInterface;
import com.torvelia.Mead.RuleEngine.Rules.RuleLogicInterface;

import java.util.Hashtable;
import java.util.List;

/**
 * Minimal RuleLogicInterface for tests: it accepts everything, keeps no state and always reports
 * itself started.
 */
class RuleLogicTester implements RuleLogicInterface {
  public void updateRule(RuleInterface r) {
  }

  /**
   * Goes through aggregateTrueEvent and then doTrueRules, so a subclass overriding either one
   * changes this result.
   */
  public boolean evaluate(MessageAdaptorInterface msg, Hashtable context) {
    return aggregateTrueEvent(msg, context);
  }

  public void start() {
  }

  public void stop() {
  }

  public boolean isStarted() {
    return true;
  }

  public void addTrueRule(RuleListenerInterface r) {
  }

  public void removeTrueRule(RuleListenerInterface r) {
  }

  /**
   * Returns null rather than an empty list, so callers must check before iterating.
   */
  public List getTrueRules() {
    return null;
  }

  public void addFalseRule(RuleListenerInterface r) {
  }

  public void removeFalseRule(RuleListenerInterface r) {
  }

  public List getFalseRules() {
    return null;
  }

  /**
   * Always reports one rule, whatever was added.
   */
  public int size() {
    return 1;
  }

  public void doUpdate(RuleInterface r) {
  }

  public String getRuleID() {
    return null;
  }

  public Object getRuleIDAsObject() {
    return null;
  }

  public void updateMessage(RuleInterface r) {
  }

  public boolean onMessage(MessageAdaptorInterface msg, Hashtable context) {
    return true;
  }

  public void onTime(double time, Hashtable context) {
  }

  public String getRuleText() {
    return null;
  }

  public void setRuleText(String s) {
  }

  /**
   * Fixed results: false rules yield false and true rules yield true.
   */
  public boolean doFalseRules(MessageAdaptorInterface msg, Hashtable context) {
    return false;
  }

  public boolean doTrueRules(MessageAdaptorInterface msg, Hashtable context) {
    return true;
  }

  public boolean aggregateTrueEvent(MessageAdaptorInterface msg, Hashtable context) {
    return doTrueRules(msg, context);
  }

  public boolean hasAccumulatedData() {
    return false;
  }

  /**
   * These setters ignore their values; no aggregation or throttle settings are kept.
   */
  public void setComputersExceed(long n) {
  }

  public void setEventsExceed(long n) {
  }

  public void setEveryEvent(boolean b) {
  }

  public void setThrottle(boolean b) {
  }

  public void setThrottleTimePeriod(long n) {
  }

  public void setTimePeriod(long n) {
  }

  public void setAggregateByComputers(boolean b) {
  }

  public void setAggregateByEvents(boolean b) {
  }
}
