/*
 * Tests RuleLogic by wrapping a RuleLogicTester whose evaluate is overridden to count calls and
 * then hand the message back to the outer RuleLogic, either to aggregateTrueEvent or to
 * doFalseRules. Listeners added as true or false rules count the messages that reach them, so each
 * test checks which branch ran and how often. The counters are instance fields that the anonymous
 * classes change, and the field logic is read inside evaluate, which only runs after the
 * constructor has returned and the field is set. Tests that expect events call start first,
 * because testTrueRules shows a stopped rule evaluates nothing.
 */
package com.torvelia.Mead.RuleEngine.Rules.tests;

import com.torvelia.Mead.RuleEngine.MessageAdaptorInterface;
import com.torvelia.Mead.RuleEngine.Messages.GenericMessageAdaptor;
import com.torvelia.Mead.RuleEngine.RuleInterface;
import com.torvelia.Mead.RuleEngine.RuleListenerInterface;
import com.torvelia.Mead.RuleEngine.Rules.RuleBase;
import com.torvelia.Mead.RuleEngine.Rules.RuleLogic;
import com.torvelia.Mead.RuleEngine.Rules.RuleLogicInterface;

import java.util.Hashtable;
import java.util.List;

import junit.framework.TestCase;

/**
 * Tests RuleLogic with owners and listeners that count the events reaching them.
 */
public class RuleLogicTest extends TestCase {
	/**
	 * Reassigned by each test; the evaluate overrides read it at call time.
	 */
	RuleLogic logic;
	/**
	 * Counts calls to the wrapped rule's evaluate, whichever branch it then takes.
	 */
	int eventsSent = 0;
	int trueEventCount = 0;
	int falseEventCount = 0;

	/**
	 * Each message differs only in its AgentGuid value, which is all that testAggregateByComputers
	 * varies between computers.
	 */
	private MessageAdaptorInterface newMessage(String agentGuid) {
		MessageAdaptorInterface msg = new GenericMessageAdaptor();
		msg.setMessage("event", System.currentTimeMillis());
		msg.setValue("AgentGuid", agentGuid);
		return msg;
	}

	/**
	 * Sends one event from each computer given.
	 */
	private void send(String[] agentGuids) {
		for (int i = 0; i < agentGuids.length; i++) {
			// Each event gets a new, empty context, so nothing carries over from one event to the
			// next.
			logic.onMessage(newMessage(agentGuids[i]), new Hashtable());
		}
	}

	public void testSizeAndStart() {
		logic = new RuleLogic(new RuleLogicTester() {
		});
		RuleListenerInterface child = new RuleLogicTester() {
		};
		// The same child is added twice, yet the assertion below expects a size of 3, described as
		// the rule and its two children.
		logic.addTrueRule(child);
		logic.addTrueRule(child);
		logic.addFalseRule(new RuleLogicTester() {
		});
		assertEquals("The rule and its two children", 3, logic.size());

		// A plain RuleBase is used here because the tester's isStarted is fixed at true and could
		// not show a change.
		RuleBase rule = new RuleBase();
		logic.addTrueRule(rule);
		logic.start();
		assertTrue("Start reaches the rules below", rule.isStarted());
		logic.stop();
		assertFalse("Stop reaches the rules below", rule.isStarted());
	}

	public void testTrueRules() {
		logic = new RuleLogic(new RuleLogicTester() {
			   public boolean evaluate(MessageAdaptorInterface msg, Hashtable context) {
			      eventsSent++;
			      // Going through logic rather than the tester's own aggregateTrueEvent makes the
			      // RuleLogic decide whether the true rules run.
			      logic.aggregateTrueEvent(msg, context);
			      return true;
			   }
		});
		logic.addTrueRule(new RuleLogicTester() {
			   public boolean onMessage(MessageAdaptorInterface msg, Hashtable context) {
			      trueEventCount++;
			      return true;
			   }
		});
		logic.addFalseRule(new RuleLogicTester() {
			   public boolean onMessage(MessageAdaptorInterface msg, Hashtable context) {
			      falseEventCount++;
			      return true;
			   }
		});
		// Sent before start; the expected count of 0 shows the wrapped rule is not asked to
		// evaluate.
		send(new String[] {"A"});
		assertEquals("A stopped rule evaluates nothing", 0, eventsSent);

		logic.start();
		send(new String[] {"A"});
		assertEquals(1, eventsSent);
		assertEquals("A match runs the true rules", 1, trueEventCount);
		assertEquals(0, falseEventCount);
	}

	public void testFalseRules() {
		logic = new RuleLogic(new RuleLogicTester() {
			   public boolean evaluate(MessageAdaptorInterface msg, Hashtable context) {
			      eventsSent++;
			      // Returning false alone is not what reaches the false rules here; the override
			      // calls doFalseRules on the RuleLogic itself.
			      logic.doFalseRules(msg, context);
			      return false;
			   }
		});
		logic.addTrueRule(new RuleLogicTester() {
			   public boolean onMessage(MessageAdaptorInterface msg, Hashtable context) {
			      trueEventCount++;
			      return true;
			   }
		});
		logic.addFalseRule(new RuleLogicTester() {
			   public boolean onMessage(MessageAdaptorInterface msg, Hashtable context) {
			      falseEventCount++;
			      return true;
			   }
		});
		logic.start();
		send(new String[] {"A"});
		assertEquals(1, eventsSent);
		assertEquals(0, trueEventCount);
		assertEquals("No match runs the false rules", 1, falseEventCount);
	}

