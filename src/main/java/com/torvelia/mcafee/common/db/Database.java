package com.torvelia.mcafee.common.db;

import com.torvelia.Utility.ini.IniFile;
import com.torvelia.mcafee.common.util.Resource;
import com.torvelia.mcafee.common.util.ResourceException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * A database reached through JDBC: its driver, URL and login, read from the program's properties
 * or from the management server's INI file; each connection is a new one.
 */
public class Database {

	private static final Logger m_log = Logger.getLogger(Database.class);

	/**
	 * The management server's INI file, in its install directory.
	 */
	public static final String SERVER_INI = "server.ini";

	private String m_name;
	private String m_url;
	private String m_user;
	private String m_password;

	private Database(String name, String driver, String url, String user, String password, String initSql,
		String validateSql) throws ClassNotFoundException, SQLException {
		m_name = name;
		m_url = url;
		m_user = user == null ? "" : user;
		m_password = password == null ? "" : password;
		Class.forName(driver);
		m_log.info("Opening database " + name + " at " + url);
		Connection conn = getConnection();
		try {
			if (initSql != null) {
				DatabaseUtil.executeUpdate(conn, initSql);
			}
			DatabaseUtil.executeIntQuery(conn, validateSql);
		} finally {
			DatabaseUtil.close(conn);
		}
	}

	/**
	 * Reads the keys &lt;dbName&gt;.db.driver, .db.url, .db.user and .db.password, runs the statement
	 * of the optional key .db.init once, then checks the database with validateSql.
	 */
	public static Database createFromPropertiesFile(Properties props, String dbName, String validateSql)
		throws ResourceException, ClassNotFoundException, SQLException {
		String key = dbName + ".db.";
		return new Database(dbName,
			Resource.getStringOrThrow(props, key + "driver", "Alerting.properties"),
			Resource.getStringOrThrow(props, key + "url", "Alerting.properties"),
			props.getProperty(key + "user"), props.getProperty(key + "password"), props.getProperty(key + "init"),
			validateSql);
	}

	/**
	 * Reads the section [dbName] of the INI file in the directory epo.install.dir names, with the
	 * keys driver, url, user and password, then checks the database with validateSql.
	 */
	public static Database createFromServerINI(Properties props, String dbName, String validateSql)
		throws ResourceException, IOException, ClassNotFoundException, SQLException {
		File file = new File(Resource.getStringOrThrow(props, "epo.install.dir", "Alerting.properties"), SERVER_INI);
		IniFile ini = new IniFile();
		BufferedReader in = new BufferedReader(new FileReader(file));
		try {
			ini.load(in);
		} finally {
			in.close();
		}
		return new Database(dbName, (String)ini.getValue(dbName, "driver"), (String)ini.getValue(dbName, "url"),
			(String)ini.getValue(dbName, "user"),
			(String)ini.getValue(dbName, "password"), null, validateSql);
	}

	/**
	 * A new connection in autocommit mode; the caller closes it.
	 */
	public Connection getConnection() throws SQLException {
		return DriverManager.getConnection(m_url, m_user, m_password);
	}

	/**
	 * @return the name the database was created under, e.g. "alerting" or "epo"
	 */
	public String databaseName() {
		return m_name;
	}
}
