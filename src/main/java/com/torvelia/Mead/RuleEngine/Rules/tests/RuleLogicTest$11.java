package com.torvelia.Mead.RuleEngine.Rules.tests;

import com.torvelia.Mead.RuleEngine.MessageAdaptorInterface;

import java.util.Hashtable;

class RuleLogicTest$11 extends RuleLogicTest.RuleLogicTester {
   private final RuleLogicTest outer;
   
   RuleLogicTest$11(RuleLogicTest ruleLogicTest) {
      this.outer = ruleLogicTest;
      ruleLogicTest.super();
   }
   
   /**
    * Counts each delivered message as a true event and always accepts it.
    */
   public boolean onMessage(MessageAdaptorInterface msg, Hashtable context) {
      this.outer.trueEventCount++;
      return true;
   }
}
