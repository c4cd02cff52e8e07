package com.torvelia.mcafee.common.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

/**
 * Static helpers for running simple statements and closing JDBC objects quietly.
 */
public class DatabaseUtil {

	private static final Logger m_log = Logger.getLogger(DatabaseUtil.class);

	/**
	 * Closes the connection, if any; a failure is only logged.
	 */
	public static void close(Connection conn) {
		if (conn != null) {
			try {
				conn.close();
			} catch (SQLException e) {
				m_log.warn("Failed to close a connection", e);
			}
		}
	}

	/**
	 * Closes the statement, if any, and with it its result set; a failure is only logged.
	 */
	public static void close(Statement stmt) {
		if (stmt != null) {
			try {
				stmt.close();
			} catch (SQLException e) {
				m_log.warn("Failed to close a statement", e);
			}
		}
	}

	/**
	 * Deletes every row of the table.
	 */
	public static void clearTable(Connection conn, String table) throws SQLException {
		executeUpdate(conn, "delete from " + table);
	}

	/**
	 * @param from a table or a join
	 * @param where a where clause including the word "where", or an empty string
	 */
	public static int countRows(Connection conn, String from, String where) throws SQLException {
		return executeIntQuery(conn, "select count(*) from " + from + " " + where);
	}

	/**
	 * @return the first column of the first row as an int
	 * @throws SQLException also when the query gives no row
	 */
	public static int executeIntQuery(Connection conn, String sql) throws SQLException {
		Statement stmt = conn.createStatement();
		try {
			ResultSet rs = stmt.executeQuery(sql);
			if (!rs.next()) {
				throw new SQLException("No result for: " + sql);
			}
			return rs.getInt(1);
		} finally {
			close(stmt);
		}
	}

	public static void executeUpdate(Connection conn, String sql) throws SQLException {
		m_log.debug("Update: " + sql);
		Statement stmt = conn.createStatement();
		try {
			stmt.executeUpdate(sql);
		} finally {
			close(stmt);
		}
	}
}
