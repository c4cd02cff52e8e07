package com.torvelia.Mead.ui.tags;

import com.torvelia.Mead.RuleEngine.Rules.NotificationTarget.NotificationTargetFactory;
import com.torvelia.Mead.db.AlertFamily;
import com.torvelia.Mead.db.AlertUserRule;
import com.torvelia.Mead.db.EventCategory;
import com.torvelia.Mead.db.NotificationLog;
import com.torvelia.Mead.ui.util.PageState;
import com.torvelia.Mead.util.Resource;
import com.torvelia.mcafee.common.db.DatabaseUtil;
import com.torvelia.mcafee.common.servlet.util.UserUtil;
import com.torvelia.mcafee.common.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.Collator;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.log4j.Logger;

/**
 * A tag to iterate over the summary rows.
 */
public class SummaryIterator extends TagSupport
{
	/**
	 * Name of summary tag.
	 */
	public static final String SUMMARY_ATTRIBUTE = "summary";

	/**
	 * Summary by product tag.
	 */
	public static final int SUMMARY_GROUP_BY_PRODUCT = 0;

	/**
	 * Summary by category tag.
	 */
	public static final int SUMMARY_GROUP_BY_CATEGORY = 1;

	/**
	 * Summary by priority tag.
	 */
	public static final int SUMMARY_GROUP_BY_PRIORITY = 2;

	/**
	 * Summary by rule tag.
	 */
	public static final int SUMMARY_GROUP_BY_RULE = 3;

	/**
	 * For debugging
	 */
	private static final Logger m_log = Logger.getLogger( SummaryIterator.class );

	/**
	 * The database connection to use.
	 */
	private Connection m_con;

	/**
	 * Rows of summary data.
	 */
	private SummaryRow[] m_rows;

	/**
	 * Page state.
	 */
	private String m_pageState;

	/**
	 * Index of current row.
	 */
	private int m_index;

	/**
	 * Language to use.
	 */
	private String m_lang = null;

	/**
	 * Constructor class for Summary Iterator class
	 */
	public SummaryIterator()
	{
		m_log.debug( "Creating a new summary iterator." );
	}

	/**
	 * One group-by entry: the label shown on the page, the SQL comparison ("like" or "="), and the
	 * value compared against.
	 */
	private class Item
	{
		String label = null;
		String value = null;
		String comparritor = null;

		Item( String label, String comp, String value )
		{
			this.label = new String( label );
			this.comparritor = comp;
			this.value = value;

		}
	}

	/**
	 * Exposes the current summary row to the page.
	 *
	 * @throws JspException
	 */
	private void execute() throws JspException
	{
		try
		{
			m_log.debug( "Setting up next summary row." );
			setNextSummaryRow();
		}
		catch ( Exception e )
		{
			m_log.error( Resource.getString( "summaryiterator_setnextsummaryrow_failed" ), e );
			throw new JspException( e );
		}
	}

