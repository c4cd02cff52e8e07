package com.torvelia.Mead.RuleEngine.Rules.tests;

/**
 * Tester that keeps every behaviour of RuleLogicTester unchanged.
 */
class RuleLogicTest$3 extends RuleLogicTest.RuleLogicTester {
   private final RuleLogicTest outer;
   
   RuleLogicTest$3(RuleLogicTest ruleLogicTest) {
      this.outer = ruleLogicTest;
      ruleLogicTest.super();
   }
}
