package com.torvelia.Mead.RuleEngine.Rules.tests;

import com.torvelia.Mead.RuleEngine.MessageAdaptorInterface;

import java.util.Hashtable;

class RuleLogicTest$5 extends RuleLogicTest.RuleLogicTester {
   private final RuleLogicTest outer;
   
   RuleLogicTest$5(RuleLogicTest ruleLogicTest) {
      this.outer = ruleLogicTest;
      ruleLogicTest.super();
   }
   
   /**
    * Counts each delivered message as a true event; always accepts.
    */
   public boolean onMessage(MessageAdaptorInterface msg, Hashtable context) {
      this.outer.trueEventCount++;
      return true;
   }
}
