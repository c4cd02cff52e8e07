package com.torvelia.Mead.ui.tags;

import com.torvelia.Mead.server.Server;
import com.torvelia.Mead.ui.util.PageState;
import com.torvelia.Mead.ui.util.PropDisplay;
import com.torvelia.Mead.ui.util.PropDisplayFactory;
import com.torvelia.Mead.ui.util.RowStyle;
import com.torvelia.Mead.util.Resource;
import com.torvelia.mcafee.common.db.Database;
import com.torvelia.mcafee.common.db.DatabaseObject;
import com.torvelia.mcafee.common.db.DatabaseUtil;
import com.torvelia.mcafee.common.servlet.util.UserUtil;

import java.sql.Connection;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.log4j.Logger;

/**
 * Iteration tag that runs m_tableSql once in doStartTag. It then exposes one row per body pass
 * through request-scope attributes: style, dbid, dbindex, dbo and loopindex. m_internalIndex is
 * the position in m_dbo and is reset to zero on every start.
 */
public class TableRow extends TagSupport {
	public static final int INVALID_INDEX = -1;
	public static final String DBO_ATTRIBUTE = "dbo";

	// The index of this class's internal loop
	private int m_internalIndex = 0;

	// The index of the first DatabaseObject to pull out
	private Integer m_startIndex = new Integer(0);

	// The number of rows to fetch from the DB.
	private int m_rowCount = INVALID_INDEX;

	// The style attribute values for bad, exception, good or dead tr rows
	private String m_badStyle, m_exceptionStyle, m_goodStyle, m_deadStyle;

	// The SQL used to query the for the rows
	private String m_tableSql;

	// The name of the page state for this table
	private String m_pageState;

	// The DB used to run the query.
	Database m_db;

	private static final Logger m_log = Logger.getLogger(TableRow.class);

	// The class that should be created for the retrieved rows
	private Class m_dbClass = null;

	// The result of the DB call when landing at this tag
	Vector m_dbo;

	// The language to display this page in
	private String m_lang = null;

	/*
	 * helper method for the 3 paths through the code. On doStartTag and
	 * doAfterBody, it sets the next record, and in this context shares the same
	 * functionality.
	 */
	private void execute() throws JspException {
		// Get next DatabaseObject from retrieved set.
		try {
			m_log.debug("Setting up next database object.");
			setNextDbo();
		} catch (Exception e) {
			// Any failure while exposing a row ends the tag with a JspException, which also stops
			// the body loop.
			m_log.error(Resource.getString("tablerow_nextdbo_failed"), e);
			throw new JspException(e);
		}
	}

	public int doStartTag() throws JspException {
		m_log.debug("Doing start tag.");
		m_lang = UserUtil.getLanguageForUser(
				(HttpServletRequest) pageContext.getRequest());
		m_log.debug("This tag will display with language: " + m_lang);
		m_internalIndex = 0;

		// A row count given to the tag is replaced by the configured page count. Only the -1
		// default reaches the query unchanged.
		if (m_rowCount != INVALID_INDEX)
			m_rowCount = Server.getConfiguration().getPageCount();

		Connection con = null;
		try {
			// Checked only when assertions are enabled.
			assert m_dbClass != null;

			// tablesql with order by ruins sorting by a column
			if (m_tableSql.toLowerCase().indexOf("order by") == -1) {
				// "order by" is detected in any case. When it is absent, the ordering taken from
				// the session PageState named by m_pageState is appended to the SQL.
				PropDisplay disp = PropDisplayFactory.createPropDisplay(
						m_dbClass, null, m_lang);

				PageState pageState = (PageState) pageContext.getAttribute(
						m_pageState, PageContext.SESSION_SCOPE);
				String orderBy = disp.getOrderByClause(pageState);

				// This changes m_tableSql itself, so gettablesql then returns the SQL with the
				// ordering clause added.
				m_tableSql += (" " + orderBy);
				m_log.debug("Ordering by: " + orderBy);
				m_log.debug("Querying DB with SQL: " + m_tableSql);
			}
			m_log.debug("Querying DB...");
			con = m_db.getConnection();
			m_log.debug("Start index:" + m_startIndex.intValue() + " rowCount:"
					+ m_rowCount);
			// The whole result is held in the m_dbo Vector before the connection is closed in the
			// finally block, so the body never needs the connection.
			m_dbo = DatabaseObject.getByQuery(con, m_tableSql, m_dbClass,
					m_startIndex.intValue(), m_rowCount);
		} catch (Exception e) {
			m_log.error(Resource.getString("tablerow_dbquery_failed"), e);
			throw new JspException(e);
		} finally {
			DatabaseUtil.close(con);
		}

		int retVal = TagSupport.SKIP_BODY;

		// With no rows the body is skipped entirely, and none of the row attributes are set.
		if (m_dbo.size() > 0) { // If there are DatabaseObjects to process
			execute();
			retVal = TagSupport.EVAL_BODY_INCLUDE;
		}

		m_log.debug("Done with doStartTag...");
		return retVal;
	}

	public int doAfterBody() throws JspException {
		m_log.debug("Starting doAfterBody()");
		int retVal = TagSupport.SKIP_BODY; // This short-circuits the loop if
										   // there is an exception
		m_internalIndex++;
		// The index is advanced before the bound check. With three rows the body runs for indexes
		// 0, 1 and 2; the third call here sees 3 and returns SKIP_BODY.
		if (m_internalIndex < m_dbo.size()) {
			m_log.debug("Continuing on another row.");
			retVal = TagSupport.EVAL_BODY_AGAIN;

			// The attributes for the next row are set before the body is evaluated again.
			execute();
		} else {
			m_log.debug("Done, returning SKIP_BODY");
		}
		return retVal;
	}

