package com.torvelia.Mead.ui;

import com.torvelia.Mead.server.Server;
import com.torvelia.Mead.ui.util.PropDisplay;
import com.torvelia.Mead.util.Resource;
import com.torvelia.mcafee.common.db.Database;
import com.torvelia.mcafee.common.ui.PropertyPageBean;
import com.torvelia.mcafee.common.ui.util.PropDisplayInterface;

/**
 * Base class for a property page.
 */
public abstract class SaltPropPage extends PropertyPageBean
{
    /**
     * Gets the underlying database instance
     */
    public Database getMainDb()
    {
        return Server.getDb();
    }
 
    /**
     * Gets the prefix for strings used when getting text from the resource bundle
     * 
     * @return prefix to use for the string keys
     */
    protected abstract String getBaseStringKey();

    /**
     * Gets the prop display instance to use in this page
     * 
     * @param p_userLocale
     *            current user's locale
     */
    protected abstract PropDisplay getPropDisplay(String p_userLocale);

    /**
     * These methods return the strings to display at the appropriate place
     * in the HTML paging table
     * 
     * Get the table header text for the property page
     * 
     * @param p_langId
     *            Language id to translate into
     * @return translated string for the header
     */
    protected String getTableHeaderText(String p_langId)
    {
        String headerStr = getBaseStringKey() + "_details";
        return Resource.getString(headerStr, m_lang);
    }

    /**
     * Get the text for the next entry button
     * 
     * @param p_langId
     *            Language id to translate into
     * @return translated string for the next entry button
     */
    protected String getNextEntryText(String p_langId)
    {
        String nextStr = getBaseStringKey() + "_next";
        return Resource.getString(nextStr, m_lang);
    }

    /**
     * Get the text for the previous entry button
     * 
     * @param p_langId
     *            Language id to translate into
     * @return translated string for the previous entry button
     */
    protected String getPrevEntryText(String p_langId)
    {
        String prevStr = getBaseStringKey() + "_previous";
        return Resource.getString(prevStr, m_lang);
    }

    /**
     * Gets the property display used by all sub-pages
     * 
     * @param p_langId
     *            Language id to translate into
     * @return property display for this page
     */
    protected PropDisplayInterface getPropDisplayInterface(String p_langId)
    {
        return getPropDisplay(m_lang);
    }
}
