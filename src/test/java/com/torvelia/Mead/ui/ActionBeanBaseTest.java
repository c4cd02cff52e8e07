package com.torvelia.Mead.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.torvelia.mcafee.common.ui.ActionBeanBase;
import com.torvelia.mcafee.common.ui.util.MockRequest;

import org.junit.Test;

/**
 * The rule wizard's fields reach the rule bean through ActionBeanBase.initBean, as
 * ValidateRuleAction copies them.
 */
public class ActionBeanBaseTest
{
	@Test
	public void copiesWizardFieldsIntoTheRule() throws Exception
	{
		MockRequest request = new MockRequest();
		request.setParameter("ruleName", "Virus found");
		request.setParameter("priority", "2");
		request.setParameter("branchNodeId", "5");
		request.setParameter("enabled", "false");
		request.setParameter("anyAlertFamily", "true");
		request.setParameter("aggregationTime", "60000");
		request.setParameter("numAggEvents", "3");
		request.setParameter("throttleTime", "");
		request.setParameter("numAggComputers", "");
		request.setParameter("conditionProp:1", "x");
		request.setParameter("scrollY", "120");
		UserRuleBean rule = new UserRuleBean();

		ActionBeanBase.initBean(request, rule);

		assertEquals("Virus found", rule.getRuleName());
		assertEquals(2, rule.getPriority());
		assertEquals(5L, rule.getBranchNodeId());
		assertFalse(rule.getEnabled());
		assertSame(Boolean.TRUE, rule.getAnyAlertFamily());
		assertEquals(Long.valueOf(60000), rule.getAggregationTime());
		assertEquals(Integer.valueOf(3), rule.getNumAggEvents());
		assertNull(rule.getThrottleTime());
		assertNull(rule.getNumAggComputers());
	}
}
