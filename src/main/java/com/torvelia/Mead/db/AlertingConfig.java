/*
 * Keeps the alerting settings as named string values in the AlertingConfig table and gives typed
 * access to them. Each setting is picked by an integer index into PROPERTY_NAMES, and the
 * constructor's defaults follow that same order. loadConfig reads every row of the table into a
 * single instance and accepts only zero or one match. The getters convert the stored string and,
 * when reading or parsing fails, log the error and fall back to 0, false or null. The setters
 * store the string form of their argument.
 */
package com.torvelia.Mead.db;

import com.torvelia.Mead.util.Resource;
import com.torvelia.mcafee.common.db.DatabaseObject;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import org.apache.log4j.Logger;

public class AlertingConfig extends SettingsTable {

    private static final Logger m_log = Logger.getLogger(AlertingConfig.class);

    /**
     * Reported by getNameColLength as the width of the name column.
     */
    public static final int MAX_LEN_NAME = 64;
    public static final int MAX_LEN_VALUE = 2048;

    /**
     * Each PROP_ value is a position in PROPERTY_NAMES and in the defaults array in the
     * constructor. Adding a setting means appending to both arrays at the same index, or getters
     * and setters will read the wrong name.
     */
    private static final int PROP_SCHEMA_VERSION = 0;
    private static final int PROP_PAGE_COUNT = 1;
    private static final int PROP_AUTO_REFRESH_PERIOD = 2;

    private static final int PROP_AUTO_FRESH_ACTIVATED = 3;

    private static final int PROP_ALLOW_SITE_TO_VIEW_GLOBAL = 4;
    private static final int PROP_SMTP_SERVER = 5;
    private static final int PROP_SMTP_FROM_ADDR = 6;

    private static final int PROP_ALLOW_SITE_TO_EDIT_TARGETS = 7;

    private static final String[] PROPERTY_NAMES = {"SchemaVersion",
            "pageCount", "autoRefreshPeriod", "autoRefreshActivated",
            "allowSiteToViewGlobal", "smtpServer", "smtpFromAddr",
            "allowSiteToEditTargets"};

    public static final String TABLE_NAME = "AlertingConfig";

    public AlertingConfig() {
        // The defaults are positional, so "30000" becomes the autoRefreshPeriod default only
        // because it sits third, at index 2.
        initDefaultValues(new String[]{
                "0", // PROP_SCHEMA_VERSION
                "10", // PROP_PAGE_COUNT
                "30000", // PROP_AUTO_REFRESH_PERIOD
                "1", // PROP_AUTO_FRESH_ACTIVATED
                "true", // PROP_ALLOW_SITE_TO_VIEW_GLOBAL
                "(unset)", // PROP_SMTP_SERVER
                "nobody", // PROP_SMTP_FROM_ADDR
                "true", // PROP_ALLOW_SITE_TO_EDIT_TARGETS
        });

    }

    /**
     * epoUser is used only to build the error message when more than one configuration is found.
     */
    public static final AlertingConfig loadConfig(Connection dbConn, String epoUser)
            throws SQLException {
        Vector configList = DatabaseObject.getByQuery(dbConn,
                "select * from AlertingConfig", AlertingConfig.class);

        // An empty table gives null, not a default-filled object, so callers must handle a missing
        // configuration.
        if (configList.size() < 1) {
            return null;
        }

        // A second matching result is treated as corrupt data and fails the whole load.
        if (configList.size() > 1) {
            throw new SQLException(Resource.getString(
                    "userrule_morethan_one_userrule", epoUser));
        }

        return (AlertingConfig) configList.firstElement();
    }

    public static final AlertingConfig loadConfig(Connection dbConn) throws SQLException {
        // Delegates with a null user, so any duplicate-configuration message is built without a
        // user name.
        return loadConfig(dbConn, null);
    }

    // ------------------------------------------------------------------------
    // Overrides of abstract base class methods
    // ------------------------------------------------------------------------

    protected String getTable() {
        return TABLE_NAME;
    }

    public String[] getPropertyNames() {
        return PROPERTY_NAMES;
    }

    public void setAdditionalValues(ResultSet rs) throws SQLException {
        // no op
    }

    public int getNameCol() {
        // Names are taken from the first column of each row and values from the second.
        return 1;
    }

    public int getValueCol() {
        return 2;
    }

    public int getNameColLength() {
        return MAX_LEN_NAME;
    }

    public int getValueColLength() {
        return MAX_LEN_VALUE;
    }

