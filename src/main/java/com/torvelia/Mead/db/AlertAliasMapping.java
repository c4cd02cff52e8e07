package com.torvelia.Mead.db;

import com.torvelia.Mead.util.Resource;
import com.torvelia.mcafee.common.db.DatabaseObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

//**************************************************************************************************
//Class:  AlertAliasMapping
//**************************************************************************************************
/**
* Represents a AlertAliasMapping record which can be persisted to the database.  An AlertAliasMapping 
* record represents a mapping of family id to alias file name, ips fixture class, 
* and ips software type.
*/

//**************************************************************************************************

public class AlertAliasMapping extends DatabaseObject
{
	public static final String TABLE_NAME = "AlertAliasMapping";

	/**
	 * Column numbers are 1-based, matching JDBC ResultSet indexes and the slots in PROPERTY_NAMES.
	 */
	public static final int    COL_ALERT_FAMILY		= 1;
	public static final int    COL_ALIAS_FILE		= 2;
	public static final int    COL_FIXTURE_CLASS	= 3;		
	public static final int    COL_SOFTWARE_NAME	= 4;
	public static final int    COL_SOFTWARE_VER		= 5;

	private static final int NUM_COLUMNS = 5;
	private static final int NUM_PROPERTIES = 5;

	/**
	 * Length limits passed to setParam for the string columns. The family id has none.
	 */
	private static final int MAX_LEN_ALIAS_FILE  = 1024;
	private static final int MAX_LEN_FIXTURE     = 255;
	private static final int MAX_LEN_SOFTWARE    = 255;


	/**
	 * Entry 0 is a placeholder so the COL_ values index names directly. For example,
	 * COL_SOFTWARE_NAME (4) gives "FirstMarker".
	 */
	private static final String[] PROPERTY_NAMES = { "", 
													 "AlertFamilyId",
													 "AliasFileName",
													 "FixtureClass",
													 "FirstMarker",
													 "SecondMarker" };

	private long 	m_afid = -1;
	private String	m_aliasFile = "";
	private String 	m_fixClass = null;
	private String 	m_firstMarker = null;
	private String 	m_secondMarker = null;
	private AlertFamily m_alertFam = null;

	/**
	 * The key as last read or added. Updates find the existing row by these values, so the key
	 * fields may change between saves.
	 */
	private String m_orgFixClass;
	private String m_orgFirstMarker;
	private String m_orgSecondMarker;

       /**
        * Create a where statement for this database table object which will return a single 
        * record.  If more than one is returned, that is an error.
        * 
	* @return A string representing a sql where clause to uniquely define the current object.  
        */

	private static final String makeUniqueWhereClause()
	{
		// Select * from AlertAliasMapping where FixtureClass=x AND FirstMarker=y AND SecondMarker=z
		
		AlertAliasMapping dummy = new AlertAliasMapping();
		StringBuffer buf = new StringBuffer();

		// Parameter order is fixture class, first marker, second marker. getMapping and
		// prepareUpdate bind in that order.
		buf.append(" where ").append(dummy.getPropertyName(COL_FIXTURE_CLASS)).append("=?");
		buf.append(" AND ").append(dummy.getPropertyName(COL_SOFTWARE_NAME)).append("=?");
		buf.append(" AND ").append(dummy.getPropertyName(COL_SOFTWARE_VER)).append("=?");

		return buf.toString();
	}

       /**
        * Create a select statement for this database table object which will return a single 
        * record.  If more than one is returned, that is an error.
        * 
	* @return A string representing a sql query to uniquely identify the record.
        */

	private static final String getUniqueQuery()
	{
		return "select * from " + TABLE_NAME + makeUniqueWhereClause();
	}


       /**
        * Called to retrieve the specific alias / object mapping via a unique key:  fixture class,
	*   first marker, and second marker.
        * 
        * @param conn A valid, open, SQL connection
	* @param fixClass The IPS fixture class
	* @param firstMarker The IPS software package installed in the fixture
	* @param secondMarker The IPS software version
        * @return the class object found in the database matching the unique key 
	* @exception SQLException if a database access error occurs or the query returned doesn't 
	*    meet one of the above criteria. 
        */

