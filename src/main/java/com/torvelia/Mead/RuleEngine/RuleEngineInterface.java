/*
 * Extends the rule contract with loading a rule set from a stream or file and saving it back.
 */
package com.torvelia.Mead.RuleEngine;

import java.io.InputStream;
import java.io.OutputStream;

public
interface RuleEngineInterface extends RuleInterface
{
	public void loadRules(InputStream iStream);
	
	public void loadRules(String fileName);
	
	public void saveRules(OutputStream oStream);
	
	public void saveRules(String fileName);
}
