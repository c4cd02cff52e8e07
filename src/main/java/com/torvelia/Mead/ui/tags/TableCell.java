package com.torvelia.Mead.ui.tags;

import com.torvelia.Mead.ui.util.PropDisplay;
import com.torvelia.Mead.ui.util.PropDisplayFactory;
import com.torvelia.mcafee.common.db.DatabaseObject;
import com.torvelia.mcafee.common.servlet.util.UserUtil;
import com.torvelia.mcafee.common.util.StringUtil;

import java.util.Arrays;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.log4j.Logger;

/**
 * This tag creates a <head></head> and <body></body> for a single
 * cell in a list of records from a database.  It uses the currentDbo
 * from the enclosing TableRow tag, and the m_pd database property
 * display object for the same reason.
 *
 * It also iterates through the list of columns.
 */
public class TableCell extends TagSupport
{
	/**
	 * Logger for this object.
	 */
	private static final Logger m_log = Logger.getLogger( TableCell.class );

	/**
	 * Utility for parsing this string.
	 */
	private void parseCols()
	{
		// For example, "3:0:7" gives columns [3, 0, 7], shown in that order. An empty or
		// non-numeric piece throws NumberFormatException, which doStartTag turns into a
		// JspException.
		String s[] = m_colsString.split(":");
		Integer a[] = new Integer[s.length];
		for( int i = 0; i < a.length; i++ )
		{
			a[ i ] = new Integer( s[ i ] );
		}

		m_cols = new Vector();

		m_cols.addAll( Arrays.asList( a ) );
	}

	/**
	 * The string specifying which columns map to which table columns.
	 * Format is num:num:num .... Currently delimits with ':'
	 */
	private String m_colsString;

	/**
	 * Number of traversals through tag body
	 */
	private int m_index;

	/**
	 * Property of type Vector for display properties to use
	 */
	private Vector m_cols;

	/**
	 * Property of type PropDisplay to search for headers
	 */
	private PropDisplay m_pd;

	/**
	 * Property of type Class to use as the PropDisplay
	 */
	private Class m_pdClass;

	/**
	 * Property of type String HTML markup to use as the style for the first column.
	 */
	private String m_firstStyle = "";

	/**
	 * Property of type String HTML markup to use as the style for the inbetween columns.
	 */
	private String m_midStyle = "";

	/**
	 * Property of type String HTML markup to use as the style for the last column.
	 */
	private String m_lastStyle = "";

	/**
	 * Language to use.
	 */
	private String m_lang = null;

	public int doStartTag() throws JspException
	{
		 m_log.debug( "Starting <dbcoliter> tag" );
         
        // Get the language to display with.
        m_lang = UserUtil.getLanguageForUser( (HttpServletRequest) (pageContext.getRequest()) );
        m_log.debug( "This tag will display with language: " + m_lang );
        
		m_index = 0;
		DatabaseObject dbo = null;

		// Only a direct TableRow parent supplies the record. With any other parent, or none, dbo
		// stays null and only headers are filled.
		Tag t = getParent();

		if ( t != null )
		{
			if ( t instanceof TableRow )
			{
				m_log.debug( "Found the parent tag, it is a tablerow..." );
				dbo =( ( TableRow )t ).getCurrentDbo();
			}
			else
			{
				m_log.debug( "Found the parent tag,it isn't a talberow..." );
			}
		}
		else
		{
			m_log.debug( "Didn't find the parent tag." );
		}

		if( dbo == null )
		{
			m_log.debug( "Database object was NULL." );
		}
		else
		{
			m_log.debug( "Found a database object of type: " + dbo.getClass().getName() );
		}

		/*
		 * Fill in currentPd from thaet PropDisplay list
		 */
		try
		{
			// Instantiate the right PropDisplay with null m_dbo so we can
			// get the db class from it.
			PropDisplay pd = ( PropDisplay ) m_pdClass.getConstructor( String.class ).newInstance( new Object[]
					{
						m_lang
					}
					);

			// The propdisplayclass must have a constructor taking the language String. This
			// instance is used only for getDBClass.
			m_log.debug( "Created a prop display object with DB type: " + pd.getDBClass() );

			/**
			* If we have dbo and it is the right type (e.g. SubscribeGroup),
			* create the names filled in PropDisplay object.
			*/
			if ( dbo != null && dbo.getClass() == pd.getDBClass() )
			{
				// The classes must be equal. A subclass of the expected record type takes the
				// branch without a record.
				m_log.debug( "Found the right database tag type, creating propdisplay with database." );
				m_pd = PropDisplayFactory.createPropDisplay( pd.getDBClass(), dbo, m_lang );
			}
			else
			{
				m_log.debug( "Found the wrong database tag type, creating propdisplay without database." );
				m_pd = PropDisplayFactory.createPropDisplay( pd.getDBClass(), null, m_lang );
			}

			// Pooled tags may get new cols between uses, so they are parsed on every start, before
			// setProperty reads m_cols.
			parseCols();

			/*
			 * Set the name of the column
			 */
			setProperty();
		}
		catch ( Exception cfe )
		{
			m_log.error( "", cfe );
			throw new JspException( cfe );
		}


		// split always yields at least one piece, so the body runs at least once, for the first
		// column.
		return EVAL_BODY_INCLUDE;
	}