	public static final AlertAliasMapping getMapping(Connection conn, 
					String fixClass, String firstMarker, String secondMarker) 
					throws SQLException
	{
		AlertAliasMapping ret = null;

		PreparedStatement istmt = conn.prepareStatement(getUniqueQuery());

		istmt.setString(1, fixClass);
		istmt.setString(2, firstMarker);
		istmt.setString(3, secondMarker);

		Vector v = getByQuery(conn, istmt, AlertAliasMapping.class, 1, 1);

		// Check to see if one record was found

		if (v.size() == 0) {
			// None found, retry without the second marker unless that was already tried
			if (secondMarker.length() != 0) {
				// Falls back once to an empty second marker. The retry cannot recurse again
				// because its marker is already empty. For example, ("X","Y","2") finds nothing,
				// so ("X","Y","") is tried, and if that also finds nothing, null is returned.
				return getMapping(conn, fixClass, firstMarker, "");
			}
		} else if (v.size() > 1) {
			// The key must match at most one row. Duplicates are an error rather than picking one.
			throw new SQLException(Resource.getString("db_morethan_one"));
		} else
			ret = (AlertAliasMapping)v.firstElement();

		// Just in case the user tries to obtain and then use it...

		if (ret != null) {
			// Loads the alert family so getAlertFamily works on the returned object.
			ret.calculateProperties(conn);
		}

		return ret;
	}

	public String toString()
	{
		return getAliasFileName();
	}

	public int getNumColumns()
	{
		return NUM_COLUMNS;
	}

	public int getNumProperties()
	{
		return NUM_PROPERTIES;
	}

	public String getPropertyName(int nProperty)
	{
		return PROPERTY_NAMES[nProperty];
	}


	public void add(Connection conn) throws SQLException
	{
		add(conn, true);
	}
	
	public void add(Connection conn, boolean addMapping) throws SQLException
	{
		// The original key is recorded only after the insert succeeds. If super.add throws, the
		// previous key stays in place for later updates.
		super.add(conn, addMapping);

		// Current operation was a success.  Record new rule used for the unique key in case
		// this object is saved again.

		m_orgFixClass = m_fixClass;
		m_orgFirstMarker = m_firstMarker;
		m_orgSecondMarker = m_secondMarker;
	}

        /**
         * Called to retrieve the database sql statement associated 
         * with adding a new object of this type to the database.  
         * 
	 * @return An sql statement
         */

        public String getInsertSql()
        {
                // Five placeholders, which prepareInsert binds in column order.
                return "insert into " + TABLE_NAME + " values(?,?,?,?,?)";
        }

        /**
         * Called to retrieve a list of variables (in the same order as the sql statement used for
	 * adding results back into this object
	 *
         * @param stmt A pre-parsed prepared statement used for updating the database
	 * @exception SQLException if a database access error occurs or the query returned doesn't 
	 *    meet one of the above criteria. 
         */

	public void prepareInsert(PreparedStatement stmt) throws SQLException
	{
		// Indexes 1 to 5 follow the table's column order, which is also the SET order in
		// getUpdateSql.
		setParam(stmt, 1, m_afid);
		setParam(stmt, 2, m_aliasFile, MAX_LEN_ALIAS_FILE);
		setParam(stmt, 3, m_fixClass, MAX_LEN_FIXTURE);
		setParam(stmt, 4, m_firstMarker, MAX_LEN_SOFTWARE);
		setParam(stmt, 5, m_secondMarker, MAX_LEN_SOFTWARE);
	}

       /**
        * Called to retrieve the database sql statement associated 
        * with updating an object to the database.  Note that on existing records, it is possible
	* to alter this object and have the original object persisted to the database if this object
	* is updated.  Only the original object's key is used in this sql statement.
        * 
	* @return An sql statement
        */

