/*
 * Stores a notification target's named settings as rows of the NotificationTargetSettings table,
 * keyed by NotificationTargetId, building on SettingsTable. getSettingsForTarget queries one
 * target's rows and takes the first loaded object. It then hands that object the target's setting
 * names and attaches it to the target. The insert, update and clear SQL all rely on m_ntid, which
 * setAdditionalValues fills from a row or setNotificationTargetId sets directly. While m_ntid is
 * still -1, that SQL addresses target id -1.
 */
package com.torvelia.Mead.RuleEngine.Rules.NotificationTarget;

import com.torvelia.Mead.db.SettingsTable;
import com.torvelia.mcafee.common.db.DatabaseObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class NotificationTargetSettings extends SettingsTable {

  public static final int COL_NOTID = 1;
  public static final int COL_NAME = 2;
  public static final int COL_VALUE = 3;

  public static final int NUM_COLS = 3;

  public static final int MAX_LEN_NAME = 50;
  public static final int MAX_LEN_VALUE = 2048;

  public static final String TABLE_NAME = "NotificationTargetSettings";
  public static final String UNIQUE_QUERY =
      "select * from NotificationTargetSettings where NotificationTargetId=?";

  /**
   * Stays -1 until a row is read or an id is set.
   */
  private long m_ntid = -1;
  /**
   * getPropertyNames returns null until setSettingNames has been called.
   */
  private String[] m_settingNames = null;

  public static final NotificationTargetSettings getSettingsForTarget(Connection dbConnection,
                                                                      NotificationTargetBase nt)
      throws SQLException {

    NotificationTargetSettings settings = null;

    PreparedStatement ps =
        dbConnection.prepareStatement(UNIQUE_QUERY);

    // COL_NOTID (1) doubles as the index of the query's single parameter.
    ps.setLong(COL_NOTID, nt.getNotificationTargetId());

    Vector results =
        DatabaseObject.getByQuery(dbConnection, ps, NotificationTargetSettings.class, 0, -1);

    // No result returns null and leaves the target untouched. With several results, only the first
    // is used.
    if (results != null && results.size() > 0) {
      settings = (NotificationTargetSettings)results.firstElement();
      settings.setSettingNames(nt.getSettingNames());

      // Now set all of the nt properties.

      nt.setNotificationTargetSettings(settings);
    }

    return settings;
  }

  public void setSettingNames(String[] settingNames) {
    m_settingNames = settingNames;
  }

  // Column Accessors.
  public int getNameCol() {
    return COL_NAME;
  }

  public int getValueCol() {
    return COL_VALUE;
  }

  // Length Accessors
  public int getNameColLength() {
    return MAX_LEN_NAME;
  }

  public int getValueColLength() {
    return MAX_LEN_VALUE;
  }

  protected String getTable() {
    return TABLE_NAME;
  }

  protected String getClearSql() {
    // Deletes every setting row of this target. For example, m_ntid 7 gives "delete from
    // NotificationTargetSettings where NotificationTargetId=7".
    return "delete from " + getTable() + " where NotificationTargetId=" + m_ntid;
  }

  public String[] getPropertyNames() {
    return m_settingNames;
  }

  @Override
  public void setUniqueID(int nID) throws SQLException {
    // Do nothing. notificationTargetId is the unique id.
  }

  public void setNotificationTargetId(long id) {
    m_ntid = id;
  }

  public long getNotificationTargetId() {
    return m_ntid;
  }

  public void setAdditionalValues(ResultSet results) throws SQLException {
    // Only the target id column is read here.
    m_ntid = results.getLong(COL_NOTID);
  }

  public String getInsertSql() {
    return "insert into NotificationTargetSettings (Name, [Value], NotificationTargetId) values(?, ?, ?)";
  }

  public void prepareInsert(PreparedStatement insertSt) throws SQLException {
    super.prepareInsert(insertSt);
    // Binds the third placeholder, NotificationTargetId in getInsertSql. This method does not bind
    // Name and Value itself.
    insertSt.setLong(3, m_ntid);
  }

  public String getUpdateSql() {
    return "update NotificationTargetSettings set Name=?, [Value]=? where Name=? and NotificationTargetId=?";
  }

  public void prepareUpdate(PreparedStatement updateSt) throws SQLException {
    super.prepareUpdate(updateSt);
    // Binds the fourth placeholder, the target id in the where clause. Placeholders 1 to 3 are not
    // bound here.
    updateSt.setLong(4, m_ntid);
  }

}
