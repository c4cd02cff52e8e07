/*
 * Rule that branches on whether a text message starts with an XML declaration; a null message
 * takes the false branch. HandleEpoMultiEventRule extends it.
 */
package com.torvelia.Mead.RuleEngine.Rules;

import com.torvelia.Mead.RuleEngine.MessageAdaptorInterface;

import java.util.Hashtable;

public class IsXmlRule extends RuleBase {
	final String XML_SIGNATURE = "<?xml";

	public boolean evaluate(MessageAdaptorInterface message, Hashtable eventFilterData) {
		String messageText = (String) message.getMessage();
		if (messageText != null && messageText.startsWith(XML_SIGNATURE)) {
			doTrueRules(message, eventFilterData);
			return true;
		} else {
			doFalseRules(message, eventFilterData);
			return false;
		}
	}
}
