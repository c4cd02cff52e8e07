package com.torvelia.mcafee.common.ui.tables;

import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Builds an HTML table from a header row and body rows whose cells hold HTML.
 */
public class HtmlTable
{
	private static final Logger m_log = Logger.getLogger(HtmlTable.class);

	private HtmlTableHeader m_header = new HtmlTableHeader();
	private Vector m_rows = new Vector();
	private String m_id = null;
	private boolean m_hasCheckbox = false;

	public HtmlTableHeader getHeader()
	{
		return m_header;
	}

	public HtmlTableRow addRow()
	{
		return addRow(new HtmlTableRow());
	}

	/**
	 * Adds a row with room for the given number of cells.
	 */
	public HtmlTableRow addRow(int cells)
	{
		return addRow(new HtmlTableRow(cells));
	}

	private HtmlTableRow addRow(HtmlTableRow row)
	{
		m_rows.add(row);
		return row;
	}

	/**
	 * Sets the id of the table element.
	 */
	public void setId(String id)
	{
		m_id = id;
	}

	/**
	 * Whether each row starts with a checkbox named after the table id and the row number.
	 */
	public void setHasCheckbox(boolean hasCheckbox)
	{
		m_hasCheckbox = hasCheckbox;
	}

	/**
	 * Returns the table's HTML; every row must span as many columns as the header.
	 *
	 * @param lang the user's language; the table adds no text of its own
	 */
	public String getHtml(String lang) throws InvalidTableException
	{
		int columns = m_header.getColumnCount();
		m_log.debug("Building table " + m_id + " of " + m_rows.size() + " rows and " + columns + " columns.");
		StringBuffer b = new StringBuffer("<table");
		if (m_id != null)
		{
			b.append(" id='").append(m_id).append('\'');
		}
		b.append(">\n");
		m_header.appendHtml(b, m_hasCheckbox ? "<th></th>\n" : null);
		for (int i = 0; i < m_rows.size(); i++)
		{
			HtmlTableRow row = (HtmlTableRow) m_rows.get(i);
			if (row.getColumnCount() != columns)
			{
				throw new InvalidTableException("Row " + i + " of table " + m_id + " has "
					+ row.getColumnCount() + " columns, the header " + columns + ".");
			}
			row.appendHtml(b, m_hasCheckbox ? "<td><input type='checkbox' name='" + m_id + "_" + i + "'></td>\n" : null);
		}
		return b.append("</table>\n").toString();
	}
}
