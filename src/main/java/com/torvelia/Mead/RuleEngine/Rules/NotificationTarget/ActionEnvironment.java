/*
 * Abstract environment that supplies contacts, alerting configuration, tools, two database
 * connections and an install directory to notification targets. One instance is held in a static
 * slot that setInstance fills and instance reads, so instance returns null until setInstance has
 * run.
 */
package com.torvelia.Mead.RuleEngine.Rules.NotificationTarget;

import com.torvelia.Mead.db.AlertingConfig;
import com.torvelia.mcafee.common.db.Tool;
import com.torvelia.mcafee.common.db.destination.Contact;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * This simple env. holds variables that are used in contained in specific
 * notification target invocations.
 */
public abstract class ActionEnvironment {

  private static ActionEnvironment m_instance = null;

  public static final ActionEnvironment instance() {
    return m_instance;
  }

  /**
   * Replaces any earlier environment for all later callers of instance.
   */
  public static final void setInstance(ActionEnvironment env) {
    m_instance = env;
  }

  public abstract Contact[] getContacts();

  public abstract AlertingConfig getConfiguration();

  public abstract Tool[] getTools();

  public abstract Connection getDbConnection() throws SQLException;

	public abstract Connection getEPODbConnection() throws SQLException;

  public abstract String getEPOInstallDir();
}
