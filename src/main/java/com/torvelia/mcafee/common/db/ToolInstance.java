package com.torvelia.mcafee.common.db;

import com.torvelia.Mead.RuleEngine.Rules.Actions.ExtToolAction;
import com.torvelia.Mead.server.Server;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeSet;

import javax.servlet.ServletContext;

import org.apache.log4j.Logger;

/**
 * The registered executables, name to path, kept in a properties file in the directory
 * epo.install.dir names; and the questions about their use by the command lines in Tools.
 */
public class ToolInstance {

	private static final Logger m_log = Logger.getLogger(ToolInstance.class);

	public static final String FILE_NAME = "RegisteredTools.properties";

	private static Properties m_tools = new Properties();

	private static File getFile() {
		return new File(Server.getEPOInstallDir(), FILE_NAME);
	}

	/**
	 * Reads the registered executables from their file.
	 *
	 * @throws FileNotFoundException when the file is missing
	 */
	public static synchronized void loadRegisteredTools() throws FileNotFoundException, IOException {
		Properties tools = new Properties();
		InputStream in = new FileInputStream(getFile());
		try {
			tools.load(in);
		} finally {
			in.close();
		}
		m_tools = tools;
		m_log.debug("Registered executables: " + m_tools.keySet());
	}

	/**
	 * Creates the file with no executable registered.
	 */
	public static synchronized void createRegisteredTools(ServletContext context) throws IOException {
		m_tools = new Properties();
		save();
	}

	private static void save() throws IOException {
		File file = getFile();
		file.getAbsoluteFile().getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		try {
			m_tools.store(out, "Registered executables: name=path");
		} finally {
			out.close();
		}
	}

	/**
	 * @return the path of the executable, or null when it is not registered
	 */
	public static synchronized String getExeCommand(String name) {
		return name == null ? null : m_tools.getProperty(name);
	}

	public static synchronized int getExeCount() {
		return m_tools.size();
	}

	/**
	 * @return the names of the registered executables, sorted
	 */
	public static synchronized Iterator getToolNames() {
		return new TreeSet(m_tools.keySet()).iterator();
	}

	public static synchronized boolean isExeNameSaved(String name) {
		return m_tools.containsKey(name);
	}

	/**
	 * Registers the executable, or changes its path, and saves the file.
	 */
	public static synchronized void setRegisteredTool(String name, String path) throws IOException {
		m_tools.setProperty(name, path);
		save();
	}

	public static synchronized void removeExe(String name) throws IOException {
		m_tools.remove(name);
		save();
	}

	public static boolean isCmdNameSaved(Connection conn, String displayName) throws SQLException {
		return exists(conn, "select count(*) from Tools where DisplayName=?", new Object[] {displayName});
	}

	/**
	 * @return whether a notification target runs the command line
	 */
	public static boolean isCmdLineUsedByResponse(Connection conn, int toolId) throws SQLException {
		return exists(conn, "select count(*) from NotificationTargetSettings where [Name]=? and [Value]=?",
			new Object[] {ExtToolAction.TOOL_TAG, Integer.toString(toolId)});
	}

	public static boolean isExeUsedByCmdLine(Connection conn, String exeName, int appAssociation) throws SQLException {
		return exists(conn, "select count(*) from Tools where ExeName=? and AppAssociation=?",
			new Object[] {exeName, new Integer(appAssociation)});
	}

	/**
	 * Makes the command lines that ran the executable under its old name use the new one.
	 */
	public static void updateToolInstanceNames(Connection conn, String newName, String oldName) throws SQLException {
		PreparedStatement stmt = conn.prepareStatement("update Tools set ExeName=? where ExeName=?");
		try {
			stmt.setString(1, newName);
			stmt.setString(2, oldName);
			stmt.executeUpdate();
		} finally {
			DatabaseUtil.close(stmt);
		}
	}

	private static boolean exists(Connection conn, String countSql, Object[] args) throws SQLException {
		PreparedStatement stmt = conn.prepareStatement(countSql);
		try {
			for (int i = 0; i < args.length; i++) {
				stmt.setObject(i + 1, args[i]);
			}
			ResultSet rs = stmt.executeQuery();
			return rs.next() && rs.getInt(1) > 0;
		} finally {
			DatabaseUtil.close(stmt);
		}
	}
}
