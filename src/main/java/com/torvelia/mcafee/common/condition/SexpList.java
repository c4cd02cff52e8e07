/*
 * Holds an operator's operands in order and writes the node, and recursively every child, as text
 * that SexpSerializer can read back.
 */
package com.torvelia.mcafee.common.condition;

import java.util.Vector;

/**
 * An operator with its operands, written as ( op child ... ).
 */
public class SexpList extends Sexp
{
	private String m_type;
	private Vector m_children = new Vector();

	public SexpList(String type)
	{
		m_type = type.intern();
	}

	public String type()
	{
		return m_type;
	}

	public int numChildren()
	{
		return m_children.size();
	}

	public Sexp childAt(int i)
	{
		return (Sexp) m_children.elementAt(i);
	}

	public void addChild(Sexp child)
	{
		m_children.addElement(child);
	}

	public void addFirstChild(Sexp child)
	{
		m_children.insertElementAt(child, 0);
	}

	public void write(StringBuffer sb)
	{
		sb.append("( ").append(m_type);
		for (int i = 0; i < m_children.size(); i++)
		{
			sb.append(" ");
			childAt(i).write(sb);
		}
		// An operator with no children writes "( op )"; with children prop a and long 5 it writes
		// "( op a 5 )".
		sb.append(" )");
	}
}
