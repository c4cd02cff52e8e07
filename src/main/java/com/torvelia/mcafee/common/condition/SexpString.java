package com.torvelia.mcafee.common.condition;

/**
 * A string, written in double quotes. It holds the text as written between the quotes, where a
 * backslash escapes the character after it (callers escape backslashes, quotes and parentheses
 * before constructing one); getValue gives the text with the escapes removed.
 */
public class SexpString extends Sexp
{
	private String m_text;

	public SexpString(String text)
	{
		m_text = text;
	}

	public String getValue()
	{
		StringBuffer sb = new StringBuffer(m_text.length());
		for (int i = 0; i < m_text.length(); i++)
		{
			char c = m_text.charAt(i);
			if (c == '\\' && i + 1 < m_text.length())
			{
				c = m_text.charAt(++i);
			}
			sb.append(c);
		}
		return sb.toString();
	}

	public String type()
	{
		return "string";
	}

	public void write(StringBuffer sb)
	{
		sb.append('"').append(m_text).append('"');
	}
}
