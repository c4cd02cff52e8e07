package com.torvelia.Mead.RuleEngine.Rules;

import com.torvelia.Mead.RuleEngine.MessageAdaptorInterface;

import java.util.Hashtable;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Rule to print the message and check the message against tags sent along with the test condition
 * 
 */
public class IsWellFormedMessage extends RuleBase {
	private static final Logger m_log = Logger.getLogger(IsWellFormedMessage.class);

	public static String testSection = "TestResults";

	/**
	 * Returns true if at least one tag failed its check.
	 */
	public boolean checkAll(MessageAdaptorInterface message) {

		boolean errorPresent = false;

		for (Iterator i = message.getKeys().iterator(); i.hasNext();) {
			String key = (String) i.next();
			errorPresent |= check(key, message);
		}

		return errorPresent;
	}

	/**
	 * A tag with no value, or an empty value, under "<testSection>.<tag>" is not tested. Otherwise
	 * the message value must be present and equal to it.
	 */
	public boolean check(String tag, MessageAdaptorInterface message) {
		String testSection = message.getTestSection();
		String aKey = testSection + "." + tag;
		String aValue = (String) message.getValue(aKey);
		boolean errorPresent = false;

		if (aValue != null && !aValue.equals("")) {
			String bValue = (String) message.getValue(tag);
			if (bValue == null) {
				m_log.debug("Tested value was not found: " + aKey + "=" + aValue);
				m_log.debug(message);
				errorPresent = true;
			} else {
				if (!bValue.equals(aValue)) {
					m_log.debug("Tested values do not match " + aKey + "=" + aValue);
					m_log.debug("                           " + tag + "=" + bValue);
					m_log.debug(message);
					errorPresent = true;
				}
			}
		}
		return errorPresent;
	}

	/**
	 * Does nothing unless debug logging is enabled, so the true rules run only in that case.
	 * Always returns true, and errors are logged rather than propagated.
	 */
	public boolean evaluate(MessageAdaptorInterface message, Hashtable eventFilterData) {
		if (m_log.isDebugEnabled()) {
			try {
				/*
				 * Each tag of the message is compared with the value stored under
				 * the same tag in the message's test section.
				 * 
				 * This rule is meant to dump all values from a message and give
				 * a visual check on all the tokens scanned.
				 */
				if (checkAll(message)) {
					m_log.debug("Event follows:\n" + message);
					m_log.debug("==================");
				}

				doTrueRules(message, eventFilterData);
			} catch (Exception e) {
				try {
					m_log.debug("Error while checking message: \n" + message, e);
				} catch (Exception ee) {
					m_log.debug("Exception while logging message exception", ee);
				}
			}
		}
		return true;
	}

}
