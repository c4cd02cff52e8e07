package com.torvelia.Mead.RuleEngine.Rules.tests;

import com.torvelia.Mead.RuleEngine.MessageAdaptorInterface;

import java.util.Hashtable;

class RuleLogicTest$7 extends RuleLogicTest.RuleLogicTester {
   private final RuleLogicTest outer;
   
   RuleLogicTest$7(RuleLogicTest ruleLogicTest) {
      this.outer = ruleLogicTest;
      ruleLogicTest.super();
   }
   
   /**
    * Counts the event and runs the logic's false rules, returning false to report no match.
    */
   public boolean evaluate(MessageAdaptorInterface msg, Hashtable context) {
      this.outer.eventsSent++;
      this.outer.logic.doFalseRules(msg, context);
      return false;
   }
}
