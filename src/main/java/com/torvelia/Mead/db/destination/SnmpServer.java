/*
 * Database row for an SNMP server destination, stored in the SnmpServer table. It carries an
 * address alongside the name kept by DestinationTable, and Address is its third column. Static
 * helpers delete a row by id and load every row or one row through DatabaseObject.getByQuery.
 */
package com.torvelia.Mead.db.destination;

import com.torvelia.Mead.util.Resource;
import com.torvelia.mcafee.common.db.DatabaseObject;
import com.torvelia.mcafee.common.db.DatabaseUtil;
import com.torvelia.mcafee.common.db.destination.DestinationTable;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

public class SnmpServer extends DestinationTable {

  public static final String TABLE_NAME = "SnmpServer";
  public static final String THIRD_COLUMN_NAME = "Address";
  public static final int MAX_LEN_NAME = 255;
  public static final int MAX_LEN_ADDR = 255;
  
  /**
   * Starts as an empty string, so getAddress returns "" rather than null until an address is set.
   */
  private String m_address = "";

  public void setAddress(String address) {
    m_address = address;
  }
  
  public String getAddress() {
    return m_address;
  }
  
  public SnmpServer() {
    super();
    setName("");
  }

  public String getThirdColumnLabel(String language) {
    return Resource.getString("createsnmpserver_address", language);
  }
  
  public String getThirdColumnName() {
    return THIRD_COLUMN_NAME;
  }

  /**
   * The id is a long, so concatenating it into the SQL yields only digits and a possible minus
   * sign.
   */
  public static void deleteFromDatbase(Connection conn, long id) throws SQLException {
    DatabaseUtil.executeUpdate(conn, "delete from " + TABLE_NAME + " where SnmpServerId="+id);
  }
  
  public static final SnmpServer[] getAll(Connection conn) throws SQLException {
    Vector v = DatabaseObject.getByQuery(conn, "select * from " + TABLE_NAME, SnmpServer.class);
    // Copies the Vector into a typed array, so a table with no rows gives a zero-length array, not
    // null.
    SnmpServer[] servers = (SnmpServer[])v.toArray(new SnmpServer[0]);

    return servers;
  }

  public static final SnmpServer getById(Connection conn, long id) throws SQLException {
    String query = "select * from " + TABLE_NAME + " where SnmpServerId = '" + id + "'";
    Vector v = DatabaseObject.getByQuery(conn, query, SnmpServer.class);

    // A missing id gives null, while duplicate ids are an error, so callers can rely on at most
    // one server per id.
    if (v.size() == 0) return null;
    if (v.size() > 1) throw new SQLException("getById() returned >1 row!");

    return (SnmpServer)v.get(0);
  }

  public String getTable() {
    return TABLE_NAME;
  }
}
