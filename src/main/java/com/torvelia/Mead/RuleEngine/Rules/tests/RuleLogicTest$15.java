package com.torvelia.Mead.RuleEngine.Rules.tests;

import com.torvelia.Mead.RuleEngine.MessageAdaptorInterface;

import java.util.Hashtable;

class RuleLogicTest$15 extends RuleLogicTest.RuleLogicTester {
   private final RuleLogicTest outer;
   
   RuleLogicTest$15(RuleLogicTest ruleLogicTest) {
      this.outer = ruleLogicTest;
      ruleLogicTest.super();
   }
   
   /**
    * Counts each delivered message as a false event, yet still returns true.
    */
   public boolean onMessage(MessageAdaptorInterface msg, Hashtable context) {
      this.outer.falseEventCount++;
      return true;
   }
}