    protected String getClearSql() {
        // Has no where clause, so it removes every setting row in the table.
        return "delete from " + TABLE_NAME;
    }

    // ----------------------------------------------------------------
    // For this object, this method is not needed and not supported
    // ----------------------------------------------------------------
    public void setUniqueID(int nextID) throws SQLException {
        // no op
    }

    // ------------------------------------------------------------------
    // Accessors for the various preference values
    // ------------------------------------------------------------------
    private Boolean getBoolean(int key, String logKey) {

        // new Boolean(String) is true only for "true" in any letter case, so a null from a failed
        // read, or any other text, gives false.
        return new Boolean(getString(key, logKey));
    }

    /**
     * Returns the raw stored string, or null after logging under logKey if the property cannot be
     * read.
     */
    private String getString(int key, String logKey) {

        String retVal = null;
        try {
            retVal = (String) getProperty(PROPERTY_NAMES[key]);
        } catch (Exception e) {
            m_log.error(Resource.getString(logKey), e);
        }

        return retVal;
    }

    private int getInteger(int key, String logKey) {

        int retVal = 0;
        try {
            // A value that is not a plain decimal integer, such as "ten", is logged and read as 0.
            retVal = Integer.parseInt((String) getProperty(PROPERTY_NAMES[key]));
        } catch (Exception e) {
            m_log.error(Resource.getString(logKey), e);
        }

        return retVal;
    }

    private long getLong(int key, String logKey) {
        long retVal = 0L;
        try {
            // With the default "30000" this returns 30000L, and an unparsable value is logged and
            // returns 0L.
            retVal = Long.parseLong((String) getProperty(PROPERTY_NAMES[key]));
        } catch (Exception e) {
            m_log.error(Resource.getString(logKey), e);
        }
        return retVal;
    }

    public int getSchemaVersion() {
        return getInteger(PROP_SCHEMA_VERSION, "config_bad_schema_version");
    }

    public int getPageCount() {

        return getInteger(PROP_PAGE_COUNT, "config_bad_page_count");
    }

    public void setPageCount(int count) {
        setProperty(PROPERTY_NAMES[PROP_PAGE_COUNT],
                Integer.toString(count));
    }

    public long getAutoRefreshPeriod() {

        return getLong(PROP_AUTO_REFRESH_PERIOD, "config_bad_auto_refresh_period");
    }

    public void setAutoRefreshPeriod(long period) {
        setProperty(PROPERTY_NAMES[PROP_AUTO_REFRESH_PERIOD],
                Long.toString(period));
    }

    public int getAutoRefreshActivated() {

        return getInteger(PROP_AUTO_FRESH_ACTIVATED, "config_bad_auto_refresh_activated");
    }

    public void setAutoRefreshActivated(int activated) {
        setProperty(PROPERTY_NAMES[PROP_AUTO_FRESH_ACTIVATED],
                Integer.toString(activated));
    }

    public Boolean getAllowSiteToViewGlobal() {
        return getBoolean(PROP_ALLOW_SITE_TO_VIEW_GLOBAL, "config_bad_site_admin");
    }

    public void setAllowSiteToViewGlobal(Boolean val) {
        // val.toString() throws NullPointerException on a null argument, so no null is ever stored
        // here.
        setProperty(PROPERTY_NAMES[PROP_ALLOW_SITE_TO_VIEW_GLOBAL],
                val.toString());
    }

    public Boolean getAllowSiteToEditTargets() {
        // Shares its error key with getAllowSiteToViewGlobal, so a failure in either one logs the
        // same message.
        return getBoolean(PROP_ALLOW_SITE_TO_EDIT_TARGETS, "config_bad_site_admin");
    }

    public void setAllowSiteToEditTargets(Boolean val) {
        setProperty(PROPERTY_NAMES[PROP_ALLOW_SITE_TO_EDIT_TARGETS],
                val.toString());
    }

    public void setSmtpServer(String server) {
        // The string is stored unchanged, without any length check against MAX_LEN_VALUE.
        setProperty(PROPERTY_NAMES[PROP_SMTP_SERVER], server);
    }

    public String getSmtpServer() {
        return getString(PROP_SMTP_SERVER, "config_no_smtp_server");
    }

    public void setSmtpFromAddr(String addr) {
        setProperty(PROPERTY_NAMES[PROP_SMTP_FROM_ADDR], addr);
    }

    public String getSmtpFromAddr() {
        return getString(PROP_SMTP_FROM_ADDR, "config_no_smtp_from_addr");
    }
}
