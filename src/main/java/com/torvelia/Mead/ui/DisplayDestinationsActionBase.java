package com.torvelia.Mead.ui;

import com.torvelia.Mead.ui.util.SessionUtil;
import com.torvelia.Mead.util.Resource;
import com.torvelia.mcafee.common.db.destination.DestinationTable;
import com.torvelia.mcafee.common.db.epo.EpoUser;
import com.torvelia.mcafee.common.servlet.util.UserUtil;
import com.torvelia.mcafee.common.ui.ActionBeanBase;
import com.torvelia.mcafee.common.ui.tables.HtmlTable;
import com.torvelia.mcafee.common.ui.tables.HtmlTableCell;
import com.torvelia.mcafee.common.ui.tables.HtmlTableHeader;
import com.torvelia.mcafee.common.ui.tables.HtmlTableRow;
import com.torvelia.mcafee.common.util.StringUtil;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * An abstract class for the display actions of destinations.
 */
public abstract class DisplayDestinationsActionBase extends ActionBeanBase
{
    /**
     * Set by each subclass, usually in its constructor. execute returns it as the page to forward
     * to.
     */
    protected String m_returnPage = null;
    protected EpoUser m_epoUser = null;

    /**
     * Returns the rows needed to fill the table.
     * Each subclass should know how to retrieve the proper rows from the database.
     */
    public abstract DestinationTable[] getTableData() throws SQLException;

    /**
     * Returns the (already localized) column 3 header.
     */
    public abstract String getThirdColumnLabel(String langCode);

    /**
     * Returns the number of notification targets of the subclassed type which
     * use this destination.
     *
     * @param id The PK of the destination
     * @return A count of the number of uses of the destination.
     */
    public abstract int countActionsWithUse(long id) throws SQLException;

    /**
     * Validates the data for this bean.
     */
    public String validate(HttpServletRequest request) throws Exception
    {
        // Get the user object from the request.
        m_epoUser = UserUtil.getEpoUser(request);
        // The user is only stored for later use. This method never rejects the request.
        return null;
    }

    /**
     * Builds the content for the destination list table.
     */
    public String execute(HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        // A SQLException from the subclass lookup propagates, and no table is built.
        DestinationTable[] destinations = getTableData();

        HtmlTable table = new HtmlTable();
        HtmlTableHeader hdr = table.getHeader();
        // These three header cells must stay in the same order as the cells addRows adds to each
        // row: name, third column value, delete icon.
        hdr.addCell(Resource.getString("genericdestination_name", m_lang));
        hdr.addCell(getThirdColumnLabel(m_lang));
        hdr.addCell(Resource.getString("common_delete", m_lang));
        addRows(table, destinations, request);
        // The whole table is rendered to HTML here. The JSP named by m_returnPage reads it from
        // the "genericDestTable" attribute.
        request.setAttribute("genericDestTable", table.getHtml(m_lang));
        return m_returnPage;
    }

    /**
     * Adds the result rows to the table.
     */
    private void addRows(HtmlTable table, DestinationTable[] destinations, HttpServletRequest request)
            throws Exception
    {
        String deleteScript = null;
        HtmlTableRow row = null;
        HtmlTableCell cell = null;
        HtmlTableCell scriptCell = null;
        // An empty array gives a table with only the header row.
        for (DestinationTable dest : destinations)
        {
            row = table.addRow(4);
            // Names are HTML-escaped before they go into the cell.
            cell = row.addCell(StringUtil.safeHtml(dest.getName()));
            // Clicking the name or third column only opens the editor when the user may edit.
            // Otherwise the cells are plain text.
            if (SessionUtil.canEdit(request))
            {
                cell.setOnClick("editItem(" + dest.getId() + ")");
            }
            cell = row.addCell(StringUtil.safeHtml(dest.getThirdColumnValue()));
            if (SessionUtil.canEdit(request))
            {
                cell.setOnClick("editItem(" + dest.getId() + ")");
            }
            // The delete cell has three states: no permission, destination still in use, or free
            // to delete. Only the last state gets a working deleteItem call.
            if (!SessionUtil.canEdit(request))
            {
                scriptCell = row.addCell("<img src='images/DeleteItemDisabled.gif' " +
                        "alt='" +
                        Resource.getString("genericdestination_cannot_delete_no_perms", m_lang) + "' " +
                        "title='" +
                        Resource.getString("genericdestination_cannot_delete_no_perms", m_lang) + "' " +
                        ">");
                scriptCell.setStyle("cursor:default");
            }
            else
            {
                // If it's in use, the delete button is disabled.
                int numUsage = countActionsWithUse(dest.getId());
                // Any non-zero count disables delete, so a destination still referenced by a
                // notification target cannot be removed from this page.
                if (numUsage != 0)
                {
                    String inUseString = Resource.formatString("genericdestination_in_use", getThirdColumnLabel(m_lang), m_lang);
                    scriptCell = row.addCell("<img src='images/DeleteItemDisabled.gif' " +
                        "alt='" + inUseString + "' " +
                        "title='" + inUseString + "' " +
                        ">");
                    scriptCell.setStyle("cursor:default");
                }
                else
                {
                    deleteScript = "deleteItem(" + dest.getId() + ")";
                    scriptCell = row.addCell("<img src='images/DeleteItem.gif' " +
                        "alt='" + Resource.getString("common_delete", m_lang) + "' " +
                        "title='" + Resource.getString("common_delete", m_lang) + "' " +
                        "onclick='" + deleteScript + "' " +
                        "style='cursor:pointer;'>");
                }
            }
            // Every branch above assigns scriptCell for this row, so the alignment always applies
            // to the current row's delete cell.
            scriptCell.setAlign("center");
        }
    }
}