	/**
	 * Builds the summary rows for the selected group-by and shows the first one.
	 *
	 * @return EVAL_BODY_INCLUDE if there are rows, otherwise SKIP_BODY
	 * @throws JspException
	 */
	public int doStartTag() throws JspException
	{
		m_log.debug( "in doStartTag()" );

		// Get the language to display with.
		m_lang = UserUtil.getLanguageForUser( ( HttpServletRequest )( pageContext.getRequest() ) );
		m_log.debug( "This tag will display with language: " + m_lang );

		// The container may reuse tag instances, so the row index starts again at 0 on every use.
		m_index = 0;
		assert m_con != null;
		// The connection is closed in the finally block whether or not building succeeds. A fresh
		// connection must be set before each use of the tag.
		try
		{
			// Create a mapping from the group-by name, to the sexp crap
			String dbTable = "NotificationLog"; // table name
			AlertFamily[] afs; // AlertFamily to group-by
			EventCategory[] categs; // Event categories to group-by
			int count = 0;
			long timeFilter = 0;
			int siteFilter = 0;
			long id = 0;
			String colName = null; // What column we are currently grouping by.
			String groupByName = null;
			Map groupByMap = null;
			// Keys sort with a collator for the user's language, so rows appear in that language's
			// alphabetical order. A duplicate key replaces the earlier entry.
			Collator collator = Collator.getInstance( new Locale( m_lang ) );
			groupByMap = new TreeMap( collator );
			AlertUserRule aur;
			// The session attribute named by pagestate must exist and be a PageState.
			PageState ps = ( PageState )pageContext.getAttribute( m_pageState, PageContext.SESSION_SCOPE );

			timeFilter = ps.getTimeFilter();
			siteFilter = ps.getSiteFilter();
			int groupBy = ps.getGroupBy();

			// Get all of the needed generic data.
			m_log.debug( "Got the basics, figuring out the group-by" );
			if ( groupBy == SUMMARY_GROUP_BY_PRODUCT )
			{
				colName = NotificationLog.PROPERTY_NAMES[13];
				m_log.debug( "Selecting all AlertFamily from DB" );

				afs = AlertFamily.getAll( m_con );
				for ( int j = 0; j < afs.length; j++ )
				{
					groupByName = afs[j].getName();
					m_log.debug( "Setting up groupByMap with key: " + groupByName );
					// Products match with "like", so a row counts if its column contains the
					// family name anywhere.
					groupByMap.put( groupByName, new Item( Resource.getDataString( groupByName, m_lang ), "like", groupByName ) );
				}
			}

			else if ( groupBy == SUMMARY_GROUP_BY_CATEGORY )
			{
				colName = NotificationLog.PROPERTY_NAMES[14]; // category
				m_log.debug( "Selecting all EventCategory from DB" );

				categs = EventCategory.getAll( m_con );
				for ( int j = 0; j < categs.length; j++ )
				{
					groupByName = categs[j].getName();
					m_log.debug( "Setting up groupByMap with key: " + groupByName );
					groupByMap.put( groupByName, new Item( Resource.getDataString( groupByName, m_lang ), "like", groupByName ) );
				}
			}

			else if ( groupBy == SUMMARY_GROUP_BY_RULE )
			{
				colName = NotificationLog.PROPERTY_NAMES[8]; // user rule
				m_log.debug( "Selecting all AlertUserRule from DB" );

				Vector userRules = AlertUserRule.getAllUserRules( m_con, AlertUserRule.class, new NotificationTargetFactory( m_con ) );

				for ( int j = 0, vSize = userRules.size(); j < vSize; j++ )
				{
					aur = ( AlertUserRule )userRules.elementAt( j );
					groupByName = aur.getRuleName();
					id = aur.getId();
					m_log.debug( "Setting up groupByMap with key: " + groupByName );
					// Rules are matched by id with "=" but keyed by name, so rules that share a
					// name collapse into one row.
					groupByMap.put( groupByName, new Item( groupByName, "=", Long.toString( id ) ) );
				}
			}

			else if ( groupBy == SUMMARY_GROUP_BY_PRIORITY )
			{
				colName = NotificationLog.PROPERTY_NAMES[7]; // priority
				m_log.debug( "Creating list of all Priority values" );
				// The keys "0", "1" and "2" only fix the display order. They map to priority
				// values 2, 1 and 0, so the row for priority 2 comes first.
				groupByMap.put( "0", new Item( Resource.getString( "common_priority_2", m_lang ), "=", Integer.toString( 2 ) ) );
				groupByMap.put( "1", new Item( Resource.getString( "common_priority_1", m_lang ), "=", Integer.toString( 1 ) ) );
				groupByMap.put( "2", new Item( Resource.getString( "common_priority_0", m_lang ), "=", Integer.toString( 0 ) ) );
			}
			else // Who are ya trying to kid?
			{
				m_log.error( Resource.getString( "summaryiterator_unexpected_group_by_value" ) );
				// Any group-by value outside 0 to 3 ends the tag with a JspException.
				throw new JspException( Resource.getString( "summaryiterator_unexpected_group_by_value", m_lang ) );
			}

			fillRows( dbTable, ( int ) timeFilter, siteFilter, groupByMap, colName );
		}
		catch( Exception e )
		{
			m_log.error( Resource.getString( "tablerow_dbquery_failed" ), e );
			throw new JspException( e );
		}
		finally
		{
			// Let go of the connection!
			DatabaseUtil.close( m_con );
		}

		// If there is a row for the tag body, do it.
		if ( m_rows != null && m_rows.length > 0 )
		{
			// Row 0 is exposed before the first body evaluation, and doAfterBody advances from
			// there.
			execute();
			return EVAL_BODY_INCLUDE;
		}
		else
		{
			return SKIP_BODY;
		}
	}