	public void testAggregateByComputers() {
		logic = new RuleLogic(new RuleLogicTester() {
			   public boolean evaluate(MessageAdaptorInterface msg, Hashtable context) {
			      eventsSent++;
			      logic.aggregateTrueEvent(msg, context);
			      return true;
			   }
		});
		logic.addTrueRule(new RuleLogicTester() {
			   public boolean onMessage(MessageAdaptorInterface msg, Hashtable context) {
			      trueEventCount++;
			      return true;
			   }
		});
		logic.addFalseRule(new RuleLogicTester() {
			   public boolean onMessage(MessageAdaptorInterface msg, Hashtable context) {
			      falseEventCount++;
			      return true;
			   }
		});
		// Fires only when more than 1 distinct computer sends within 60000 ms, not for every
		// event.
		logic.setEveryEvent(false);
		logic.setAggregateByComputers(true);
		logic.setComputersExceed(1);
		logic.setTimePeriod(60000);
		logic.start();
		// Two events from A make one computer, which does not exceed 1, so the data is kept
		// instead of firing.
		send(new String[] {"A", "A"});
		assertEquals("One computer is not enough", 0, trueEventCount);
		assertTrue(logic.hasAccumulatedData());

		// A time a full period ahead is expected to drop what was gathered; the long widens to the
		// double that onTime takes.
		logic.onTime(System.currentTimeMillis() + 60000, new Hashtable());
		assertFalse("The period has run out", logic.hasAccumulatedData());

		// A and B are two computers, which exceeds 1 and fires the true rules once.
		send(new String[] {"A", "B"});
		assertEquals("Two computers within the period", 1, trueEventCount);
		assertEquals(0, falseEventCount);
	}

	public void testThrottle() {
		logic = new RuleLogic(new RuleLogicTester() {
			   public boolean evaluate(MessageAdaptorInterface msg, Hashtable context) {
			      eventsSent++;
			      logic.aggregateTrueEvent(msg, context);
			      return true;
			   }
		});
		logic.addTrueRule(new RuleLogicTester() {
			   public boolean onMessage(MessageAdaptorInterface msg, Hashtable context) {
			      trueEventCount++;
			      return true;
			   }
		});
		logic.addFalseRule(new RuleLogicTester() {
			   public boolean onMessage(MessageAdaptorInterface msg, Hashtable context) {
			      falseEventCount++;
			      return true;
			   }
		});
		// With a 60000 ms throttle, all three events from A, B and C are evaluated but the test
		// expects only one to reach the true rules.
		logic.setThrottle(true);
		logic.setThrottleTimePeriod(60000);
		logic.start();
		send(new String[] {"A", "B", "C"});
		assertEquals(3, eventsSent);
		assertEquals("Only the first event fires within the throttle period", 1, trueEventCount);
	}

	/**
	 * Stub whose members do nothing or return fixed values: isStarted true, size 1, the rule lists
	 * null. Its default evaluate goes to aggregateTrueEvent, then doTrueRules, and so returns true
	 * within the stub without touching any RuleLogic.
	 */
	class RuleLogicTester implements RuleLogicInterface {
	  public void updateRule(RuleInterface r) {
	  }

	  public boolean evaluate(MessageAdaptorInterface msg, Hashtable context) {
	    return aggregateTrueEvent(msg, context);
	  }

	  public void start() {
	  }

	  public void stop() {
	  }

	  public boolean isStarted() {
	    return true;
	  }

	  public void addTrueRule(RuleListenerInterface r) {
	  }

	  public void removeTrueRule(RuleListenerInterface r) {
	  }

	  public List getTrueRules() {
	    return null;
	  }

	  public void addFalseRule(RuleListenerInterface r) {
	  }

	  public void removeFalseRule(RuleListenerInterface r) {
	  }

	  public List getFalseRules() {
	    return null;
	  }

	  /**
	   * Fixed at 1, so each stub added counts as one rule when the total size is checked.
	   */
	  public int size() {
	    return 1;
	  }

	  public void doUpdate(RuleInterface r) {
	  }

	  public String getRuleID() {
	    return null;
	  }

	  public Object getRuleIDAsObject() {
	    return null;
	  }

	  public void updateMessage(RuleInterface r) {
	  }

	  public boolean onMessage(MessageAdaptorInterface msg, Hashtable context) {
	    return true;
	  }

	  /**
	   * Ignores time, so only the RuleLogic's own period handling is tested.
	   */
	  public void onTime(double time, Hashtable context) {
	  }

	  public String getRuleText() {
	    return null;
	  }

	  public void setRuleText(String s) {
	  }

	  public boolean doFalseRules(MessageAdaptorInterface msg, Hashtable context) {
	    return false;
	  }

	  public boolean doTrueRules(MessageAdaptorInterface msg, Hashtable context) {
	    return true;
	  }

	  public boolean aggregateTrueEvent(MessageAdaptorInterface msg, Hashtable context) {
	    return doTrueRules(msg, context);
	  }

	  public boolean hasAccumulatedData() {
	    return false;
	  }

	  public void setComputersExceed(long n) {
	  }

	  public void setEventsExceed(long n) {
	  }

	  public void setEveryEvent(boolean b) {
	  }

	  public void setThrottle(boolean b) {
	  }

	  public void setThrottleTimePeriod(long n) {
	  }

	  public void setTimePeriod(long n) {
	  }

	  public void setAggregateByComputers(boolean b) {
	  }

	  public void setAggregateByEvents(boolean b) {
	  }
	}
}
