package com.torvelia.Mead.ui.util;

import com.torvelia.Mead.util.Resource;
import com.torvelia.mcafee.common.db.DatabaseObject;
import com.torvelia.mcafee.common.ui.util.PropDisplayInterface;
import com.torvelia.mcafee.common.util.IPFormatException;
import com.torvelia.mcafee.common.util.StringUtil;

import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;

import javax.servlet.jsp.PageContext;

import org.apache.log4j.Logger;

/**
 * Displays the properties for a given asset based on the database object
 * type.
 */
public abstract class PropDisplay implements PropDisplayInterface
{
    //Internal logger
    private static final Logger m_log = Logger.getLogger(PropDisplay.class);

    // For list items we only show the first MAX_LIST_COUNT items in the list.
    public static int MAX_LIST_COUNT = 5;

    //Current asset being looked at
    protected DatabaseObject m_dbo = null;
    protected PageContext m_pageContext;
    protected String m_lang = null;

    public PropDisplay (String lang)
    {
        m_lang = lang;
    }

    /**
     * Sets the current database object to be displayed.
     *
     * @param dbo - the database object to be displayed
     */
    public void setDbo(DatabaseObject dbo)
    {
        m_dbo = dbo;
    }

    /**
     * Gets the current database object being displayed.
     *
     * @return the dbo
     */
    public DatabaseObject getDbo ()
    {
        return m_dbo;
    }

    public void setPageContext(PageContext pageContext)
    {
        m_pageContext = pageContext;
    }

    public PageContext getPageContext()
    {
        return m_pageContext;
    }

    public void setDefaultLanguage(String locale)
    {
        m_lang = locale;
    }

    public String getDefaultLanguage()
    {
        return m_lang;
    }

    /**
     * Calculates the computed properties of the asset being displayed.
     *
     * @throws Exception if the properties cannot be calculated
     */
    public abstract void calculateProperties(Connection c1, Connection c2)
        throws Exception;

    /**
     * Sets the database object and returns the value of its property,
     * HTML-escaped and truncated to 30 characters.
     *
     * @param dbo - the database object to get the property from
     * @param prop - the property index
     * @return the truncated property value, or an empty string
     */
    public String getTruncatedProperty (DatabaseObject dbo, int prop)
    {
        String ret = "";

        // The dbo is stored as a side effect, so later calls on this display use it.
        setDbo (dbo);
        try
        {
            assert((prop > 0) && (prop <= m_dbo.getNumProperties()));
            if(m_dbo != null)
            {
                Object data = m_dbo.getProperty(prop);
                if (data != null)
                {
                    // Escapes the value and cuts it to 30 characters with an ellipsis marker.
                    ret = StringUtil.safeHtml(data.toString(), false, 30, "&hellip");
                }
                else
                {
                    ret = "";
                }
            }
        }
        catch(Exception e)
        {
            m_log.debug("Failed to get property: " + prop, e);
        }
        return ret;
    }

    /**
     * Returns the full value of the propert at index <code>prop</code>.
     *
     * @param prop - the property index
     * @throws IllegalAccessException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     * @throws IPFormatException 
     * @return full value of the property
     */
    public String getFullProperty (int prop)
        throws IllegalAccessException, NoSuchMethodException, InvocationTargetException, IPFormatException
    {
        return getFullProperty (prop, true);
    }

    /**
     * Returns the full value of the propert at index <code>prop</code>.
     *
     * @param prop - the property index
     * @param printableFormat - <code>true</code> if the value should be HTML-escaped
     *
     * @throws IllegalAccessException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     * @throws IPFormatException 
     * @return full value of the property
     */
    public String getFullProperty (int prop, boolean printableFormat)
        throws IllegalAccessException, NoSuchMethodException, InvocationTargetException, IPFormatException
    {
        assert((prop > 0) && (prop <= m_dbo.getNumProperties()));
        String ret = "";
        if(m_dbo != null)
        {
            Object data = m_dbo.getProperty(prop);
            // A null property value becomes an empty string, not "null".
            if (data == null)
                data = "";

            ret = data.toString();
            // Only escapes when asked, so subclasses that escape later pass false to avoid
            // escaping twice.
            if (printableFormat)
            {
                ret = StringUtil.safeHtml(ret);
            }
        }
        return ret;
    }

