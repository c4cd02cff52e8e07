/*
 * JUnit tests for GenericMessageAdaptor covering creation, storing a message with its timestamp,
 * value lookup by key, and key sets built from alias Properties. The last test feeds a message
 * through an IsWellFormedMessage rule and checks that the rule's true branch received it while
 * that rule's logger ran at DEBUG. The logger's earlier level is restored in a finally block, so a
 * failing evaluation does not leave DEBUG on for later tests.
 */
package com.torvelia.Mead.RuleEngine.tests;

import com.torvelia.Mead.RuleEngine.MessageAdaptorInterface;
import com.torvelia.Mead.RuleEngine.Messages.GenericMessageAdaptor;
import com.torvelia.Mead.RuleEngine.RuleListenerInterface;
import com.torvelia.Mead.RuleEngine.Rules.IsWellFormedMessage;

import java.util.Collections;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import junit.framework.TestCase;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class TestGenericMessageAdaptor extends TestCase {
	
    public TestGenericMessageAdaptor(String name) {
        super(name);
    }
    
	public void testCreateGenericMessageAdaptor() {
		GenericMessageAdaptor gma = new GenericMessageAdaptor();
		assertNotNull("Creation of empty message adaptor object", gma);
	}
	
	public void testAccessGenericMessageAdaptor() {
		MessageAdaptorInterface gma = new GenericMessageAdaptor();
		// A fresh adaptor has no message until setMessage is called.
		assertNull("Null if no message is set", gma.getMessage());
		
		String msg = "Hi this is the message";
		double tm = System.currentTimeMillis();
		gma.setMessage(msg, tm);
		assertEquals("Retrieve Message", msg, gma.getMessage());
		// A delta of 0 demands exactly the timestamp passed in.
		assertEquals("Retrieve Message TimeStamp", tm, gma.getTimeStamp(), 0);
		
		// Unknown keys yield null rather than an exception.
		assertNull("Access an undefined component", gma.getValue("Undefined"));
		
		gma.setValue("NewValue", "This is a value");
		assertEquals("Retrieve a value from the adaptor", "This is a value", gma.getValue("NewValue"));
	}

	public void testKeysAreTheAliasNames() {
		Properties aliases = new Properties();
		aliases.setProperty("ThreatName", "*.ThreatName");
		// Only the alias name is a key, not its pattern "*.ThreatName".
		assertEquals("The alias names", Collections.singleton("ThreatName"), new GenericMessageAdaptor(aliases).getKeys());
	}

	public void testWellFormedCheckRunsTheTrueRulesWithDebugLogging() {
		Properties aliases = new Properties();
		aliases.setProperty("ThreatName", "*.ThreatName");
		// The value is set both under the bare alias and under the test section prefix, as
		// TestResults.ThreatName.
		MessageAdaptorInterface gma = new GenericMessageAdaptor(aliases) {
			public String getTestSection() {
				return "TestResults";
			}
		};
		gma.setMessage("event", 0);
		gma.setValue("ThreatName", "Test.Threat");
		gma.setValue("TestResults.ThreatName", "Test.Threat");
		final Vector received = new Vector();
		IsWellFormedMessage rule = new IsWellFormedMessage();
		rule.addTrueRule(new RuleListenerInterface() {
			public boolean onMessage(MessageAdaptorInterface message, Hashtable context) {
				// Vector.add always returns true, so every message is recorded and reported as
				// handled.
				return received.add(message);
			}

			public void onTime(double time, Hashtable context) {
			}

			public int size() {
				return 1;
			}
		});
		Logger log = Logger.getLogger(IsWellFormedMessage.class);
		// getLevel returns null when no level was set on this logger, and setting null back makes
		// it inherit its level again.
		Level level = log.getLevel();
		log.setLevel(Level.DEBUG);
		try {
			rule.evaluate(gma, new Hashtable());
		} finally {
			log.setLevel(level);
		}
		// Exactly one delivery shows the true rule ran once for the message.
		assertEquals("The true rule got the message", 1, received.size());
	}

	/**
	 * Main entry point for the TestGenericMessageAdaptor type.
	 */

	public static void main(String [] args)
	{
		// Prints a banner only and runs none of the tests.
		System.out.print("TestGenericMessageAdaptor!\n");
	}
}
