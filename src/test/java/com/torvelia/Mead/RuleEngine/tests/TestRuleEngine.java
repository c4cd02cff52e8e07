/*
 * JUnit 3 tests for RuleEngine: start and stop state, adding and removing true and false rules
 * with duplicates ignored, saving and reloading a rule tree through XML files, and merging one
 * loaded rule tree into another. The save and load tests share Test.xml on disk, so testLoadRules
 * needs the file that testSaveRules writes.
 */
package com.torvelia.Mead.RuleEngine.tests;

import com.torvelia.Mead.RuleEngine.RuleEngine;
import com.torvelia.Mead.RuleEngine.Rules.RuleBase;

import java.beans.ExceptionListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import junit.framework.TestCase;

public class TestRuleEngine extends TestCase {

	static final int RULE_MAX = 1000;

	int trueMessages = 0;
	int falseMessages = 0;

	public TestRuleEngine(String name) {
		super(name);
	}

	public void testStartUpAndShutdown() {
		RuleEngine engine = new RuleEngine();

		assertFalse("RuleEngine initally shows it is stopped.", engine.isStarted());
		
		engine.start();
		assertTrue("RuleEngine shows it is started after start().", engine.isStarted());
		
		// Busy-waits four seconds so the engine runs a while before stop; the loop spins the CPU
		// rather than sleeping.
		double endTime = System.currentTimeMillis() + 4000; // Four seconds into future
		while (System.currentTimeMillis() < endTime) {
			// Do nothing
		}
		
		engine.stop();
		assertFalse("RuleEngine shows it is stopped after stop().", engine.isStarted());
	}

	public void testRuleAddAndRemoveTrueRules() {
		RuleEngine engine = new RuleEngine();

		assertEquals("Initial rule count is 0", 0, engine.size());
		
		RuleBase base = new RuleBase();
		engine.addTrueRule(base);
		assertEquals("After adding a true rule count is 1", 1, engine.size());
		
		// Adding the same instance again must leave the count unchanged.
		engine.addTrueRule(base);
		assertEquals("After adding same true rule count is still 1", 1, engine.size());

		
		RuleBase second = new RuleBase();
		engine.addTrueRule(second);
		assertEquals("After adding another true rule count is 2", 2, engine.size());
		
		// Removing second leaves base, so the count drops back to 1.
		engine.removeTrueRule(second);
		assertEquals("After removing original true rule count is 1", 1, engine.size());
	}

	public void testRuleAddAndRemoveFalseRules() {
		RuleEngine engine = new RuleEngine();

		assertEquals("Initial rule count is 0", 0, engine.size());
		
		RuleBase base = new RuleBase();
		engine.addFalseRule(base);
		assertEquals("After adding a false rule count is 1", 1, engine.size());
		
		// Again, a repeated instance is not counted twice.
		engine.addFalseRule(base);
		assertEquals("After adding same false rule count is still 1", 1, engine.size());

		
		RuleBase second = new RuleBase();
		engine.addFalseRule(second);
		assertEquals("After adding another false rule count is 2", 2, engine.size());

		engine.removeFalseRule(second);
		assertEquals("After removing original false rule count is 1", 1, engine.size());
	}

	public void testSaveRules() {
		RuleEngine engine = new RuleEngine();

		RuleBase root = new RuleTest();
		engine.addTrueRule(root);
		engine.addFalseRule(new RuleTest());
		root.addTrueRule(new RuleTest());
		root.addTrueRule(new RuleTest());
		engine.addTrueRule(new RuleTest());

		// size is expected to count nested rules: two true rules and one false rule on the engine
		// plus two under root make 5.
		assertEquals("Preparing to save 5 rules", 5, engine.size());

		BufferedOutputStream str;
		try {
			str = new BufferedOutputStream(new FileOutputStream("Test.xml"));
			engine.saveRules(str);
			str.close();
		} catch (FileNotFoundException e) {
			fail("Can't open output file");
		} catch (IOException e) {
			fail("Can't close output file");
		}
	}

	public void testLoadRules() {
		RuleEngine engine = new RuleEngine();

		BufferedInputStream str;
		try {
			str = new BufferedInputStream(new FileInputStream("Test.xml"));
			engine.loadRules(str);
			str.close();
		} catch (FileNotFoundException e) {
			fail("Can't open input file");
		} catch (IOException e) {
			fail("Can't close input file");
		}

		// Expects the same 5 rules testSaveRules wrote, counted with their nesting.
		assertEquals("Load 5 rules", 5, engine.size());
	}

	public void testLoadRulesFromFile() {
		RuleEngine engine = new RuleEngine();
		// Relies on TestUpd1.xml in the working directory holding a rule whose text is "first
		// text".
		engine.loadRules("TestUpd1.xml");
		assertEquals("The file's rule is the rule base", "first text", engine.getRules().getRuleText());
	}

	public void testUpdateRules() {
		RuleTest test1 = (RuleTest)RuleBase.loadRules("TestUpd1.xml", new ExceptionListener() {
			public void exceptionThrown(Exception e) {
				e.printStackTrace();
			}
		});

		// Set the strings to known values
		test1.setRuleText("public testing testing");
		// Known values let the checks after the merge tell which tree each string came from.
		test1._setPrivatData("private testing testing");

		// Writes the edited tree to TestUpd1.out; nothing below reads it back.
		RuleBase.saveRules("TestUpd1.out", test1);

		RuleTest test2 = (RuleTest)RuleBase.loadRules("TestUpd2.xml", new ExceptionListener() {
			public void exceptionThrown(Exception e) {
				e.printStackTrace();
			}
		});

		// Merges test1 into test2; the asserts below expect test2 to take test1's private data
		// while its public rule text must not become test1's.
		RuleBase.updateRules(test2, test1);

		// Now make sure the right data was preserved and took.
		RuleBase.saveRules("TestUpd2.out", test2);
		
		assertEquals("Private text is preserved", "private testing testing", test2._getPrivatData());
		assertEquals("Public text is replaced", false, "public testing testing".equals(test2.getRuleText()));
		
	}

	/**
	 * Main entry point for the TestRuleEngine type.
	 */

	public static void main(String [] args)
	{
		// Only prints a banner; the tests run through JUnit.
		System.out.print("TestRuleEngine!\n");
	}
}
