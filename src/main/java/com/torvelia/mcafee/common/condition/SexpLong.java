package com.torvelia.mcafee.common.condition;

/**
 * A whole number, written as its digits.
 */
public class SexpLong extends Sexp
{
	private long m_value;

	public SexpLong(long value)
	{
		m_value = value;
	}

	public long getValue()
	{
		return m_value;
	}

	public String type()
	{
		return "long";
	}

	public void write(StringBuffer sb)
	{
		sb.append(m_value);
	}
}
