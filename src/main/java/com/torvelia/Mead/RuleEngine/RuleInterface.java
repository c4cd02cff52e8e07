/*
 * Rule contract built on the message and timer listener: start and stop, separate true and false
 * child-rule lists, rule identity and text, and hooks for updating one rule from another.
 */
package com.torvelia.Mead.RuleEngine;

import java.util.List;

public
interface RuleInterface extends RuleListenerInterface
{
	public void start();
	
	public void stop();
	
	public boolean isStarted();
	
	public void addTrueRule(RuleListenerInterface rli);

	public void removeTrueRule(RuleListenerInterface rli);
	
	public List getTrueRules();
	
	public void addFalseRule(RuleListenerInterface rli);

	public void removeFalseRule(RuleListenerInterface rli);
	
	public List getFalseRules();
	
	public void doUpdate(RuleInterface r);
	
	public String getRuleID();

	public Object getRuleIDAsObject();
	
	public void updateMessage(RuleInterface r);

	public void updateRule(RuleInterface dstRule);

	public String getRuleText();
	
	public void setRuleText(String ruleText);
}
