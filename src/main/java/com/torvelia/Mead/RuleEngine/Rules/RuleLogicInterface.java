/*
 * Declares the operations, beyond RuleInterface, that RuleBase forwards to RuleLogic: evaluating
 * an event, dispatching it to the true or false listener lists, aggregating matches, and setting
 * aggregation and throttling limits.
 */
package com.torvelia.Mead.RuleEngine.Rules;

import com.torvelia.Mead.RuleEngine.MessageAdaptorInterface;
import com.torvelia.Mead.RuleEngine.RuleInterface;

import java.util.Hashtable;

public interface RuleLogicInterface extends RuleInterface {
	void updateRule(RuleInterface newRule);

	boolean evaluate(MessageAdaptorInterface event, Hashtable entities);
	
	boolean doFalseRules(MessageAdaptorInterface event, Hashtable entities);

	boolean doTrueRules(MessageAdaptorInterface event, Hashtable entities);

	boolean aggregateTrueEvent(MessageAdaptorInterface event, Hashtable entities);

	
	/**
	 * RuleBase passes each of these settings straight to its RuleLogic without checking the
	 * values.
	 */
	void setAggregateByComputers(boolean b);
	void setComputersExceed(long newValue);
	void setAggregateByEvents(boolean b);
	void setEventsExceed(long newValue);
	void setEveryEvent(boolean b);
	void setTimePeriod(long time);
	boolean hasAccumulatedData();

	void setThrottle(boolean b);
	void setThrottleTimePeriod(long time);
}
