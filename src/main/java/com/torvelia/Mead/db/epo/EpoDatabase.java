package com.torvelia.Mead.db.epo;

import com.torvelia.mcafee.common.db.DatabaseUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Utility methods for interacting with ePO tables.
 */
public class EpoDatabase {

  public static final String SQL_GET_PASSWORD = "select Password from UserTable where UserName=?";

  /**
   * Given a specific BranchNodeAutoId, this will return
   * the NodeName field
   * @param branchNodeAutoId NOT branch node ID
   * @return NodeName or null if none found
   */
  public static final String getNameForBranchNode(Connection conn, long branchNodeAutoId) throws SQLException {
    // Returns null when no row matches. Only the first row is read.
    String name = null;
    String query = "select NodeName from BranchNode where AutoId=" + branchNodeAutoId;
    Statement s = null;
    try {
      s = conn.createStatement();
      ResultSet rs = s.executeQuery(query);
      if (rs.next()) {
        String value = rs.getString(1);
        if (!rs.wasNull()) {
          name = value;
        }
      }
    }
    finally {
      // Closing happens in finally, so the statement is released even when the query throws.
      DatabaseUtil.close(s);
    }
    return name;
  }
}
