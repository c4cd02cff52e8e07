/*
 * Rule that sends a text message starting with the fixed signature to the true rules, and anything
 * else, including a null message, to the false rules.
 */
package com.torvelia.Mead.RuleEngine.Rules;

import com.torvelia.Mead.RuleEngine.MessageAdaptorInterface;

import java.util.Hashtable;

/**
 * Rule to evaluate whether messages read are encrypted or not
 * 
 */
public class IsEncryptedRule extends RuleBase {
	final String ENCRYPTED_SIGNATURE = "EPO";

	public boolean evaluate(MessageAdaptorInterface message, Hashtable eventFilterData) {
		// getMessage must return a String or null here; any other object makes this cast throw.
		String messageText = (String) message.getMessage();
		if (messageText != null && messageText.startsWith(ENCRYPTED_SIGNATURE)) {
			doTrueRules(message, eventFilterData);
			return true;
		} else {
			doFalseRules(message, eventFilterData);
			return false;
		}
	}

}
