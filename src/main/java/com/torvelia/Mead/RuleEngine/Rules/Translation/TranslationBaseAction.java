package com.torvelia.Mead.RuleEngine.Rules.Translation;

import com.torvelia.Mead.RuleEngine.MessageAdaptorInterface;
import com.torvelia.Mead.RuleEngine.Rules.RuleBase;
import com.torvelia.Mead.RuleEngine.Service.RuleEngineSingleton;

import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * Rule that hands each event message to the rule engine service.
 */
public class TranslationBaseAction extends RuleBase {

  public TranslationBaseAction() {
    super();
  }

  /**
   * A missing service is only logged; the message is dropped without an exception.
   */
  void invokeRuleEngine(MessageAdaptorInterface mi) {
    RuleEngineSingleton res = RuleEngineSingleton.getService();
    if(res != null) {
      res.processRules(mi);
    } else {
      Logger l = Logger.getLogger(getClass().getName());
      l.error("Failed to get RuleEngineSingleton");
    }
  }

  /**
   * Process the specified event message. Notifies the RuleEngineSingleton
   * service. Returns true.
   *
   * @param msg       (IN) The message being processed.
   * @param context   (IN/OUT) The response variables hashtable.
   * @return true
   */
  public boolean evaluate(MessageAdaptorInterface msg, Hashtable context) {
    // Returns true even when no service was found and nothing ran.
    invokeRuleEngine(msg);
    return true;
  }
}
