/*
 * Contract for a message format: read and write tagged values, supply two markers that select an
 * alias table, render the message as text and name its test section.
 */
package com.torvelia.Mead.RuleEngine.Messages;

import com.torvelia.Mead.RuleEngine.MessageAdaptorInterface;

public interface FixtureInterface {
  public static final String FixtureExtension = ".properties";
  public Object get(Object message, Object tag);
  public void   put(Object message, Object tag, Object value);
  public String getFirstMarker (MessageAdaptorInterface adaptor);
  public String getSecondMarker(MessageAdaptorInterface adaptor);
  public String toString(Object message);
  public String getTestSection();
}
