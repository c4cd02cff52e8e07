/*
 * Rule that reloads the server's rules when a text message starts with the reload signature, then
 * passes the message to the true rules; other messages go to the false rules.
 */
package com.torvelia.Mead.RuleEngine.Rules;

import com.torvelia.Mead.RuleEngine.MessageAdaptorInterface;
import com.torvelia.Mead.server.Server;

import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * Rule to evaluate whether a message is a request to reload the rules
 * 
 */
public class IsReloadRules extends RuleBase {
	private static final Logger m_log = Logger.getLogger(IsReloadRules.class);

	final String RELOAD_SIGNATURE = "RELOAD RULES";

	public boolean evaluate(MessageAdaptorInterface message, Hashtable eventFilterData) {
		String messageText = (String) message.getMessage();
		if (messageText != null && messageText.startsWith(RELOAD_SIGNATURE)) {
			// A failure in the reload or in the true rules is only logged; the method still
			// returns true and the false rules are not run.
			try {
				Server.reloadRules();
				doTrueRules(message, eventFilterData);
			} catch (Exception e) {
				m_log.error("", e);
			}	
			return true;
		} else {
			doFalseRules(message, eventFilterData);
			return false;
		}
	}

}
