package com.torvelia.Mead.RuleEngine;

import com.torvelia.Mead.RuleEngine.Messages.FixtureInterface;

import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * This interface provides a bridge from the messages received by the rule
 * engine to the XMLMessage object.
 */
public interface MessageAdaptorInterface
{
	/**
	 * Return the actual message or any wrapper.
	 */
	public Object getMessage();

	/**
	 * Return the time at which the message was generated.
	 */
	public double getTimeStamp();

	/**
	 * Set the actual message or wrapper.
	 */
	public void setMessage(Object message, double timestamp);

	/**
	 * Get a value out of the message object.
	 * This implements the equivalent of xpath.
	 */	
	public Object getValue(String key);

	/**
	 * Set a value in the message object.
	 */	
	public void setValue(String key, Object value);

	/**
	 * Set a hashtable of values in the message object.
	 */	
	public void setValues(Hashtable values);

	/**
	 * Associate the message with the fixture that it came from.
	 */	
	public void setFixture(FixtureInterface fi);

	/**
	 * Return the fixture that the message corresponds to.
	 */	
	public FixtureInterface getFixture();
	
	/**
	 * Return the list of ancestor fixtures that the original message came from.
	 */	
	public Collection getAncestorList();
	
	/**
	 * Set the list of ancestor fixtures that the original message came from.
	 */	
	public void setAncestorList(Collection ancestorList);

	/**
	 * Find the intersection between two message objects
	 * @param other the other message object to compare to
	 * @return if something is not found, will return null, if any value does
	 * not agree, will return an empty set and if everything checks out, good
	 * to go. Will return a list with an object each for key, with the key and
	 * values filled { {"key", "value"} }
	 */
	public List intersect(Vector other);

	/**
	 * Return a list of keys from the message object. Useful for building rulesets
	 * on the fly.
	 */
	public Set getKeys();

	/**
	 * Return the currently active test section that was in the message
	 */
	public String getTestSection();
}
