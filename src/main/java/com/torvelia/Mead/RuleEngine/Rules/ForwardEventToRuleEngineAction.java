package com.torvelia.Mead.RuleEngine.Rules;

import com.torvelia.Mead.RuleEngine.MessageAdaptorInterface;
import com.torvelia.Mead.RuleEngine.Service.RuleEngineSingleton;

import java.util.Hashtable;

import org.apache.log4j.Logger;

public class ForwardEventToRuleEngineAction extends RuleBase {
	private static final Logger m_log = Logger.getLogger(ForwardEventToRuleEngineAction.class);

	@Override
	public boolean evaluate(MessageAdaptorInterface message, Hashtable eventFilterData) {
		// Always returns true. The true rules run only after processRules has returned.
		RuleEngineSingleton svc = RuleEngineSingleton.getService();
		m_log.debug("Forward message to processRules: " + message);

		/*
		 * TODO: should get result codes back from this and take action based on that.
		 */
		svc.processRules(message);

		/*
		 * TODO: should add in something to timestamp the processing and put that in the
		 * processing hashtable.
		 */
		doTrueRules(message, eventFilterData);
		return true;
	}
}
