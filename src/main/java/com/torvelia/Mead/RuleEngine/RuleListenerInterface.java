package com.torvelia.Mead.RuleEngine;

import java.util.Hashtable;

/**
 * What is expected of any "rule" or listener: it listens to time events and
 * to message events.
 */
public interface RuleListenerInterface
{
	/**
	* This event occurs when a message has been received by RuleEngine.
	*/
	public boolean onMessage(MessageAdaptorInterface message, Hashtable context);
	/**
	* This event occurs when Clock has ticked
	*/
	public void onTime(double time, Hashtable context);
	/**
	* Return the size of the current rule set.
	*/
	public int size();
}
