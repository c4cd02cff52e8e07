/*
 * Rule that treats a text message starting with an opening square bracket as an EVT file and
 * branches on that test; a null message takes the false branch.
 */
package com.torvelia.Mead.RuleEngine.Rules;

import com.torvelia.Mead.RuleEngine.MessageAdaptorInterface;

import java.util.Hashtable;

/**
 * Rule to evaluate whether messages read are EVT files  or not
 * 
 */

public class IsEvtRule extends RuleBase {
	final String INI_SIGNATURE = "[";

	public boolean evaluate(MessageAdaptorInterface message, Hashtable eventFilterData) {
		String messageText = (String) message.getMessage();

		if (messageText != null && messageText.startsWith(INI_SIGNATURE)) {
			doTrueRules(message, eventFilterData);
			return true;
		} else {
			doFalseRules(message, eventFilterData);
			return false;
		}
	}

}
