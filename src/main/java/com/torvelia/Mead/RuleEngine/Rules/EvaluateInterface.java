/*
 * Declares the contract for rules that can be updated from another rule and that judge a message
 * together with its event filter data.
 */
package com.torvelia.Mead.RuleEngine.Rules;

import com.torvelia.Mead.RuleEngine.MessageAdaptorInterface;
import com.torvelia.Mead.RuleEngine.RuleInterface;

import java.util.Hashtable;

/**
 * EvaluateInterface - Evaluate rule interface
 * 
 */
public interface EvaluateInterface extends RuleInterface {
	public void updateRule(RuleInterface rule);

	public boolean evaluate(MessageAdaptorInterface message, Hashtable eventFilterData);
}
