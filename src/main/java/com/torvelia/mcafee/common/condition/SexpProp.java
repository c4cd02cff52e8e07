/*
 * Leaf for any bare token that is neither a number nor true or false; it writes the name unchanged
 * and unquoted.
 */
package com.torvelia.mcafee.common.condition;

/**
 * A property (column) name, written bare.
 */
public class SexpProp extends Sexp
{
	private String m_propName;

	public SexpProp(String propName)
	{
		m_propName = propName;
	}

	public String getPropName()
	{
		return m_propName;
	}

	public String type()
	{
		return "prop";
	}

	public void write(StringBuffer sb)
	{
		sb.append(m_propName);
	}
}
