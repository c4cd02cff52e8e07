/*
 * Maps one row of the Tools table to an object and back. The static finders build rows through
 * DatabaseObject.getByQuery, which calls setValues on each new instance. The inherited add and
 * update take the SQL from getInsertSql and getUpdateSql and bind values through prepareInsert and
 * prepareUpdate. toString joins the executable's command, got from ToolInstance, with the stored
 * arguments.
 */
package com.torvelia.mcafee.common.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * A command line: a registered executable, by its name, and the arguments to run it with; a row of
 * the Tools table.
 */
public class Tool extends DatabaseObject {

	public static final String TABLE_NAME = "Tools";

	public static final int MAX_LEN_EXE_NAME = 255;

	/**
	 * -1 until the row is added.
	 */
	private int m_id = -1;
	private String m_displayName = null;
	private String m_exeName = null;
	private String m_cmdLine = null;
	private int m_appAssociation = 0;

	/**
	 * @return the command lines of the application association
	 */
	public static Tool[] getAll(Connection conn, int appAssociation) throws SQLException {
		PreparedStatement stmt = conn.prepareStatement("select * from " + TABLE_NAME + " where AppAssociation=?");
		stmt.setInt(1, appAssociation);
		// A negative count takes every matching row, and toArray with a zero-length array returns
		// a Tool[] sized to the result.
		return (Tool[])getByQuery(conn, stmt, Tool.class, 1, -1).toArray(new Tool[0]);
	}

	/**
	 * @return the command line, or null
	 */
	public static Tool getByID(Connection conn, int id) throws SQLException {
		PreparedStatement stmt = conn.prepareStatement("select * from " + TABLE_NAME + " where ToolId=?");
		stmt.setInt(1, id);
		// A limit of one row means only the first match is read, so an unknown id gives null
		// rather than an exception.
		Vector v = getByQuery(conn, stmt, Tool.class, 1, 1);
		return v.isEmpty() ? null : (Tool)v.firstElement();
	}

	public static void deleteFromDatabase(Connection conn, int id) throws SQLException {
		// Deleting an id that has no row changes nothing and throws nothing.
		PreparedStatement stmt = conn.prepareStatement("delete from " + TABLE_NAME + " where ToolId=?");
		try {
			stmt.setInt(1, id);
			stmt.executeUpdate();
		} finally {
			DatabaseUtil.close(stmt);
		}
	}

	public String getInsertSql() {
		// The id column is left out, so the database assigns ToolId; add then hands that key to
		// setUniqueID when keys are requested.
		return "insert into " + TABLE_NAME + " (DisplayName, ExeName, CmdLine, AppAssociation) values(?, ?, ?, ?)";
	}

	public void prepareInsert(PreparedStatement stmt) throws SQLException {
		setParam(stmt, 1, m_displayName);
		// Only the executable name is cut, to 255 characters; the other strings are bound as they
		// are, and a null becomes SQL NULL.
		setParam(stmt, 2, m_exeName, MAX_LEN_EXE_NAME);
		setParam(stmt, 3, m_cmdLine);
		stmt.setInt(4, m_appAssociation);
	}

	public String getUpdateSql() {
		return "update " + TABLE_NAME + " set DisplayName=?, ExeName=?, CmdLine=?, AppAssociation=? where ToolId=?";
	}

	public void prepareUpdate(PreparedStatement stmt) throws SQLException {
		// Reuses the four insert bindings, whose order matches the set list, then binds the id to
		// the fifth marker in the where clause.
		prepareInsert(stmt);
		stmt.setInt(5, m_id);
	}

	public void setValues(ResultSet rs) throws SQLException {
		m_id = rs.getInt("ToolId");
		m_displayName = rs.getString("DisplayName");
		m_exeName = rs.getString("ExeName");
		m_cmdLine = rs.getString("CmdLine");
		m_appAssociation = rs.getInt("AppAssociation");
	}

	public void setUniqueID(int id) throws SQLException {
		m_id = id;
	}

	/**
	 * @return the full command line: the path of the registered executable, then the arguments
	 */
	public String toString() {
		return ToolInstance.getExeCommand(m_exeName) + " " + m_cmdLine;
	}

	public int getId() {
		return m_id;
	}

	public void setId(int id) {
		m_id = id;
	}

	public String getDisplayName() {
		return m_displayName;
	}

	public void setDisplayName(String displayName) {
		m_displayName = displayName;
	}

	public String getExeName() {
		return m_exeName;
	}

	public void setExeName(String exeName) {
		m_exeName = exeName;
	}

	public String getCmdLine() {
		return m_cmdLine;
	}

	public void setCmdLine(String cmdLine) {
		m_cmdLine = cmdLine;
	}

	public void setAppAssociation(int appAssociation) {
		m_appAssociation = appAssociation;
	}
}
