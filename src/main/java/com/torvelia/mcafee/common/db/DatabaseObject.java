package com.torvelia.mcafee.common.db;

import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Base of a row of a database table: built from a result set, added and updated through the SQL
 * and parameters the subclass gives, its properties read by name through their getters.
 */
public abstract class DatabaseObject {

	private static final Logger m_log = Logger.getLogger(DatabaseObject.class);

	// Objects that are never added, updated or read this way (the notification targets, which
	// their rule saves) keep these defaults, which fail.

	public String getInsertSql() {
		throw new UnsupportedOperationException(getClass().getName());
	}

	public void prepareInsert(PreparedStatement stmt) throws SQLException {
		throw new UnsupportedOperationException(getClass().getName());
	}

	public String getUpdateSql() {
		throw new UnsupportedOperationException(getClass().getName());
	}

	public void prepareUpdate(PreparedStatement stmt) throws SQLException {
		throw new UnsupportedOperationException(getClass().getName());
	}

	public void setValues(ResultSet rs) throws SQLException {
		throw new UnsupportedOperationException(getClass().getName());
	}

	/**
	 * Receives the key the database generated for an added row.
	 */
	public void setUniqueID(int id) throws SQLException {
		throw new UnsupportedOperationException(getClass().getName());
	}

	/**
	 * "insert into table ([c1], [c2]) values(?, ?)" for the columns given.
	 */
	protected static String insertSql(String table, String[] columns) {
		StringBuffer cols = new StringBuffer();
		StringBuffer marks = new StringBuffer();
		for (int i = 0; i < columns.length; i++) {
			String sep = i == 0 ? "" : ", ";
			cols.append(sep).append('[').append(columns[i]).append(']');
			marks.append(sep).append('?');
		}
		return "insert into " + table + " (" + cols + ") values(" + marks + ")";
	}

	/**
	 * "update table set [c1]=?, [c2]=? where idColumn=?" for the columns given.
	 */
	protected static String updateSql(String table, String[] columns, String idColumn) {
		StringBuffer sets = new StringBuffer();
		for (int i = 0; i < columns.length; i++) {
			sets.append(i == 0 ? "" : ", ").append('[').append(columns[i]).append("]=?");
		}
		return "update " + table + " set " + sets + " where " + idColumn + "=?";
	}

	public int getNumProperties() {
		return 0;
	}

	public String getPropertyName(int prop) {
		return null;
	}

	/**
	 * All rows of the query, one object of dbClass each.
	 */
	public static Vector getByQuery(Connection conn, String sql, Class dbClass) throws SQLException {
		return getByQuery(conn, sql, dbClass, 1, -1);
	}

	/**
	 * @param start number of the first row to take, counting from 1 (0 also means the first row)
	 * @param count most rows to take; a negative count takes all
	 */
	public static Vector getByQuery(Connection conn, String sql, Class dbClass, int start, int count)
		throws SQLException {
		m_log.debug("Query: " + sql);
		Statement stmt = conn.createStatement();
		try {
			return read(stmt.executeQuery(sql), dbClass, start, count);
		} finally {
			DatabaseUtil.close(stmt);
		}
	}

	/**
	 * Runs the prepared statement and closes it.
	 */
	public static Vector getByQuery(Connection conn, PreparedStatement stmt, Class dbClass, int start, int count)
		throws SQLException {
		try {
			return read(stmt.executeQuery(), dbClass, start, count);
		} finally {
			DatabaseUtil.close(stmt);
		}
	}

	private static Vector read(ResultSet rs, Class dbClass, int start, int count) throws SQLException {
		Vector result = new Vector();
		for (int i = 1; i < start; i++) {
			if (!rs.next()) {
				return result;
			}
		}
		while ((count < 0 || result.size() < count) && rs.next()) {
			DatabaseObject dbo;
			try {
				dbo = (DatabaseObject)dbClass.newInstance();
			} catch (Exception e) {
				throw new SQLException("Cannot create " + dbClass.getName() + ": " + e);
			}
			dbo.setValues(rs);
			result.add(dbo);
		}
		return result;
	}

	public void add(Connection conn) throws SQLException {
		add(conn, true);
	}

	/**
	 * Inserts this object.
	 *
	 * @param getKey whether to hand the key the database generated to setUniqueID
	 */
	public void add(Connection conn, boolean getKey) throws SQLException {
		PreparedStatement stmt = conn.prepareStatement(getInsertSql(),
			getKey ? Statement.RETURN_GENERATED_KEYS : Statement.NO_GENERATED_KEYS);
		try {
			prepareInsert(stmt);
			stmt.executeUpdate();
			if (getKey) {
				ResultSet keys = stmt.getGeneratedKeys();
				if (keys.next()) {
					setUniqueID(keys.getInt(1));
				}
			}
		} finally {
			DatabaseUtil.close(stmt);
		}
	}

	public void update(Connection conn) throws SQLException {
		PreparedStatement stmt = conn.prepareStatement(getUpdateSql());
		try {
			prepareUpdate(stmt);
			stmt.executeUpdate();
		} finally {
			DatabaseUtil.close(stmt);
		}
	}

	public Object getProperty(int prop)
		throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		return getProperty(getPropertyName(prop));
	}

	/**
	 * The value of the getter named "get" + name.
	 */
	public Object getProperty(String name)
		throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		return getClass().getMethod("get" + name).invoke(this);
	}

	protected void setParam(PreparedStatement stmt, int index, String value) throws SQLException {
		if (value == null) {
			stmt.setNull(index, Types.VARCHAR);
		} else {
			stmt.setString(index, value);
		}
	}

	/**
	 * Binds the value cut to the column's length.
	 */
	protected void setParam(PreparedStatement stmt, int index, String value, int maxLen) throws SQLException {
		if (value != null && value.length() > maxLen) {
			value = value.substring(0, maxLen);
		}
		setParam(stmt, index, value);
	}

	protected void setParam(PreparedStatement stmt, int index, long value) throws SQLException {
		stmt.setLong(index, value);
	}
}
