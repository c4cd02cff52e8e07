package com.torvelia.mcafee.common.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Row of a table whose first two columns are its id, named after the table (e.g. AlertFamilyId),
 * and its Name.
 */
public abstract class SimpleTable extends DatabaseObject {

	private long m_id = -1;
	private String m_name = null;

	public abstract String getTable();

	/**
	 * @return the row of the table with the id, or null
	 */
	public static DatabaseObject getById(Connection conn, String table, long id, Class dbClass)
		throws SQLException {
		PreparedStatement stmt = conn.prepareStatement("select * from " + table + " where " + table + "Id=?");
		stmt.setLong(1, id);
		return first(getByQuery(conn, stmt, dbClass, 1, 1));
	}

	/**
	 * @return the row of the table with the name, or null
	 */
	public static DatabaseObject getByName(Connection conn, String table, String name, Class dbClass)
		throws SQLException {
		PreparedStatement stmt = conn.prepareStatement("select * from " + table + " where [Name]=?");
		stmt.setString(1, name);
		return first(getByQuery(conn, stmt, dbClass, 1, 1));
	}

	private static DatabaseObject first(Vector v) {
		return v.isEmpty() ? null : (DatabaseObject)v.firstElement();
	}

	public void prepareInsert(PreparedStatement stmt) throws SQLException {
		setParam(stmt, 1, m_name);
	}

	public String getUpdateSql() {
		return "update " + getTable() + " set [Name]=? where " + getTable() + "Id=?";
	}

	public void prepareUpdate(PreparedStatement stmt) throws SQLException {
		prepareInsert(stmt);
		stmt.setLong(2, m_id);
	}

	public void setValues(ResultSet rs) throws SQLException {
		m_id = rs.getLong(1);
		m_name = rs.getString(2);
	}

	public void setUniqueID(int id) throws SQLException {
		m_id = id;
	}

	public long getId() {
		return m_id;
	}

	public String getName() {
		return m_name;
	}
}
