package com.torvelia.mcafee.common.condition;

/**
 * The ipInRange operator: a property and the low and high addresses of the range.
 */
public class SexpIpInRange extends SexpList
{
	public SexpIpInRange()
	{
		super("ipInRange");
	}
}
