package com.torvelia.mcafee.common.condition;

/**
 * A node of a search condition expression: a list headed by its operator, or a single value.
 */
public abstract class Sexp
{
	/**
	 * The node's type: the operator of a list, else "prop", "string", "long" or "bool". Always an
	 * interned string, so callers may compare it with ==.
	 */
	public abstract String type();

	/** Appends the node's text form to sb. */
	public abstract void write(StringBuffer sb);

	public int numChildren()
	{
		return 0;
	}

	public Sexp childAt(int i)
	{
		throw new ArrayIndexOutOfBoundsException(i);
	}
}
