/*
 * Rule that checks whether a named property exists, first in the message and then in the event
 * filter data, and branches to the true or false rules.
 */
package com.torvelia.Mead.RuleEngine.Rules;

import com.torvelia.Mead.RuleEngine.MessageAdaptorInterface;

import java.util.Hashtable;

public class HasPropertyRule extends RuleBase {

	String property = null;

	/**
	 * Special class to determine if an property exists
	 * 
	 */
	public boolean evaluate(MessageAdaptorInterface message, Hashtable eventFilterData) {
		// An unset property counts as present, so the rule then always takes the true branch.
		boolean exists = (property == null);
		if (!exists)
			exists = (message.getValue(property) != null);
		if (!exists)
			exists = (eventFilterData.get(property) != null);

		if (exists) {
			doTrueRules(message, eventFilterData);
		} else {
			doFalseRules(message, eventFilterData);
		}
		return exists;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

}
