package com.torvelia.mcafee.common.ui.tables;

/**
 * The header row of an HtmlTable.
 */
public class HtmlTableHeader extends HtmlTableRow
{
	String getCellTag()
	{
		return "th";
	}
}
