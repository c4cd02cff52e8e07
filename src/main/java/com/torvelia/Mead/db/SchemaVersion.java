/*
 * Checks that the schema version stored in the database equals the one this code expects, and
 * turns a mismatch or SQL failure into a SchemaVersionException with a formatted message. The
 * Database overload opens a connection, passes it to the Connection overload and closes it
 * afterwards.
 */
package com.torvelia.Mead.db;

import com.torvelia.Mead.util.Resource;
import com.torvelia.mcafee.common.db.Database;
import com.torvelia.mcafee.common.db.DatabaseUtil;

import java.sql.Connection;
import java.sql.SQLException;

/** simple class to help with verifying and enforcing the schema for
  * this database
  */
public class SchemaVersion
{
   /** Schema version this code expects to find in the database. */
   public static final int DB_SCHEMA_VERSION = 46;

   /**
    * Reads the Value column of the AlertingConfig row named SchemaVersion, and the result is read
    * as an int.
    */
   public static String GET_SCHEMA_VERSION =
      "select [Value] from AlertingConfig where [Name]='SchemaVersion'";

   public static void verifyDbSchemaVersion(Database db) throws SchemaVersionException
   {
      Connection con = null;
      try
      {
         con = db.getConnection();
         SchemaVersion.verifyDbSchemaVersion(con);
      }
      catch(SQLException en)
      {
         throw new SchemaVersionException(
            Resource.formatString("schemaversion_template_sql_error", en.toString()));
      }
      finally
      {
         // Runs on success and on failure, so the connection opened here does not outlive the
         // check.
         DatabaseUtil.close(con);
      }
   }

   /**
    * The caller owns this connection, and it is left open.
    */
   public static void verifyDbSchemaVersion(Connection con) throws SchemaVersionException
   {
      try
      {
         int version = DatabaseUtil.executeIntQuery(con, GET_SCHEMA_VERSION);
         
         // An exact match is required, so a database at 45 or at 47 fails alike, and both numbers
         // go into the message.
         if(version != DB_SCHEMA_VERSION)
         {
            throw new SchemaVersionException(Resource.formatString("schemaversion_template_mismatch",
               new Object[]{Integer.toString(DB_SCHEMA_VERSION),
                            Integer.toString(version)}));
         }
      }
      catch(SQLException en)
      {
         throw new SchemaVersionException(
            Resource.formatString("schemaversion_template_sql_error", en.toString()));
      }
   }
}