	public String getUpdateSql()
	{
		// update AlertAliasMapping set AlertFamilyId=?,AliasFileName=?,FixtureClass=?,FirstMarker=?,SecondMarker=? where FixtureClass=? AND FirstMarker=? and SecondMarker=?

		StringBuffer buf = new StringBuffer(256);
		buf.append("update ").append(TABLE_NAME).append(" set ");
		boolean bFirst = true;

		// Runs over properties 1 to 5, skipping the empty placeholder at 0.
		for (int i = 1; i <= getNumProperties(); i++) {
			if (bFirst == false) {
				buf.append(",");
			} else {
				bFirst = false;
			}

			buf.append(getPropertyName(i)).append("=?");
		}
		// Yields 8 placeholders, five SET values and then three key values, e.g. update
		// AlertAliasMapping set AlertFamilyId=?,...,SecondMarker=? where FixtureClass=? AND
		// FirstMarker=? AND SecondMarker=?. Parameters 6 to 8 take the original key.
		buf.append(makeUniqueWhereClause());
		return buf.toString();
	}

       /**
        * Called to retrieve a list of variables (in the same order as the sql statement used for
	 * adding results back into this object
	 *
         * @param stmt A pre-parsed prepared statement used for updating the database
	 * @exception SQLException if a database access error occurs or the query returned doesn't 
	 *    meet one of the above criteria. 
         */

	public void prepareUpdate(PreparedStatement stmt) throws SQLException
	{
		// Set the fields to replace (i) AlertFamilyId,AliasFileName,FixtureClass,FirstMarker,SecondMarker

		prepareInsert(stmt);

		// Set the keys to find the existing record (i) WHERE FixtureClass=? AND FirstMarker=? AND SecondMarker=?
	
		setParam(stmt, 6, m_orgFixClass);
		setParam(stmt, 7, m_orgFirstMarker);
		setParam(stmt, 8, m_orgSecondMarker);
	}

	/**
	 * Rows are found by the three key columns, so no numeric id is kept.
	 */
	public void setUniqueID(int uniqueID) throws SQLException
	{
	}

	public void setValues(ResultSet results) throws SQLException
	{
		// AlertFamilyId, AliasFileName, FixtureClass, FirstMarker, SecondMarker

		m_afid = results.getLong(COL_ALERT_FAMILY);
		m_aliasFile = results.getString(COL_ALIAS_FILE);
		m_fixClass = results.getString(COL_FIXTURE_CLASS);
		m_firstMarker = results.getString(COL_SOFTWARE_NAME);
		m_secondMarker = results.getString(COL_SOFTWARE_VER);

		// Records the loaded key so a later update finds this row even after the setters change
		// it.
		m_orgFixClass = m_fixClass;
		m_orgFirstMarker = m_firstMarker;
		m_orgSecondMarker = m_secondMarker;
	}

       /**
        * Called to retrieve the dependent database table objects.  In this case, a reference to
	* the alert family database object is retrieved by id, if the family id is set.
        * 
        * @param conn A valid, open, SQL connection
	* @exception SQLException if a database access error occurs or the query returned doesn't 
	*    meet one of the above criteria. 
        */

	public void calculateProperties(Connection conn) throws SQLException
	{
		// -1 is the unset default. In that case no lookup happens and getAlertFamily stays null.
		if(m_afid != -1) {
			m_alertFam = AlertFamily.getById(conn, m_afid);
		}
	}

	public void setAlertFamilyId(long afid) { m_afid = afid; }
	public long getAlertFamilyId() { return m_afid; }

	public void setAliasFileName(String an) { m_aliasFile = an; }
	public String getAliasFileName() { return m_aliasFile; }

	public void setFixtureClass(String ic) { m_fixClass = ic; }
	public String getFixtureClass() { return m_fixClass; }

	public void setFirstMarker(String fm) { m_firstMarker = fm; }
	public String getFirstMarker() { return m_firstMarker; }

	public void setSecondMarker(String sm) { m_secondMarker = sm; }
	public String getSecondMarker() { return m_secondMarker; }

	public AlertFamily getAlertFamily() { return m_alertFam; }
}
