/*
 * Disables a user rule by clearing its enabled flag; all other behavior comes from
 * ModifyRuleAction.
 */
package com.torvelia.Mead.ui;

import com.torvelia.Mead.db.AlertUserRule;

public class DisableRuleAction extends ModifyRuleAction
{
  public boolean doChange( AlertUserRule userRule ) throws Exception
  {
    // Do the work now.
    userRule.setEnabled( false );
    // Always returns true, whether or not the rule was already disabled.
    return true;
  }
}
