/*
 * Supplies notification targets with the running server's resources by delegating to the static
 * Server accessors. getContacts opens and closes a connection itself; the two connection getters
 * hand out connections from Server's databases, which callers close after use, as getContacts
 * does.
 */
package com.torvelia.Mead.server;

import com.torvelia.Mead.RuleEngine.Rules.NotificationTarget.ActionEnvironment;
import com.torvelia.Mead.db.AlertingConfig;
import com.torvelia.mcafee.common.db.DatabaseUtil;
import com.torvelia.mcafee.common.db.Tool;
import com.torvelia.mcafee.common.db.destination.Contact;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * The action environment of the running server: its databases, configuration, tools and contacts.
 */
public class ActionEnvironmentImpl extends ActionEnvironment {
	private static final Logger m_log = Logger.getLogger(ActionEnvironmentImpl.class);

	/**
	 * Reads the contacts from the alerting database; null when they cannot be read.
	 */
	public Contact[] getContacts() {
		Connection conn = null;
		try {
			conn = getDbConnection();
			// The connection is closed in the finally block whether reading succeeds or not; an
			// SQLException is logged and null returned, so callers must handle null.
			return Contact.getAll(conn);
		} catch (SQLException e) {
			m_log.error("Failed to read the contacts", e);
			return null;
		} finally {
			DatabaseUtil.close(conn);
		}
	}

	public AlertingConfig getConfiguration() {
		return Server.getConfiguration();
	}

	public Tool[] getTools() {
		return Server.getTools();
	}

	public Connection getDbConnection() throws SQLException {
		return Server.getDb().getConnection();
	}

	public Connection getEPODbConnection() throws SQLException {
		return Server.getEpoDb().getConnection();
	}

	public String getEPOInstallDir() {
		return Server.getEPOInstallDir();
	}
}