	/**
	 * Fills one summary row per group-by entry with its event count and sexp clause.
	 *
	 * @param dbTable table to count rows in
	 * @param timeFilter age limit in milliseconds, 0 for none
	 * @param siteFilter site id to filter on, 0 for none
	 * @param groupByMap group-by entries
	 * @param colName column to group by
	 * @throws SQLException
	 */
	protected void fillRows( String dbTable, int timeFilter, int siteFilter, Map groupByMap, String colName ) throws SQLException
	{
		// A null or empty map leaves m_rows null, and doStartTag then skips the body.
		if ( groupByMap != null && groupByMap.size() > 0 )
		{
			int i = 0;
			int numElements = groupByMap.size();
			Iterator iter = groupByMap.keySet().iterator();
			// Rows are allocated up front so that row i can be filled in the map's key order.
			m_rows = new SummaryRow[ numElements ];
			for ( int j = 0; j < numElements; j++ )
			{
				m_rows[j] = new SummaryRow();
			}

			Item tempItem;
			String whereClause = "";
			String groupMySql = "";
			String operator = "";
			String tempString = null;
			String likeParam = null;
			Stack sexpTerm = new Stack();
			String groupSexp = "";
			while( iter.hasNext() )
			{
				sexpTerm.clear();
				tempString = ( String )iter.next();
				tempItem = ( Item )groupByMap.get( tempString );
				m_rows[i].setItem( tempItem.label );

				// Include mysql stuff
				whereClause = new StringBuffer().append( "where " )
								.append( colName )
								.append( " " ).append( tempItem.comparritor )
								.toString(); // where foo =

				// The like value is bound as a parameter, wrapped in % for a substring match. For
				// example, "Foo" gives "where col like ?" bound to "%Foo%".
				if ( tempItem.comparritor.equals( "like" ) )
				{
					groupMySql = " ?";
					likeParam = "%" + tempItem.value + "%";
					operator = "contains";
				}
				else
				{
					// With "=", the value goes straight into the SQL text. In the callers shown it
					// is always a number taken from a rule id or a priority.
					groupMySql = " " + tempItem.value;
					likeParam = null;
					operator = "eq";
				}

				whereClause = whereClause + groupMySql;

				// For example: ( eq col "2" ) or ( contains col "Foo" ).
				sexpTerm.add( new String( " ( " + operator + " " + colName + " \"" + tempItem.value + "\" ) " ) ); // Add the sexp term from the grouping by piece.

				// This keeps rows whose time column is null or newer than now minus timeFilter
				// milliseconds. With 3600000, that is the last hour.
				if ( timeFilter != 0 ) // It is 0 if we want all alerts and no 'new events ' button.
				{
					groupMySql = "" + new Timestamp( System.currentTimeMillis() - timeFilter );
					whereClause += " and (" + NotificationLog.PROPERTY_NAMES[6] + " is null or " +
						NotificationLog.PROPERTY_NAMES[6] + " > '" + groupMySql + "')";
				}

				if ( siteFilter != 0 )
				{
					whereClause += " and " + NotificationLog.PROPERTY_NAMES[10] + "=" + siteFilter;

					// add sexp
					sexpTerm.add( new String( "( eq " + NotificationLog.PROPERTY_NAMES[10] + " " + siteFilter + " ) " ) );
				}

				// Create the sexp clause
				groupSexp = "( and " + sexpTerm.pop() + " ";
				// The stack pops the newest term first, so the site term, if present, comes before
				// the group term. For example: ( and ( eq site 5 ) ( eq col "2" ) ).
				while ( sexpTerm.size() > 0 )
				{
					groupSexp += " " + sexpTerm.pop();
				}
				groupSexp += " ) ";

				// Count the rows and set num events and sexp clause
				m_log.debug( "For index: " + i + ", querying DB table " + dbTable + " with whereClause: " + whereClause );
				m_log.debug( "SExp clause is: " + groupSexp );
				// likeParam is null for "=" comparisons, so countRows binds nothing.
				m_rows[i].setCount( countRows( dbTable, whereClause, likeParam ) );
				m_rows[i].setGroupSexp( groupSexp );

				// Next row.
				i++;
			}

		}
		else
		{
			m_log.debug( "Nothing to group by." );
			m_rows = null;
		}
	}

	/**
	 * Counts the rows of a table matching a where clause with at most one bound parameter.
	 */
	private long countRows( String dbTable, String whereClause, String param ) throws SQLException
	{
		PreparedStatement stmt = m_con.prepareStatement( "select count(*) from " + dbTable + " " + whereClause );
		try
		{
			if ( param != null )
			{
				stmt.setString( 1, param );
			}
			ResultSet rs = stmt.executeQuery();
			try
			{
				// count(*) returns a single row. 0 covers a result with no row.
				return rs.next() ? rs.getLong( 1 ) : 0;
			}
			finally
			{
				rs.close();
			}
		}
		finally
		{
			stmt.close();
		}
	}

