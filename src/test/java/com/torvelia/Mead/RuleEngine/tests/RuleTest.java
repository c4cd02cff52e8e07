package com.torvelia.Mead.RuleEngine.tests;

import com.torvelia.Mead.RuleEngine.RuleInterface;
import com.torvelia.Mead.RuleEngine.Rules.RuleBase;

/**
 * A rule with data of its own that is not saved with the rule but handed on when it is updated.
 */
public class RuleTest extends RuleBase {
	private String m_privateData = null;

	public String _getPrivatData() {
		return m_privateData;
	}

	public void _setPrivatData(String data) {
		m_privateData = data;
	}

	public void updateRule(RuleInterface newRule) {
		super.updateRule(newRule);
		((RuleTest)newRule).m_privateData = m_privateData;
	}
}
