/*
 * Keeps process-wide caches that map decimal id strings to names for alert families and event
 * categories, plus an on-demand map of rule names for a user. setDb must be called before
 * loadProductsAndCategories or getRuleNames, because both take their connections from m_db.
 * setConfig supplies the configuration used to build the rule query. loadProductsAndCategories
 * empties and refills the two static maps, and the other methods read from or add to those same
 * maps.
 */
package com.torvelia.Mead.db;

import com.torvelia.Mead.RuleEngine.Rules.NotificationTarget.NotificationTargetFactoryException;
import com.torvelia.Mead.server.Server;
import com.torvelia.mcafee.common.db.Database;
import com.torvelia.mcafee.common.db.DatabaseUtil;
import com.torvelia.mcafee.common.db.epo.EpoUser;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;

public class MappingUtil {
    private static final Logger m_log = Logger.getLogger(MappingUtil.class);

    private static Map m_products = new HashMap();
    private static Map m_categories = new HashMap();
    private static Database m_db = null;
    private static AlertingConfig m_config = null;


    public static void setDb(Database db) {
        m_db = db;
    }

    public static void setConfig(AlertingConfig config) {
        m_config = config;
    }

    // -----------------------------------------------------------------
    // Load the products and categories mapping from the database
    // -----------------------------------------------------------------
    public static void loadProductsAndCategories() throws SQLException,
            NotificationTargetFactoryException, ClassNotFoundException {
        Connection dbConn = null;
        try {
            dbConn = m_db.getConnection();

            // The maps are cleared before any reading starts, so a failed load leaves them empty
            // rather than holding stale names.
            clearData();

            // Get all the data
            AlertFamily[] products = AlertFamily.getAll(dbConn);
            EventCategory[] eventCats = EventCategory.getAll(dbConn);
            AlertUserRule[] userRules = (AlertUserRule[]) AlertUserRule.
                    getAllUserRules(dbConn, AlertUserRule.class,
                            Server.getNotificationTargetFactory()).
                    toArray(new AlertUserRule[0]);

            storeProducts(products);
            storeEvents(eventCats);
        } catch (SQLException e) {
            m_log.error("", e);
            // The error is logged with its full stack trace first. The rethrown exception carries
            // only the message, not the SQL state or the original cause.
            throw new SQLException(e.getMessage());
        } finally {
            // The connection is closed on both the success and the failure path.
            DatabaseUtil.close(dbConn);
        }

    }

    /**
     * Keys come from Long.toString, so family id 7 is stored under "7" and a lookup with "07"
     * returns null.
     */
    public static String getProductNameKeyFromId(String id) {
        if (m_products == null || id == null) {
            return null;
        }

        return (String) (m_products.get(id));
    }

    public static String getCategoryNameKeyFromId(String id) {
        if (m_categories == null || id == null) {
            return null;
        }

        return (String) (m_categories.get(id));
    }


    public static void storeProducts(AlertFamily[] rows) {
        if (rows == null) {
            return;
        }

        for (int i = 0; i < rows.length; i++) {
            // A duplicate id overwrites the earlier name, and a null array is ignored.
            m_products.put(Long.toString(rows[i].getId()),
                    rows[i].getName());
        }
    }

    public static void storeEvents(EventCategory[] rows) {
        if (rows == null) {
            return;
        }

        for (int i = 0; i < rows.length; i++) {
            m_categories.put(Long.toString(rows[i].getId()),
                    rows[i].getName());
        }
    }

    public static final Map getProductNames() {
        // Returns the shared map itself, so callers see later reloads, and any change they make
        // alters the cache.
        return m_products;
    }

    public static final Map getCategoryNames() {
        return m_categories;
    }

    public static final Map getRuleNames(EpoUser epoUser) {
        Map userRules = new HashMap();

        // The query comes from QueryUtil, built from the user and the configuration given to
        // setConfig.
        String getQuery = QueryUtil.makeAlertUserRuleQuery(0, epoUser, m_config);
        Connection dbConn = null;
        try {
            dbConn = m_db.getConnection();

            Vector rules = (AlertUserRule.
                    getByQuery(dbConn, getQuery, AlertUserRule.class));

            if (rules != null) {
                AlertUserRule rule;
                for (Iterator i = rules.iterator(); i.hasNext();) {
                    rule = (AlertUserRule) i.next();

                    userRules.put(Long.toString(rule.getId()),
                            rule.getRuleName());
                }
            }
        } catch (SQLException e) {
            // A query failure is only logged, so the caller gets whatever rules were collected
            // before it, often an empty map.
            m_log.error("", e);
        } finally {
            DatabaseUtil.close(dbConn);
        }

        return userRules;
    }

    private static void clearData() {
        m_products.clear();
        m_categories.clear();
    }
}
