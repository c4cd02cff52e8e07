package com.torvelia.Mead.ui.tags;

import com.torvelia.Mead.ui.util.PageState;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.log4j.Logger;

/**
 * You must use <up> </up>
 *          <down> </down>
 * tags inside the sortmarkup tag to define what the up
 * and down icons look like.
 */
public class SortMarkup extends BodyTagSupport
{
	private static final Logger m_log = Logger.getLogger(SortMarkup.class);

	/**
	 * HTML markup for up icon.  Can be an image or text.
	 */
	private String m_upMarkup = "blah";

	/**
	 * HTML markup for down icon.  Can be an image or text.
	 */
	private String m_downMarkup = "blah";

	/**
	 * Page state object.
	 */
	private PageState m_pageState = null;

	/**
	 * The column that this tag is in.
	 */
	private Integer m_column = null;

	/**
	 * Finds the position of a markup tag in the body.
	 *
	 * @param tag the tag to look for
	 * @param body the body to search
	 * @return the index of the tag in the body
	 * @throws JspException if the tag is not found
	 */
	private int findTag(String tag, String body)  throws JspException
	{
		int idx = body.indexOf(tag);
		if (idx == -1)
		{
			throw new JspException("No " + tag + " markup could be found in the sort tag.");
		}

		return idx;
	}

	/**
	 * Reads the up and down markup out of the tag body.
	 *
	 * @return SKIP_BODY
	 * @throws JspException if the up or down markup is missing
	 */
	public int doAfterBody() throws JspException
	{
		String body = bodyContent.getString();

		// 4 is the length of "<up>", so the markup is the text between the first opening and
		// closing tag. A missing tag makes findTag throw a JspException.
		m_upMarkup = body.substring(findTag("<up>", body) + 4, findTag("</up>", body));
		m_log.debug("Up markup: " + m_upMarkup);

		// 6 is the length of "<down>". Only the first pair of down tags is used.
		m_downMarkup = body.substring(findTag("<down>", body) + 6, findTag("</down>", body));
		m_log.debug("Down markup: " + m_downMarkup);

		return SKIP_BODY;
	}

	/**
	 * Writes the up or down markup if this column is the sort column.
	 *
	 * @return EVAL_PAGE
	 * @throws JspException
	 */
	public int doEndTag() throws JspException
	{
		// Write out the column markup.
		try
		{
			// Nothing is written unless a column was set and it matches the sort column. Whenever
			// column is set, pagestate must be set too.
			if (m_column != null && m_pageState.getSortColumn() == m_column.intValue())
			{
				// Direction 1 writes the up markup. Any other value writes the down markup.
				if (m_pageState.getSortDirection() == 1)
				{
					getPreviousOut().write(m_upMarkup);
				}
				else
				{
					getPreviousOut().write(m_downMarkup);
				}
			}
		}
		catch (IOException ioe)
		{
			// A write failure is only logged, so the rest of the page still renders.
			m_log.error("Failed to write body of sortmarkup tag.", ioe);
		}

		return EVAL_PAGE;
	}

	/**
	 * Property of type PageState
	 * @return the pagestate
	 */
	public PageState getPagestate()
	{
		return m_pageState;
	}

	/**
	 * Property of type PageState
	 * @param ps a pagestate
	 */
	public void setPagestate( PageState ps )
	{
		m_pageState = ps;
		m_log.debug( "Setting page state." );
		// This reads from ps, so pagestate must not be set to null.
		m_log.debug( "Current sort col: " + m_pageState.getSortColumn() + " Current sort direction: " + m_pageState.getSortDirection() );
	}

	/**
	 * Property of type Integer for the column that this tag belongs to
	 * @return the column number
	 */
	public Integer getColumn()
	{
		return m_column;
	}

	/**
	 * Property of type Integer for the column that this tag belongs to
	 * @param c the column number
	 */
	public void setColumn( Integer c )
	{
		m_column = c;
	}
}
