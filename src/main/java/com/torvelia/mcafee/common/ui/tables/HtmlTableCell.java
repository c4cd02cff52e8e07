package com.torvelia.mcafee.common.ui.tables;

/**
 * One cell of an HtmlTable; its text is HTML already.
 */
public class HtmlTableCell
{
	private String m_text;
	private String m_onClick = null;
	private String m_style = null;
	private String m_align = null;
	private int m_colspan = 1;

	public HtmlTableCell(String text)
	{
		m_text = text;
	}

	/**
	 * Sets the script run when the cell is clicked.
	 */
	public void setOnClick(String onClick)
	{
		m_onClick = onClick;
	}

	public void setStyle(String style)
	{
		m_style = style;
	}

	public void setAlign(String align)
	{
		m_align = align;
	}

	public void setColspan(int colspan)
	{
		m_colspan = colspan;
	}

	int getColspan()
	{
		return m_colspan;
	}

	/**
	 * Appends the cell as a tag named tag ("td" or "th").
	 */
	void appendHtml(StringBuffer b, String tag)
	{
		b.append('<').append(tag);
		appendAttribute(b, "onclick", m_onClick);
		appendAttribute(b, "style", m_style);
		appendAttribute(b, "align", m_align);
		if (m_colspan != 1)
		{
			appendAttribute(b, "colspan", Integer.toString(m_colspan));
		}
		b.append('>').append(m_text).append("</").append(tag).append(">\n");
	}

	private static void appendAttribute(StringBuffer b, String name, String value)
	{
		if (value != null)
		{
			b.append(' ').append(name).append("='").append(value).append('\'');
		}
	}
}