    /**
     * Returns the value of the property for this DatabseObject as shown
     * in lists; by default the full value.
     *
     * @param prop - the index of the property to retrieve
     * @throws IllegalAccessException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     * @throws IPFormatException 
     */
    public String getTruncatedProperty (int prop)
        throws IllegalAccessException, NoSuchMethodException, InvocationTargetException, IPFormatException
    {
        return getFullProperty(prop);
    }

    /**
     * Returns the full value of the header.
     *
     * @param prop - the index of the property for the header to retrieve
     */
    public String getFullHeader (int prop)
    {
        assert((prop > 0) && (prop <= m_dbo.getNumProperties()));
        String ret = "";
        // A header is built only when no dbo is set, using a fresh instance of getDBClass() for
        // the property name. With a dbo set, the result is "".
        if(m_dbo == null)
        {
            try
            {
                DatabaseObject tmpDbo = (DatabaseObject)getDBClass().newInstance();
                // Properties that are not displayable get an empty header.
                if(isPropertyDisplayable(prop))
                {
                    // The key is the table name followed by "propdisplay_" and the property name.
                    ret = Resource.getString(getTableName() + "propdisplay_" +
                                             tmpDbo.getPropertyName(prop), m_lang);
                }
            }
            catch(Exception e)
            {
                // Instantiation failures are logged and the header stays empty.
                m_log.error(Resource.getString("propdisplay_db_instance_failed"), e);
            }
        }
        return ret;
    }

    /**
     * Returns the complete header
     *
     * @param prop - the index of the header to return
     */
    public String getTruncatedHeader (int prop)
    {
        return getFullHeader(prop);
    }

    /**
     * Get the default sort order when  the user selects a new sort column.
     */
    public int getDefaultSortOrder()
    {
        // 1 means ascending, matching getDefaultOrderByClause.
        return 1;
    }

    /**
     * Gets the display style of the current database object.
     */
    public int getStyle()
    {
        // Style 1 is the default; subclasses return other styles per row.
        return RowStyle.STYLE_GOOD;
    }

    /**
     * Gets the default sort column
     *
     * @return the default sort column
     */
    public abstract int getDefaultSortCol();

    /**
     * Returns whether the propery at the index <code>index</code>
     * should be displayed on the report.
     *
     * @param index - the index of the property to displayed
     * @return true if the property can be displayed; false otherwise.
     */
    public abstract boolean isPropertyDisplayable (int index);

    /**
     * Retrieves the default order by phrase.
     *
     * @param sortCol - the sort column
     * @param sortDirection - the sort direction
     * @return the order by phrase
     */
    protected String getDefaultOrderByClause(int sortCol, int sortDirection)
    {
        // Direction 1 is ascending and any other value descending. sortCol is a select-list
        // position, so (6, 2) gives "order by 6 desc".
        return "order by " + sortCol + ((sortDirection ==
                                         1)?" asc":" desc");
    }

    /**
     * Retrieves the order by clause to use for ordering the items when they
     * are read in from a database.
     *
     * @return the order by clause
     */
    public abstract String getOrderByClause (PageState pageState);

    /**
     * Gets the table name associated with the asset being displayed.
     */
    public abstract String getTableName();

    /**
     * Retrieves the name of the id column name.
     */
    public abstract String getIdColumnName();

    /**
     * Retrieves the columns to retrieve in the select query.
     * The return string will be appened to the phrase "select " and
     * used then.  For example, if all the columns should be selected,
     * the value returned will be "*".  If only the ip address and the id
     * are necessary, the string should be "ipAddress, sysID"
     */
    public abstract String getSelectColumns();

    /**
     * Retrieves the database class associated with this display.
     */
    public abstract Class getDBClass();


}
