/*
 * Action that fills the configured message text with values from the message and its event filter
 * data, writes the result at info level to the logger named by logTag, and always continues to the
 * true rules.
 */
package com.torvelia.Mead.RuleEngine.Rules;

import com.torvelia.Mead.RuleEngine.MessageAdaptorInterface;
import com.torvelia.mcafee.common.util.StringUtil;

import java.util.Hashtable;

import org.apache.log4j.Logger;

/*Write a message to the server log using the supplied log4J tag
 */
public class LogAction extends RuleBase {

	String messageText;
	String logTag;
	String substitutedText;

	public boolean evaluate(MessageAdaptorInterface message, Hashtable eventFilterData) {
		// The result is kept in a field so getSubstitutedText can return the last text written; it
		// is overwritten on each evaluation.
		substitutedText = StringUtil.substitute(getMessageText(), new MessageAdaptorMap(message, eventFilterData));
		Logger.getLogger(logTag).info(substitutedText);

		doTrueRules(message, eventFilterData);
		return true;
	}

	public String getLogTag() {
		return logTag;
	}

	public String getMessageText() {
		return messageText;
	}

	public void setLogTag(String logTag) {
		this.logTag = logTag;
	}

	public void setMessageText(String messageText) {
		this.messageText = messageText;
	}

	public String getSubstitutedText() {
		return substitutedText;
	}

}