	public int doEndTag() throws JspException {
		// Always continue evaluating the rest of the page.
		int retVal = TagSupport.EVAL_PAGE;

		return retVal;
	}

	private void setNextDbo() throws Exception {
		DatabaseObject dbo = null;

		Long id = new Long(-1);

		// These defaults stay in effect when no PropDisplay can be built, or when getStyle returns
		// a value outside 1 to 4: good style and id -1.
		String style = m_goodStyle; // Default to good

		// this should set style, dbindex and dbid variables
		m_log.debug(
				"Index: " + m_internalIndex + " DBO size: " + m_dbo.size());
		if (m_internalIndex < m_dbo.size()) {
			dbo = (DatabaseObject) m_dbo.get(m_internalIndex);

			PropDisplay propDisplay = PropDisplayFactory.createPropDisplay(
					m_dbClass, dbo, m_lang);

			if (propDisplay != null) {
				m_log.debug("Created prop display.");
				propDisplay.setPageContext(pageContext);

				// 1 = good, 2 = bad, 3 = dead, 4 = exception
				switch (propDisplay.getStyle()) {
				case RowStyle.STYLE_GOOD:
					style = m_goodStyle;
					break;
				case RowStyle.STYLE_BAD:
					style = m_badStyle;
					break;
				case RowStyle.STYLE_DEAD:
					style = m_deadStyle;
					break;
				case RowStyle.STYLE_EXCEPTION:
					style = m_exceptionStyle;
					break;
				}

				m_log.debug("Getting DatabaseObject by IdColumnName...");
				// Only Long and Integer ids are used. Any other type, or null, leaves the id at
				// -1.
				Object o = dbo.getProperty(propDisplay.getIdColumnName());
				// dbid is stored below as an int via intValue, so a Long above Integer.MAX_VALUE
				// wraps, e.g. 2147483648 becomes -2147483648.
				if (o instanceof Long)
					id = (Long) o;
				else if (o instanceof Integer) {
					id = new Long(((Integer) o).intValue());
				}
			} else {
				m_log.debug("Failed to create prop display.");
			}
		} // end if m_internalIndex

		// Handle setting the style attribute
		pageContext.setAttribute("style", style, PageContext.REQUEST_SCOPE);

		// Set the database id attribute (dbid) default to -1
		pageContext.setAttribute("dbid", Integer.valueOf(id.intValue()),
				PageContext.REQUEST_SCOPE);

		// Set the one-based index attribute (dbindex)
		pageContext.setAttribute("dbindex",
				Integer.valueOf(m_internalIndex + 1), PageContext.REQUEST_SCOPE);

		// Set the database object
		pageContext.setAttribute(DBO_ATTRIBUTE, dbo, PageContext.REQUEST_SCOPE);

		// Set the loop index at this row.
		pageContext.setAttribute("loopindex", Integer.valueOf(m_internalIndex),
				PageContext.REQUEST_SCOPE);
	}

	// Indicates the DatabaseObject this rows data came from
	public DatabaseObject getCurrentDbo() {
		DatabaseObject dbo = null;
		// Returns null once the loop has passed the last row, since m_internalIndex then equals
		// the row count.
		if (m_internalIndex < m_dbo.size()) {
			dbo = (DatabaseObject) m_dbo.get(m_internalIndex);
		}
		return dbo;
	}

	// getter for the style of the bad class (TR)
	public String getbadstyle() {
		return m_badStyle;
	}

	// setter for the style of the bad class (TR)
	public void setbadstyle(String badstyle) {
		m_badStyle = badstyle;
	}

	// getter for the style of the exception class (TR)
	public String getexceptionstyle() {
		return m_exceptionStyle;
	}

	// setter for the style of the exception class (TR)
	public void setexceptionstyle(String exceptionStyle) {
		m_exceptionStyle = exceptionStyle;
	}

	// getter for the style of the good class (TR)
	public String getGoodStyle() {
		return m_goodStyle;
	}

	// setter for the style of the good class (TR)
	public void setgoodstyle(String goodStyle) {
		m_goodStyle = goodStyle;
	}

	// getter for the style of the dead class (TR)
	public String getdeadstyle() {
		return m_deadStyle;
	}

	// setter for the style of the dead class (TR)
	public void setdeadstyle(String deadStyle) {
		m_deadStyle = deadStyle;
	}

	// sets the SQL to use for excuting the query
	public void settablesql(String tableSql) {
		m_log.debug("Setting table SQL:" + tableSql);
		m_tableSql = tableSql;
	}

	public String gettablesql() {
		return m_tableSql;
	}

	public void setdbclass(String dbClass) throws ClassNotFoundException {
		m_log.debug("Setting db class: " + dbClass);
		try {

			// A bad class name is logged and rethrown, so the page fails while the attribute is
			// being set.
			m_dbClass = Class.forName(dbClass);
		} catch (ClassNotFoundException e) {
			m_log.error("", e);
			throw e;
		}

	}

	public String getdbclass() {
		return m_dbClass.getName();
	}

	public void setdatabase(Database database) {
		m_db = database;
	}

	public Database getdatabase() {
		return m_db;
	}

	/**
	 * INVALID_INDEX (-1) is the default; doStartTag decides whether a set value is kept.
	 */
	public void setrowcount(int rowCount) {
		m_rowCount = rowCount;
	}

	public int getrowcount() {
		return m_rowCount;
	}

	public void setpagestate(String pageState) {
		m_pageState = pageState;
	}

	public String getpagestate() {
		return m_pageState;
	}

	/* used for pagestate to determine startindex from */
	public void setstartIndex(Integer startIndex) {
		m_startIndex = startIndex;
	}

	public Integer getstartIndex() {
		return m_startIndex;
	}

} // End of TableRow
