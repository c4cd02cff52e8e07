/*
 * Holds one list view's paging, sorting, filter and count-query settings between requests, and
 * counts the matching rows to size pagination. The index, checkbox and items-per-page values live
 * in the PaginationMgr, not in fields, so replacing the manager with setPaginationMgr replaces
 * them as well. computePagination needs tableName set first; it builds a count query from
 * countPhrase, tableName and the where clause, and hands the count to the manager.
 */
package com.torvelia.Mead.ui.util;

import com.torvelia.mcafee.common.db.Database;
import com.torvelia.mcafee.common.db.DatabaseUtil;
import com.torvelia.mcafee.common.ui.util.PaginationMgr;

import java.sql.Connection;

import org.apache.log4j.Logger;

public class PageState
{
    public static final int CUSTOM_FILTER  = -2;
    public static final String KEY_DEFINE_FILTER  = "pagestate_define_filter";
    public static final String KEY_CUSTOM_FILTER  = "pagestate_custom_filter";
    private static final Logger m_log = Logger.getLogger(PageState.class);

    private int timeFilter;
    private int siteFilter;
    private int currentPage;
    private int sortColumn;
    private int groupBy;
    private int sortDirection;

    private PaginationMgr paginationMgr;
    private String listCountQuery;
    private String whereClause;
    private String tableName;
    private String countPhrase;
    private String m_searchSexpStr;
    /**
     * Each PageState's own: setSearchSexpStr switches it to KEY_CUSTOM_FILTER, and nothing here
     * switches it back.
     */
    private String m_customFilterKey = KEY_DEFINE_FILTER;

    public PageState()
    {
        timeFilter = 0;
        siteFilter = 0;
        currentPage = 0;
        sortColumn = 0;
        groupBy = 0;
        // Direction 1 gives ascending order in getDefaultOrderByClause; any other value gives
        // descending.
        sortDirection = 1;
        paginationMgr = new PaginationMgr();
        listCountQuery = null;
        whereClause = null;
        tableName = null;
        countPhrase = "*";
        m_searchSexpStr = null;
    }

    /**
     * Wraps the manager's index in an Integer; setdbIndex writes it straight back to the same
     * manager.
     */
    public Integer getdbIndex() {
        return new Integer(paginationMgr.getIndex());
    }

    public void setdbIndex(Integer i) {
        paginationMgr.setIndex(i);
    }

    public boolean getShowCheckboxes() {
        return paginationMgr.getShowCheckboxes();
    }

    public void setShowCheckboxes(boolean b) {
        paginationMgr.setShowCheckboxes(b);
    }

    public int getItemsPerPage() {
        return paginationMgr.getItemsPerPage();
    }

    public void setItemsPerPage(int items) {
        paginationMgr.setItemsPerPage(items);
    }

    public int getTimeFilter ()
    {
        return timeFilter;
    }

    public void setTimeFilter(int timeFilter)
    {
        this.timeFilter = timeFilter;
    }

    public int getSiteFilter()
    {
    	// Logs at debug level on every read and write, so heavy use of the site filter shows up in
    	// debug logs.
    	m_log.debug ("Getting the site filter as: " + siteFilter);
        return siteFilter;
    }

    public void setSiteFilter(int siteFilter)
    {
    	m_log.debug ("Setting the site filter to: " + siteFilter);
        this.siteFilter = siteFilter;
    }

    public int getGroupBy ()
    {
        return groupBy;
    }

    public void setGroupBy(int groupBy)
    {
        this.groupBy = groupBy;
    }

    public int getCurrentPage ()
    {
        return currentPage;
    }

    public void setCurrentPage(int currentPage)
    {
        this.currentPage = currentPage;
    }

    public int getSortColumn ()
    {
        return sortColumn;
    }

    public void setSortColumn(int sortColumn)
    {
        this.sortColumn = sortColumn;
    }

    public int getSortDirection ()
    {
        return sortDirection;
    }

    public void setSortDirection(int sortDirection)
    {
        this.sortDirection = sortDirection;
    }

    public PaginationMgr getPaginationMgr ()
    {
        return paginationMgr;
    }

    public void setPaginationMgr(PaginationMgr paginationMgr)
    {
        this.paginationMgr = paginationMgr;
    }

    public String getListCountQuery ()
    {
        return listCountQuery;
    }

    public void setListCountQuery(String listCountQuery)
    {
        this.listCountQuery = listCountQuery;
    }

    public String getWhereClause ()
    {
        return whereClause;
    }

    public void setWhereClause(String whereClause)
    {
        m_log.debug ("Setting the where clause: " + whereClause);
        this.whereClause = whereClause;
    }

    public String getSearchSexpStr()
    {
        return m_searchSexpStr;
    }

    public void setSearchSexpStr(String searchSexpStr)
    {
        m_log.debug("Setting search sexp str: " + searchSexpStr);
        // Any call, even with null, switches the filter key to KEY_CUSTOM_FILTER for the rest of
        // this instance's life.
        m_searchSexpStr = searchSexpStr;
        
        m_customFilterKey = KEY_CUSTOM_FILTER;
    }

    public void computePagination(Database db)
    {
        // For example, with count phrase "DISTINCT NotificationLogId", table "NotificationLog" and
        // where clause "Status = 0", the query becomes "select count(DISTINCT NotificationLogId)
        // from NotificationLog where  Status = 0".
        String query = "select count(" + countPhrase + ") from " + tableName;
        if (whereClause != null && whereClause.length() > 0)
        {
           // A clause that already starts with lowercase "where" is appended as is. The check
           // is case-sensitive.
           if (!whereClause.trim().startsWith("where")) {
             query += " where ";
           }
           query += " " + whereClause;
        }
        m_log.debug ("Computing pagination with: " + query);

        Connection conn = null;
        try
        {
            conn = db.getConnection();
            int count = DatabaseUtil.executeIntQuery(conn, query);
            m_log.debug ("Setting the list count to: " + count);
            // setListCount runs only on success; if the query fails, the manager keeps its earlier
            // count and the error is only logged.
            paginationMgr.setListCount(count);
        }
        catch(Exception e)
        {
            m_log.error("Failed to compute pagination.", e);
        }
        finally
        {
            // The connection is closed whether or not the query succeeded.
            DatabaseUtil.close(conn);
            conn = null;
        }
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    /**
     * Reflects whether setSearchSexpStr was called on this instance.
     */
    public final String getCustomFilterKey() {
        return m_customFilterKey;
    }

    /**
     * Replaces the "*" default; the phrase is pasted inside count(...) exactly as given.
     */
    public void setCountPhrase(String phrase)
    {
    	countPhrase = phrase;
    }

    public String getCountPhrase()
    {
    	return countPhrase;
    }
    
}
