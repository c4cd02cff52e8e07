package com.torvelia.Mead.RuleEngine.Rules.tests;

import com.torvelia.Mead.RuleEngine.MessageAdaptorInterface;

import java.util.Hashtable;

class RuleLogicTest$13 extends RuleLogicTest.RuleLogicTester {
   private final RuleLogicTest outer;
   
   RuleLogicTest$13(RuleLogicTest ruleLogicTest) {
      this.outer = ruleLogicTest;
      ruleLogicTest.super();
   }
   
   /**
    * Counts the event in eventsSent and passes it to the test's logic as a true event; always
    * matches.
    */
   public boolean evaluate(MessageAdaptorInterface msg, Hashtable context) {
      this.outer.eventsSent++;
      this.outer.logic.aggregateTrueEvent(msg, context);
      return true;
   }
}
