/*
 * Maps notification type ids to implementation classes read from the NotificationClasses table,
 * and builds new target objects from them. The constructor loads the table at once. Each row's
 * first column becomes the id, and its second is a class name resolved with Class.forName.
 * create(String) looks the id up and then defers to create(Class), which instantiates through the
 * no-argument constructor. A single class name that cannot be resolved aborts the load with
 * ClassNotFoundException.
 */
package com.torvelia.Mead.RuleEngine.Rules.NotificationTarget;

import com.torvelia.mcafee.common.db.DatabaseUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

public class NotificationTargetFactory {

  // Map of notification type ids to the java classes that implement them.
  private HashMap m_notClasses = new HashMap();

  public NotificationTargetFactory(Connection dbConnection)
      throws SQLException, ClassNotFoundException {
    load(dbConnection);
  }

  /**
   * Loads the notification classes from the NotificationClasses
   * table in the given database.
   *
   * @param dbConnection The database connection.
   * @throws SQLException
   * @throws ClassNotFoundException
   */
  public void load(Connection dbConnection) throws SQLException, ClassNotFoundException {

    final String query = "select * from NotificationClasses";
    Statement stmt = null;

    try {
      stmt = dbConnection.createStatement();

      // Columns are read by position, so the table's column order matters. Only the statement is
      // closed, which under JDBC also closes its current result set.
      ResultSet rs = stmt.executeQuery(query);

      while (rs.next()) {
        register(rs.getString(1), rs.getString(2));
      }
    } finally {
      DatabaseUtil.close(stmt);
    }
  }

  public NotificationTargetBase create(String notTypeId) throws NotificationTargetFactoryException {

    // An unknown id gives null from the map, which is turned into an exception below.
    Class c = (Class)m_notClasses.get(notTypeId);

    NotificationTargetBase notAction = null;

    if (c != null) {
      notAction = create(c);
    } else {
      throw new NotificationTargetFactoryException("Could not find creation information for" +
                                                   " action type:" + notTypeId);
    }

    return notAction;
  }

  public NotificationTargetBase create(Class c) throws NotificationTargetFactoryException {

    NotificationTargetBase notAction = null;

    // A null class yields a null result rather than an exception.
    if (c != null) {
      try {
        // Any failure is wrapped, including a class lacking an accessible no-arg constructor and a
        // ClassCastException for a class that is not a NotificationTargetBase.
        notAction = (NotificationTargetBase)c.newInstance();
      } catch (Exception e) {
        throw new NotificationTargetFactoryException(e);
      }
    }

    return notAction;
  }

  /**
   * Returns null for an unknown id instead of throwing, unlike create(String).
   */
  public Class classForName(String id) { return (Class)m_notClasses.get(id); }

  private void register(String id, String className)
      throws ClassNotFoundException{

    Class cls = Class.forName(className);
    // Reloading adds to the map, and a repeated id replaces the earlier class.
    m_notClasses.put(id, cls);
  }
}
