package com.torvelia.Mead.db;

import com.torvelia.mcafee.common.db.DatabaseObject;
import com.torvelia.mcafee.common.db.SimpleTable;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

//**************************************************************************************************
//Class: AlertFamily
//**************************************************************************************************
/**
* Primarily, AlertFamily represents a list of alerts which can be associated with users and rule
* engine rules.
*/

//**************************************************************************************************

public class AlertFamily extends SimpleTable
{
        /** Name used to look up the unknown product.  */

	public static final String UNKNOWN_SETTING = "UNKNOWN_PRODUCT";

	public static final String TABLE_NAME = "AlertFamily";

	public String getTable() {
		return TABLE_NAME;
	}

       /**
        * Convenience method to retrieve all AlertFamily database objects mapped to the given
        * rule.
        *
        * @param conn A valid, open, SQL connection
        * @param id The rule id
        * @return A collection of AlertFamily database objects mapped to the rule given by
	* 	<i>id</i>.
        * @exception SQLException if a database access error occurs.
        */

        public static final Vector getAFByRuleId(Connection conn, long id) throws SQLException
        {
		// id is a long, so it lands in the SQL as a bare number, e.g. "... where
		// R.AlertUserRuleId=42".
		String q = "select AF.* from AlertFamily as AF left join RuleToAFMapping as R on " + 
				"AF.AlertFamilyId=R.AlertFamilyId where R.AlertUserRuleId=" + 
										id;
		return DatabaseObject.getByQuery(conn, q, AlertFamily.class);
	}

       /**
        * Called to retrieve an instance of this object from the database given a unique ID.
        *
        * @param conn A valid, open, SQL connection
        * @param id A unique identifier into the database
        * @return the class object found in the database matching the unique id found, or null if
        *       one wasn't found.
        * @exception SQLException if a database access error occurs
        */

	public static final AlertFamily getById(Connection conn, long id) throws SQLException
	{
		return (AlertFamily)SimpleTable.getById(conn, TABLE_NAME, id,
				AlertFamily.class);
	}

       /**
        * Called to retrieve an instance of this object from the database given its name.
        *
        * @param conn A valid, open, SQL connection
        * @param name The name to look up
        * @return the class object found in the database matching the name, or null if
        *       one wasn't found.
        * @exception SQLException if a database access error occurs
        */

	public static final AlertFamily getByName(Connection conn, String name) throws SQLException
	{
		return (AlertFamily)SimpleTable.getByName(conn, TABLE_NAME, name,
				AlertFamily.class);
	}

       /**
        * Called to retrieve the known unknown product which has been added to the database.
        *
        * @param conn A valid, open, SQL connection
        * @return the class object previously loaded into the database.
        * @exception SQLException if a database access error occurs.
        */

	public static final AlertFamily getUnknown(Connection conn) throws SQLException
	{
		// Gives null if no row named UNKNOWN_PRODUCT exists, as getByName does.
		return getByName(conn, UNKNOWN_SETTING);
	}

	public static AlertFamily[] getAll(Connection conn) throws SQLException
	{
		// toArray with a typed empty array yields AlertFamily[], which has zero length when the
		// table is empty.
		return (AlertFamily[])DatabaseObject.getByQuery(conn, "select * from " + TABLE_NAME + " ", 
                                AlertFamily.class).
					toArray(new AlertFamily[0]);
	}

      public String getInsertSql()
      {
              // Only the first column is a parameter. The other five columns are always inserted
              // as NULL.
              return "insert into " + TABLE_NAME + " values(?, NULL, NULL, NULL, NULL, NULL)";
      }

}