	public int doAfterBody() throws JspException
	{
		int retVal = SKIP_BODY;
		try
		{
			m_log.debug( "In doAfterBody() of <dbcoliter> tag." );
			m_index++;

			/*
			 * Do it while there are more columns
			 */
			if ( m_index < m_cols.size() )
			{
				m_log.debug( "More columns to do..." );
				retVal = EVAL_BODY_AGAIN;
				setProperty();
			}
			else
			{
				m_log.debug( "No more columns to do." );
			}

			m_log.debug( "Done with doAfterBody() of <dbcoliter> tag." );
		}
		catch ( Exception e )
		{
			// Errors here are logged and rethrown, as in doStartTag.
			m_log.error( "", e );
			throw new JspException( e );
		}

		return retVal;
	}

	public int doEndTag() throws JspException
	{
		m_log.debug( "Done with <dbcoliter> tag." );
		return EVAL_PAGE;
	}

	private void setProperty() throws JspException
	{
		String property = "";
		String header = "";
		String style = "";

		// Determine which style to use based on the index.
		if ( m_index == 0 )
		{
			// With three columns the styles are first, mid, last. With a single column, index 0
			// gets the first style, never the last.
			style = m_firstStyle;
		}
		else if ( m_index == m_cols.size() - 1 )
		{
			style = m_lastStyle;
		}
		else
		{
			style = m_midStyle;
		}

		m_log.debug( "Index: " + m_index + " Numcols: " + m_cols.size() );
		if ( m_index < m_cols.size() )
		{
			try
			{
				Integer col = ( Integer ) m_cols.get( m_index );
				m_log.debug( "Getting property: " + col );
				Object headerObj = m_pd.getTruncatedHeader( col );

				m_log.debug( "Header: " + headerObj );

				if ( headerObj != null )
				{
					header = headerObj.toString();
				}
				else
				{
					header = StringUtil.safeHtml(null);
				}

				// Without a record only the header is filled, and property stays an empty string.
				if ( m_pd.getDbo() != null )
				{
					Object propObj = m_pd.getTruncatedProperty( ( ( Integer )m_cols.get( m_index ) ).intValue() );

					m_log.debug( "Property: " + propObj );

					if ( propObj != null )
					{
						property = propObj.toString();
					}
					else
					{
						property = null;
					}
				}
				else
				{
					m_log.debug( "The propDisplay's dbo is null." );
				}
			}
			catch ( Exception e )
			{
				m_log.error( "Failed to get property and header.", e );
				throw new JspException( e );
			}
			finally
			{
				// Attributes are set even when the lookup throws, so the body sees whatever values
				// were reached before the exception propagates.
				m_log.debug( "Setting page attributes." );
				pageContext.setAttribute( "header", header, PageContext.REQUEST_SCOPE );
				pageContext.setAttribute( "property", property, PageContext.REQUEST_SCOPE );
				pageContext.setAttribute( "columnid", m_cols.get( m_index ), PageContext.REQUEST_SCOPE );
				pageContext.setAttribute( "style", style, PageContext.REQUEST_SCOPE );
				m_log.debug( "Done setting page attributes." );
			}
		}
	}

	public void setCols( String c )
	{
		m_colsString = c;
	}

	public String getCols()
	{
		return m_colsString;
	}

	public void setpropdisplayclass( String className ) throws ClassNotFoundException
	{
		try
		{
			m_pdClass = Class.forName( className );
		}
		catch ( ClassNotFoundException cfe )
		{
			m_log.error( "", cfe );
			throw cfe;
		}
	}

	public String getpropdisplayclass()
	{
		return m_pdClass.getName();
	}

	/**
	 * @param firstStyle The firstStyle to set.
	 */
	public void setfirststyle( String firstStyle )
	{
		this.m_firstStyle = firstStyle;
	}

	/**
	 * @return Returns the firststyle.
	 */
	public String getfirststyle()
	{
		return m_firstStyle;
	}
	/**
	 * @param midstyle The midstyle to set.
	 */
	public void setmidstyle( String midstyle )
	{
		this.m_midStyle = midstyle;
	}

	/**
	 * @return Returns the midstyle.
	 */
	public String getmidstyle()
	{
		return m_midStyle;
	}
	/**
	 * @param laststyle The laststyle to set.
	 */
	public void setlaststyle( String laststyle )
	{
		this.m_lastStyle = laststyle;
	}

	/**
	 * @return Returns the laststyle.
	 */
	public String getlaststyle()
	{
		return m_lastStyle;
	}
}
