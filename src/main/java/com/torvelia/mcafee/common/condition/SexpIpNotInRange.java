package com.torvelia.mcafee.common.condition;

/**
 * The ipNotInRange operator: a property and the low and high addresses of the range.
 */
public class SexpIpNotInRange extends SexpList
{
	public SexpIpNotInRange()
	{
		super("ipNotInRange");
	}
}
