package com.torvelia.mcafee.common.condition;

import org.apache.log4j.Logger;

/**
 * Reads the text form of a condition expression, e.g. ( and ( contains prop "text" ) ( eq prop 5 ) ):
 * a list is an operator followed by its children, a quoted token is a string, a number is a long,
 * true and false are bools, and any other bare token is a property name.
 */
public class SexpSerializer
{
	private static final Logger m_log = Logger.getLogger(SexpSerializer.class);

	private String m_text;
	private int m_pos = 0;

	private SexpSerializer(String text)
	{
		m_text = text;
	}

	/**
	 * Parses the first expression of str.
	 *
	 * @throws SerializationException if str holds no well-formed expression
	 */
	public static Sexp read(String str) throws SerializationException
	{
		m_log.debug("Reading sexp: " + str);
		return new SexpSerializer(str).readSexp();
	}

	private Sexp readSexp() throws SerializationException
	{
		skipSpace();
		if (m_pos >= m_text.length())
		{
			throw new SerializationException("Unexpected end of expression: " + m_text);
		}

		char c = m_text.charAt(m_pos);
		if (c == '(')
		{
			m_pos++;
			skipSpace();
			String op = readToken();
			if (op.length() == 0)
			{
				throw new SerializationException("Missing operator at " + m_pos + ": " + m_text);
			}

			SexpList list;
			if (op.equals("ipInRange"))
			{
				list = new SexpIpInRange();
			}
			else if (op.equals("ipNotInRange"))
			{
				list = new SexpIpNotInRange();
			}
			else
			{
				list = new SexpList(op);
			}

			for (skipSpace(); m_pos >= m_text.length() || m_text.charAt(m_pos) != ')'; skipSpace())
			{
				list.addChild(readSexp());
			}
			m_pos++;
			return list;
		}

		if (c == ')')
		{
			throw new SerializationException("Unexpected ) at " + m_pos + ": " + m_text);
		}

		if (c == '"')
		{
			int start = ++m_pos;
			for (; m_pos < m_text.length() && m_text.charAt(m_pos) != '"'; m_pos++)
			{
				if (m_text.charAt(m_pos) == '\\')
				{
					m_pos++;
				}
			}
			if (m_pos >= m_text.length())
			{
				throw new SerializationException("Unterminated string: " + m_text);
			}
			return new SexpString(m_text.substring(start, m_pos++));
		}

		String token = readToken();
		if (token.matches("-?[0-9]+"))
		{
			try
			{
				return new SexpLong(Long.parseLong(token));
			}
			catch (NumberFormatException e)
			{
				throw new SerializationException("Number out of range: " + token);
			}
		}
		if (token.equals("true") || token.equals("false"))
		{
			return new SexpBool(token.equals("true"));
		}
		return new SexpProp(token);
	}

	/** Reads a bare token, ending at white space, a parenthesis or a quote. */
	private String readToken()
	{
		int start = m_pos;
		while (m_pos < m_text.length() && !Character.isWhitespace(m_text.charAt(m_pos))
			&& "()\"".indexOf(m_text.charAt(m_pos)) < 0)
		{
			m_pos++;
		}
		return m_text.substring(start, m_pos);
	}

	private void skipSpace()
	{
		while (m_pos < m_text.length() && Character.isWhitespace(m_text.charAt(m_pos)))
		{
			m_pos++;
		}
	}
}
