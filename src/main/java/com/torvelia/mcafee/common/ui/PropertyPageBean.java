package com.torvelia.mcafee.common.ui;

import com.torvelia.mcafee.common.db.Database;
import com.torvelia.mcafee.common.db.DatabaseObject;
import com.torvelia.mcafee.common.db.DatabaseUtil;
import com.torvelia.mcafee.common.servlet.util.UserUtil;
import com.torvelia.mcafee.common.ui.tables.HtmlTable;
import com.torvelia.mcafee.common.ui.tables.HtmlTableRow;
import com.torvelia.mcafee.common.ui.util.PropDisplayInterface;
import com.torvelia.mcafee.common.ui.util.SessionUtil;
import com.torvelia.mcafee.common.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * A page showing the properties of one database row, picked by the id in a request parameter,
 * as a two-column table of headers and values followed by whatever the page adds below it.
 */
public abstract class PropertyPageBean
{
	private static final Logger m_log = Logger.getLogger(PropertyPageBean.class);

	/**
	 * The request attribute receiving the previous and next entry buttons.
	 */
	public static final String ENTRY_BUTTONS_NAME = "entryButtons";

	/**
	 * The logged-in user's language, set in validate.
	 */
	protected String m_lang = null;

	/**
	 * The database the rows are read from.
	 */
	public abstract Database getMainDb();

	/**
	 * The display that names and formats the properties of the row.
	 */
	protected abstract PropDisplayInterface getPropDisplayInterface(String langId);

	/**
	 * The title of the property table.
	 */
	protected abstract String getTableHeaderText(String langId);

	/**
	 * The name of the request parameter holding the row's id.
	 */
	protected abstract String getClickedIDParam();

	/**
	 * The name of the request parameter holding the row's number in the list, counting from 1.
	 */
	protected abstract String getIndexParam();

	/**
	 * The query of the list the row was picked from, as it is sorted and filtered now; null when
	 * there is none.
	 */
	protected abstract String getListQuery(HttpServletRequest request) throws Exception;

	/**
	 * The text of the next entry button.
	 */
	protected abstract String getNextEntryText(String langId);

	/**
	 * The text of the previous entry button.
	 */
	protected abstract String getPrevEntryText(String langId);

	/**
	 * The action showing a row, which the entry buttons run.
	 */
	protected abstract String getActionName();

	/**
	 * The property numbers shown, in order.
	 */
	protected abstract int[] getColumns();

	/**
	 * The markup of the header cell of a property.
	 */
	protected abstract String getHeaderCellMarkup(int columnNumber, String text, DatabaseObject dbo, String formattedValue);

	/**
	 * The markup of the value cell of a property.
	 */
	protected abstract String getPropCellMarkup(int columnNumber, String text, DatabaseObject dbo, String formattedValue);

	/**
	 * The markup shown below the property table.
	 */
	protected abstract String doPostTableStuff(DatabaseObject dbo, PropDisplayInterface pdi, HttpServletRequest request) throws Exception;

	/**
	 * The request attribute receiving the property table.
	 */
	protected abstract String getPropertyTableName();

	/**
	 * The request attribute receiving the markup below the table.
	 */
	protected abstract String getPostPropertyTableName();

	/**
	 * The page showing the result.
	 */
	protected abstract String getNextPage();

	/**
	 * Fills in the row's properties that aren't read from its table.
	 */
	protected abstract void calculateProperties(Connection con, DatabaseObject dbo) throws Exception;

	/**
	 * Needs the id parameter.
	 */
	public String validate(HttpServletRequest request) throws Exception
	{
		m_lang = UserUtil.getLanguageForUser(request);
		if (!SessionUtil.isLongNE(request.getParameter(getClickedIDParam()), -1))
		{
			throw new MissingParameterException(getClickedIDParam());
		}
		return null;
	}

	/**
	 * Loads the row and puts its property table, the markup below it and the buttons to the
	 * previous and next rows of its list into the request.
	 */
	public String execute(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		PropDisplayInterface pdi = getPropDisplayInterface(m_lang);
		long id = Long.parseLong(request.getParameter(getClickedIDParam()));
		DatabaseObject dbo = null;
		Object prevId = null;
		Object nextId = null;
		String indexParam = request.getParameter(getIndexParam());
		int index = SessionUtil.isIntegerGT(indexParam, 0) ? Integer.parseInt(indexParam) : 0;
		Connection con = null;
		PreparedStatement stmt = null;
		try
		{
			con = getMainDb().getConnection();
			stmt = con.prepareStatement("select * from " + pdi.getTableName() + " where " + pdi.getIdColumnName() + " = ?");
			stmt.setLong(1, id);
			Vector rows = DatabaseObject.getByQuery(con, stmt, pdi.getDBClass(), 1, 1);
			if (rows.size() == 0)
			{
				throw new InvalidParameterException(getClickedIDParam() + "=" + id);
			}
			dbo = (DatabaseObject) rows.firstElement();
			calculateProperties(con, dbo);
			String listSql = getListQuery(request);
			if (listSql != null && index > 0)
			{
				// One pass over the list reads the rows before and after this one.
				int first = Math.max(index - 1, 1);
				Vector around = DatabaseObject.getByQuery(con, listSql, pdi.getDBClass(), first, index + 2 - first);
				prevId = index > 1 ? getListId(around, pdi, 0) : null;
				nextId = getListId(around, pdi, index + 1 - first);
			}
		}
		finally
		{
			DatabaseUtil.close(stmt);
			DatabaseUtil.close(con);
		}
		pdi.setDbo(dbo);

		HtmlTable table = new HtmlTable();
		table.getHeader().addCell(getTableHeaderText(m_lang)).setColspan(2);
		int[] columns = getColumns();
		for (int i = 0; i < columns.length; i++)
		{
			if (!pdi.isPropertyDisplayable(columns[i]))
			{
				continue;
			}
			String value = pdi.getFullProperty(columns[i]);
			HtmlTableRow row = table.addRow();
			row.addCell(getHeaderCellMarkup(columns[i], pdi.getFullHeader(columns[i]), dbo, value));
			row.addCell(getPropCellMarkup(columns[i], value, dbo, value));
		}
		m_log.debug("Showing the properties of " + pdi.getTableName() + " " + id);
		request.setAttribute(getPropertyTableName(), table.getHtml(m_lang));
		request.setAttribute(getPostPropertyTableName(), doPostTableStuff(dbo, pdi, request));
		request.setAttribute(ENTRY_BUTTONS_NAME, getEntryButton(getPrevEntryText(m_lang), prevId, index - 1) + "\n"
			+ getEntryButton(getNextEntryText(m_lang), nextId, index + 1));
		return getNextPage();
	}

	/**
	 * The id of the row at position i of rows, or null when there is no such row.
	 */
	private static Object getListId(Vector rows, PropDisplayInterface pdi, int i) throws Exception
	{
		return i < rows.size() ? ((DatabaseObject) rows.get(i)).getProperty(pdi.getIdColumnName()) : null;
	}

	/**
	 * A button showing the row with the given id as row number index of the list; disabled
	 * without an id.
	 */
	private String getEntryButton(String text, Object id, int index)
	{
		String action = id == null ? " disabled" : " onclick=\"doAction('" + getActionName() + "?" + getClickedIDParam() + "=" + id
			+ "&amp;" + getIndexParam() + "=" + index + "')\"";
		return "<input type='button' value='" + StringUtil.safeHtml(text, false) + "'" + action + ">";
	}
}