	/**
	 * Moves on to the next summary row, if there is one.
	 *
	 * @return EVAL_BODY_AGAIN while there are rows left, otherwise SKIP_BODY
	 * @throws JspException
	 */
	public int doAfterBody() throws JspException
	{
		// The index advances first. Once it passes the last row, the body is not repeated.
		m_index++;
		int returnVal = SKIP_BODY;

		// Do it while there are more columns
		if ( m_index < m_rows.length )
		{
			returnVal = EVAL_BODY_AGAIN;
			execute();
		}

		return returnVal;
	}

	/**
	 * @return EVAL_PAGE
	 * @throws JspException
	 */
	public int doEndTag() throws JspException
	{
		return EVAL_PAGE;
	}

	/**
	 * Sets the name, count and sexp of the current row as request attributes.
	 *
	 * @throws Exception
	 */
	private void setNextSummaryRow() throws Exception
	{
		SummaryRow summaryRow = null;
		if ( m_index < m_rows.length )
		{
			summaryRow = m_rows[m_index];
		}

		m_log.debug( "Setting the name: " + summaryRow.getItem() );
		// Only the name is HTML-escaped before it reaches the page. The count and the sexp are
		// exposed as they are.
		pageContext.setAttribute( "name" , StringUtil.safeHtml(summaryRow.getItem()) , PageContext.REQUEST_SCOPE );
		m_log.debug( "Setting the count; " + summaryRow.getCount() );
		pageContext.setAttribute( "count", summaryRow.getCount(), PageContext.REQUEST_SCOPE );
		m_log.debug( "setting the SExp: " + summaryRow.getGroupSexp() );
		pageContext.setAttribute( "groupbysexp", summaryRow.getGroupSexp(), PageContext.REQUEST_SCOPE );
	}

	/**
	 * Property of type Connection
	 * @return m_con Connection
	 */
	public Connection getConnection()
	{
		return m_con;
	}

	/**
	 * Property of type Connection
	 * @param con Connection
	 */
	public void setConnection( Connection con )
	{
		m_con = con;
	}

	/**
	 * Property of type String, name of EventsPageState in session scope
	 * @return m_pageState
	 */
	public String getpagestate()
	{
		return m_pageState;
	}

	/**
	 * Property of type String, name of EventsPageState in session scope
	 * @param pageState
	 */
	public void setpagestate( String pageState )
	{
		m_pageState = pageState;
	}

	/**
	 * Inside this class, SummaryRow means this inner class, not the top-level SummaryRow in the
	 * same package.
	 */
	public class SummaryRow
	{
		/**
		 * What to call this, can be product name, category name,
		 * user friendly name for rules or e-mailing seperated email
		 * addresses.
		 */
		private String m_item = null;

		/**
		 * The time filter to apply.
		 */
		private String m_timeFilter = null;

		/**
		 * The site filter to apply.
		 */
		private String m_siteFilter = null;

		/**
		 * The group by constraint to apply.
		 */
		private String m_groupSexp = null;

		/**
		 * The number of events this Object represents.
		 */
		private Long m_count = new Long( 0 );

		/**
		 * Property of type String
		 * @return m_item
		 */
		public String getItem()
		{
			return m_item;
		}

		/**
		 * Property of type String
		 * @param item
		 */
		public void setItem( String item )
		{
			m_item = item;
		}

		/**
		 * Property of type String
		 * @return m_timeFilter
		 */
		public String getTimeFilter()
		{
			return m_timeFilter;
		}

		/**
		 * Property of type String
		 * @param timeFilter
		 */
		public void setTimeFilter( String timeFilter )
		{
			m_timeFilter = timeFilter;
		}

		/**
		 * Property of type String
		 * @return m_siteFilter
		 */
		public String getSiteFilter()
		{
			return m_siteFilter;
		}

		/**
		 * Property of type String
		 * @param siteFilter
		 */
		public void setSiteFilter( String siteFilter )
		{
			m_siteFilter = siteFilter;
		}

		/**
		 * Property of type String
		 * @return m_groupSexp
		 */
		public String getGroupSexp()
		{
			return m_groupSexp;
		}

		/**
		 * Property of type String
		 * @param groupSexp
		 */
		public void setGroupSexp( String groupSexp )
		{
			m_groupSexp = groupSexp;
		}

		/**
		 * Property of type Long
		 * @return m_count
		 */
		public Long getCount()
		{
			return m_count;
		}

		/**
		 * Property of type Long
		 * @param count
		 */
		public void setCount( long count )
		{
			m_count = new Long( count );
		}

		/**
		 * Property of type Long
		 * @param count
		 */
		public void setCount( Long count )
		{
			m_count = count;
		}

	}
}
