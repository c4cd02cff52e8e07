package com.torvelia.mcafee.common.ui.tables;

import java.util.Iterator;
import java.util.Vector;

/**
 * One row of an HtmlTable.
 */
public class HtmlTableRow
{
	private Vector m_cells;

	public HtmlTableRow()
	{
		m_cells = new Vector();
	}

	/**
	 * A row with room for the given number of cells.
	 */
	public HtmlTableRow(int cells)
	{
		m_cells = new Vector(cells);
	}

	/**
	 * Adds a cell holding the given HTML.
	 */
	public HtmlTableCell addCell(String text)
	{
		HtmlTableCell cell = new HtmlTableCell(text);
		m_cells.add(cell);
		return cell;
	}

	/**
	 * The number of columns the row spans.
	 */
	int getColumnCount()
	{
		int count = 0;
		for (Iterator i = m_cells.iterator(); i.hasNext();)
		{
			count += ((HtmlTableCell) i.next()).getColspan();
		}
		return count;
	}

	/**
	 * The tag of this row's cells.
	 */
	String getCellTag()
	{
		return "td";
	}

	/**
	 * Appends the row, starting with the given cell markup (the checkbox cell) if not null.
	 */
	void appendHtml(StringBuffer b, String firstCell)
	{
		b.append("<tr>\n");
		if (firstCell != null)
		{
			b.append(firstCell);
		}
		for (Iterator i = m_cells.iterator(); i.hasNext();)
		{
			((HtmlTableCell) i.next()).appendHtml(b, getCellTag());
		}
		b.append("</tr>\n");
	}
}
