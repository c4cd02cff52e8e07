package com.torvelia.Mead.ui.util;

import com.torvelia.Mead.db.AlertFamily;
import com.torvelia.Mead.db.EventCategory;
import com.torvelia.Mead.server.Server;
import com.torvelia.Mead.util.Resource;
import com.torvelia.mcafee.common.db.DatabaseUtil;
import com.torvelia.mcafee.common.util.StringUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.Collator;
import java.util.Iterator;
import java.util.Locale;
import java.util.TreeMap;

/**
 * Builds, once per instance, the JavaScript arrays and HTML options for the event filter page. The
 * language must be set before the first getter is called.
 */
public class EventFilterUtil
{
    private boolean m_sInitialized = false;
    private StringBuffer m_flategories = new StringBuffer(1024);
    private StringBuffer m_catDisplayNames = new StringBuffer(1024);
    private StringBuffer m_showCategories = new StringBuffer(1024);
    private StringBuffer m_hasThreats = new StringBuffer(1024);
    private StringBuffer m_productSelect = new StringBuffer(1024);
    private String language = null;

    /** javascript flategories array representing the alert families and their associated
     * categories.  Format: flategories[alert] = new Array(category1, category2, ...); ..
     * @throws SQLException
     */
    public String getFlategoriesArray() throws SQLException
    {
        if (!m_sInitialized)
            init();

        return m_flategories.toString();
    }

    /** javascript names array representing the categories and their display names */
    public String getCategoryDisplayNamesArray() throws SQLException
    {
        if (!m_sInitialized)
            init();

        return m_catDisplayNames.toString();
    }

    /** javascript show array representing the list of categories that should be shown
     * initially
     * @throws SQLException
     */
    public String getShowCategoryArray() throws SQLException
    {
        if (!m_sInitialized)
            init();

        return m_showCategories.toString();
    }

    /** javascript hasThreats array representing the list of categories that actually
     * have threat data
     * @throws SQLException
     */
    public String getHasThreatsArray() throws SQLException
    {
        if (!m_sInitialized)
            init();

        return m_hasThreats.toString();
    }

    /** html option list containing the available products */
    public String getProductSelectOptions() throws SQLException
    {
        if (!m_sInitialized)
            init();

        return m_productSelect.toString();
    }

    /** Builds all of the controls values. */
    private void init() throws SQLException
    {
        // Every getter already checks the flag; this repeat covers direct calls.
        if (m_sInitialized)
        {
            return;
        }

        // A call that failed part way may have left some output behind.
        m_flategories.setLength(0);
        m_catDisplayNames.setLength(0);
        m_showCategories.setLength(0);
        m_hasThreats.setLength(0);
        m_productSelect.setLength(0);

        Connection con = null;
        try
        {
            con = Server.getDb().getConnection();

            // Get the list of Alert Families
            AlertFamily[] families = AlertFamily.getAll(con);

            // get the list of categories
            EventCategory[] cats = EventCategory.getAll(con);

            createProductControls(con, families);
            createCategoryControls(cats);
        }
        finally
        {
            // Runs even when a query throws, so the connection is always returned.
            DatabaseUtil.close(con);
        }
        // Set only after both builders return, so an exception leaves the object uninitialized and
        // the next getter calls init again.
        m_sInitialized = true;
    }

    /** creates the product and category to alert mappings. */
    private void createProductControls(Connection con, AlertFamily[] families)
            throws SQLException
    {

        // Sort the families for a consistent ordering (by local name)
        TreeMap familyMap = new TreeMap(Collator.getInstance(new Locale(language)));
        for (int i = 0; i < families.length; i++)
        {
            // Keyed by localized name, so two families with the same localized name keep only the
            // later one.
            familyMap.put(Resource.getDataString(families[i].getName(), language), families[i]);
        }

        // iterate through the families and add them to the flate gories array to allow
        // for alert->category relationships display in the generic rule creation page
        Iterator i = familyMap.keySet().iterator();
        // Buffer starts with "new Array();", then one line per family, e.g. flategories["F"] = new
        // Array("a","b"); A family with no categories gets new Array();
        m_flategories.append("new Array();\n");
        while (i.hasNext())
        {
            String key = (String) i.next();
            AlertFamily currFamily = (AlertFamily) familyMap.get(key);

            m_flategories.append("flategories[\"").append(currFamily.getName()).append("\"] = new Array(");
            String[] cats = EventCategory.getCategoriesForAlert(con, currFamily.getId());
            if (cats.length > 0)
            {
                m_flategories.append("\"").append(cats[0]).append("\"");
            }
            for (int j = 1; j < cats.length; j++)
            {
                m_flategories.append(",\"").append(cats[j]).append("\"");
            }
            m_flategories.append(");\n");

            // add the product to the options array
            m_productSelect.append("<OPTION value=\"")
                    .append(currFamily.getName())
                    .append("\">")
                    .append(key)
                    .append("</OPTION>\n");
        }
    }

    /** creates the category controls. */
    private void createCategoryControls(EventCategory[] categories)
    {
        // Sort the categories for a consistent ordering (by local name)
        TreeMap catMap = new TreeMap(Collator.getInstance(new Locale(language)));
        for (int i = 0; i < categories.length; i++)
        {
            // Keyed by localized name, so two categories with the same localized name keep only
            // the later one.
            catMap.put(Resource.getDataString(categories[i].getName(), language), categories[i]);
        }

        Iterator i = catMap.keySet().iterator();
        m_catDisplayNames.append("new Array();\n");
        m_showCategories.append("new Array();\n");
        m_hasThreats.append("new Array();\n");

        while (i.hasNext())
        {
            String key = (String) i.next();
            EventCategory currCategory = (EventCategory) catMap.get(key);

            // Only the localized name is escaped; the raw category name is written as it is inside
            // the quotes.
            m_catDisplayNames.append("names['").
                    append(currCategory.getName()).
                    append("'] = '").
                    append(StringUtil.safeHtml(key, false)).
                    append("';\n");

            // Every category starts hidden.
            m_showCategories.append("show['").
                    append(currCategory.getName()).
                    append("'] = ").
                    append("false").
                    append(";\n");

            m_hasThreats.append("has_threats['").
                    append(currCategory.getName()).
                    append("'] = ").
                    append(currCategory.getAssociateThreat()).
                    append(";\n");
        }
    }

    public void setLanguage(String lang)
    {
        // Has no effect once init has run, since the built text is kept.
        language = lang;
    }

    public String getLanguage()
    {
        return language;
    }

}
