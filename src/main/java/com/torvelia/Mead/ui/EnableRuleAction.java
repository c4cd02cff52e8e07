/*
 * Enables each selected rule that passes its validateRule check; a false return makes
 * ModifyRuleAction.execute stop.
 */
package com.torvelia.Mead.ui;

import com.torvelia.Mead.db.AlertUserRule;

public class EnableRuleAction extends ModifyRuleAction
{
    public boolean doChange( AlertUserRule dbo ) throws Exception
    {
        if ( dbo.validateRule() ) {
            dbo.setEnabled( true );
            return true;
        }
        return false;
    }
}
