package com.torvelia.mcafee.common.condition;

/**
 * A truth value, written as true or false.
 */
public class SexpBool extends Sexp
{
	private boolean m_value;

	public SexpBool(boolean value)
	{
		m_value = value;
	}

	public String type()
	{
		return "bool";
	}

	public void write(StringBuffer sb)
	{
		sb.append(m_value);
	}
}
