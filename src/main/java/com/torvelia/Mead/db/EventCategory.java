/*
 * Maps rows of the EventCategory table to objects that add a threat flag to the name and id
 * handled by SimpleTable. Static finders build SQL, run it through SimpleTable or DatabaseObject
 * and return typed objects, arrays or plain name strings. getByEventId reads EventFilter on one
 * connection and then loads the category on a second one. The insert and update SQL are paired
 * with prepareInsert and prepareUpdate, and prepareUpdate reuses prepareInsert, so the placeholder
 * order in both statements must keep Name first and AssociateThreat second.
 */
package com.torvelia.Mead.db;

import com.torvelia.mcafee.common.db.DatabaseObject;
import com.torvelia.mcafee.common.db.DatabaseUtil;
import com.torvelia.mcafee.common.db.SimpleTable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

public class EventCategory extends SimpleTable {

    public final static String UNKNOWN_CATEGORY = "UNKNOWN_CATEGORY";
    public static final String TABLE_NAME = "EventCategory";

    /**
     * Stored in the AssociateThreat column. It is read from result column 3 and bound as statement
     * parameter 2.
     */
    boolean m_isThreat;

    // -----------------------------------------------------------------
    // Base class abstract method implementations
    // -----------------------------------------------------------------

    public String getTable() {
        return TABLE_NAME;
    }

    public EventCategory() {
        super();
        m_isThreat = false;
    }

    /**
     * Looks up by the Name column through SimpleTable, using this table's name and class.
     */
    public static EventCategory getByName(Connection dbConn, String name)
            throws SQLException {
        return (EventCategory) SimpleTable.
                getByName(dbConn, TABLE_NAME, name, EventCategory.class);
    }

    public static EventCategory getById(Connection dbConn, long id)
            throws SQLException {
        return (EventCategory) SimpleTable.
                getById(dbConn, TABLE_NAME, id, EventCategory.class);

    }

    // -------------------------------------------------------------------
    // Find the category of an event
    // -------------------------------------------------------------------

    public static EventCategory getByEventId(Connection dbConn,
                                             Connection catDbConn, int iEventId) throws SQLException {
        // Look up the category ID
        String query =
                "select * from EventFilter where EventID=" + iEventId;

        // Find and return it
        Statement stmt = null;
        try {
            stmt = dbConn.createStatement();
            ResultSet rs = stmt.executeQuery(query);
            EventCategory cat = null;
            if (rs.next()) {
                // Only the first EventFilter row is used. For iEventId 1024 the query reads
                // EventID=1024, and if no row matches, null is returned without touching
                // catDbConn.
                cat = EventCategory.getById(catDbConn,
                        rs.getLong("EventCategory"));
            }
            return cat;
        } finally {
            DatabaseUtil.close(stmt);
        }
    }

    // -------------------------------------------------------------------
    // Find the unknown event category
    // -------------------------------------------------------------------

    public static EventCategory getUnknown(Connection dbConn)
            throws SQLException {
        // Resolves the category whose name is the literal UNKNOWN_CATEGORY.
        return getByName(dbConn, EventCategory.UNKNOWN_CATEGORY);
    }

    // ----------------------------------------------------------------
    // Find the Categories Associated with RuleId
    // ----------------------------------------------------------------

    public static Vector getCatByRuleId(Connection dbConn, long id)
            throws SQLException {

        // The where clause tests a RuleToCatMapping column, so even with the left join only
        // categories that have a mapping row for this rule id are returned.
        String getQuery =
                "select C.* from " + EventCategory.TABLE_NAME + " as C" +
                        " left join RuleToCatMapping as R" +
                        " on C.EventCategoryId" +
                        "=R.EventCategoryId" +
                        " where R.AlertUserRuleId=" + id;

        return DatabaseObject.getByQuery(dbConn, getQuery, EventCategory.class);
    }

    public static Vector getAllEventIdsWithCategory(Connection dbConn)
            throws SQLException {

        // Returns every EventCategory row, the same set as getAll, but as a Vector.
        String getQuery =
                "select C.* from " + EventCategory.TABLE_NAME + " as C ";

        return DatabaseObject.getByQuery(dbConn, getQuery, EventCategory.class);
    }

    public static EventCategory[] getAll(Connection dbConn) throws SQLException {
        String getQuery =
                "select * from " + EventCategory.TABLE_NAME + " ";
        Vector v = DatabaseObject.getByQuery(dbConn, getQuery, EventCategory.class);
        // Passing a zero-length array lets toArray allocate one of the right size, so an empty
        // table gives an empty array.
        return (EventCategory[]) v.toArray(new EventCategory[0]);
    }

    public static String[] getCategoriesForAlert(Connection dbConn, long familyId) throws SQLException {
        // Each category name mapped to the alert family id is returned, and a mapping with no
        // matching EventCategory row yields a null name.
        String getQuery = "select ec.Name as EventCategoryName" +
                " from AFToCatMapping as afec" +
                " left join AlertFamily as af on afec.AlertFamilyId=af.AlertFamilyId" +
                " left join EventCategory as ec on afec.EventCategoryId=ec.EventCategoryId" +
                " where afec.AlertFamilyId=" + familyId;


        Statement stmt = dbConn.createStatement();
        String[] s = new String[0];
        Vector categories = new Vector();
        try {
            ResultSet rs = stmt.executeQuery(getQuery);

            while (rs.next()) {
                categories.add(rs.getString(1));
            }

            // If no row matches, the initial zero-length array is returned unchanged.
            s = (String[]) categories.toArray(s);
        } finally {
            DatabaseUtil.close(stmt);
        }

        return s;
    }

    public String getInsertSql() {
        StringBuffer sb = new StringBuffer();
        // The table is written with seven columns. Only the first two are bound, and the other
        // five are set to NULL.
        sb.append("insert into ").append(getTable()).append(" values(?, ?, NULL, NULL, NULL, NULL, NULL)");
        return sb.toString();
    }

    public void prepareInsert(PreparedStatement prep) throws SQLException {
        super.prepareInsert(prep);
        // The threat flag is bound after the base class call and fills the second placeholder.
        prep.setBoolean(2, m_isThreat);
    }

    public String getUpdateSql() {
        StringBuffer sb = new StringBuffer();
        // For this table the SQL reads "update EventCategory set Name=?, AssociateThreat=? where
        // EventCategoryId=?", with the key column formed from the table name plus "Id".
        sb.append("update ").append(getTable()).append(" set ").
                append("Name").append("=?, ").
                append("AssociateThreat").append("=? where ").
                append(getTable()).append("Id=?");

        return sb.toString();
    }

    public void prepareUpdate(PreparedStatement prep) throws SQLException {
        // Reuses the insert binding because parameters 1 and 2 hold the same values in both
        // statements. Only the id then goes to parameter 3.
        prepareInsert(prep);
        prep.setLong(3, getId());
    }

    public void setValues(ResultSet rs) throws SQLException {
        super.setValues(rs);
        // Column 3 of the table row holds AssociateThreat.
        m_isThreat = rs.getBoolean(3);
    }

    public boolean getAssociateThreat() {
        return m_isThreat;
    }

    public void setAssociateThreat(boolean b) {
        m_isThreat = b;
    }
}
