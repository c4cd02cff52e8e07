package com.torvelia.Mead.db;

import com.torvelia.mcafee.common.db.DatabaseObject;
import com.torvelia.mcafee.common.db.DatabaseUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * class: SettingsTable
 *
 * Description: a table of name/value settings rows.
 */
public abstract class SettingsTable extends DatabaseObject {
	
	private static final Logger m_log = Logger.getLogger(SettingsTable.class);	
	
	public static final int BASE_NUM_COLUMNS = 2;

	private HashMap m_settings = new HashMap();

	// For inserting
   protected Iterator m_addIterator;

	protected abstract String getTable();

	protected abstract String getClearSql();

   public abstract String[] getPropertyNames();

	public abstract void setAdditionalValues(ResultSet rset) throws SQLException;

	public abstract int getNameCol();

	public abstract int getValueCol();

	public abstract int getNameColLength();

	public abstract int getValueColLength();



	/**
   * Constructor for empty settings tables. Registers each property name
   * with no value.
   *
   */
   public SettingsTable()
   {
     setupPropertyNames();
   }

	/**
	 * Setups the hashmap used to hold all the settings.
	 */
	protected void setupPropertyNames() {
		String[] props = getPropertyNames();
		if (props != null)
		{
			for (int i = 0; i < props.length; i++) {
				m_settings.put(props[i], null);
			}
		}
	}

	/**
	 * Initializes each property with default values.
	 * @param defaultValues the default values to set as current
	 */
	protected void initDefaultValues(String[] defaultValues) {
		String[] props = getPropertyNames();
		for (int i = 0; i < props.length; i++) {
			setProperty(props[i], defaultValues[i]);
		}
	}

	/**
	 * method: setValues
	 *
	 * Description: This method will setup the values in the hash map with those
	 * found in the DB
	 *
	 * @param rset a <code>ResultSet</code> value
	 * @exception SQLException if an error occurs
	 */
	public void setValues(ResultSet rset) throws SQLException {
		do {
			String name = rset.getString(getNameCol());
			String value = rset.getString(getValueCol());
			m_log.debug("Found setting: " + name + " value: " + value);
			if (name != null) {
				m_settings.put(name, value);
			}

			setAdditionalValues(rset);

		} while (rset.next());
	}

	public String getInsertSql()
	{
		return
				"insert into " + getTable()
				+ " values(?, ?)";
	}

	public void prepareInsert(PreparedStatement stmt) throws SQLException
	{
		Map.Entry entry = (Map.Entry)m_addIterator.next();
		setParam(stmt, 1, (String)entry.getKey(), getNameColLength());
		setParam(stmt, 2, (String)entry.getValue(), getValueColLength());
	}

	public String getUpdateSql()
	{
		return
				"update " + getTable()
				+ " set [Name]=?, [Value]=? where [Name]=?";
	}

	public void prepareUpdate(PreparedStatement stmt) throws SQLException
	{
		Map.Entry entry = (Map.Entry)m_addIterator.next();
		setParam(stmt, 1, (String)entry.getKey(), getNameColLength());
		setParam(stmt, 3, (String)entry.getKey(), getNameColLength());
		setParam(stmt, 2, (String)entry.getValue(), getValueColLength());
	}

	private void validateSettings() throws SQLException {
		String[] props = getPropertyNames();

		if (props.length != m_settings.size()) {
			// A size mismatch skips validation.
			return;
		}

		for (int i = 0; i < props.length; i++) {
			if (!m_settings.containsKey(props[i])) {
				throw new SQLException("Failed to find a setting for: " + props[i]);
			}
		}

	}

	/**
	 * method: add
	 *
	 * Description: add to the db
	 *
	 * @param con a <code>Connection</code> value
	 * @param dryRun a <code>boolean</code> value: only validate, write nothing
	 * @exception SQLException if an error occurs
	 */
	public void add(Connection con, boolean dryRun) throws SQLException {
		validateSettings();
		if (dryRun) {
			return;
		}

		DatabaseUtil.executeUpdate(con, getClearSql());

		m_addIterator = m_settings.entrySet().iterator();

		while (m_addIterator.hasNext()) {
			super.add(con, false);
		}
	}

//Inherit javadoc
public void add(Connection con) throws SQLException
{
	add(con, false);
}

//Inherit javadoc
public void update(Connection con) throws SQLException {
	add(con, false);
}

	/**
	 * method: getProperty
	 *
	 * Description: gets a specific property
	 *
	 * @param key a <code>String</code> value
	 * @return an <code>Object</code> value
	 */
	public Object getProperty( String key) {
		Object value = m_settings.get(key);
		m_log.debug("Getting setting: " + key + " Value: " + value);
		return m_settings.get(key);
	}

	/**
	 * method: setProperty
	 *
	 * Description: sets a specific property
	 *
	 * @param key a <code>String</code> value
	 * @param value a <code>String</code> value
	 */
	public void setProperty(String key, String value) {
		m_log.debug("Setting setting: " + key + " Value: " + value);
		m_settings.put(key, value);
	}
}
