package com.torvelia.mcafee.common.db.destination;

import com.torvelia.mcafee.common.db.DatabaseObject;

import java.lang.reflect.InvocationTargetException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A destination notifications go to: a row of a table with the columns &lt;table&gt;Id, Name and
 * a third one the subclass names, read and written through its getter and setter.
 */
public abstract class DestinationTable extends DatabaseObject {

	/**
	 * -1 until the row is added.
	 */
	private long m_id = -1;
	private String m_name = null;

	public abstract String getTable();

	/**
	 * @return the name of the third column, which is also the name of its property
	 */
	public abstract String getThirdColumnName();

	public abstract String getThirdColumnLabel(String language);

	public String getThirdColumnValue()
		throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		return (String)getProperty(getThirdColumnName());
	}

	public String getInsertSql() {
		return "insert into " + getTable() + " ([Name], " + getThirdColumnName() + ") values(?, ?)";
	}

	public void prepareInsert(PreparedStatement stmt) throws SQLException {
		setParam(stmt, 1, m_name);
		try {
			setParam(stmt, 2, getThirdColumnValue());
		} catch (Exception e) {
			throw new SQLException("Cannot read " + getThirdColumnName() + ": " + e);
		}
	}

	public String getUpdateSql() {
		return "update " + getTable() + " set [Name]=?, " + getThirdColumnName() + "=? where " + getTable() + "Id=?";
	}

	public void prepareUpdate(PreparedStatement stmt) throws SQLException {
		prepareInsert(stmt);
		stmt.setLong(3, m_id);
	}

	public void setValues(ResultSet rs) throws SQLException {
		m_id = rs.getLong(1);
		m_name = rs.getString(2);
		try {
			getClass().getMethod("set" + getThirdColumnName(), String.class).invoke(this, rs.getString(3));
		} catch (Exception e) {
			throw new SQLException("Cannot set " + getThirdColumnName() + ": " + e);
		}
	}

	public void setUniqueID(int id) throws SQLException {
		m_id = id;
	}

	public long getId() {
		return m_id;
	}

	public String getName() {
		return m_name;
	}

	public void setName(String name) {
		m_name = name;
	}
}
