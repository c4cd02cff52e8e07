package com.torvelia.Mead.ui;

import com.torvelia.Mead.db.AlertUserRule;
import com.torvelia.Mead.db.NotificationLog;
import com.torvelia.Mead.db.QueryUtil;
import com.torvelia.Mead.server.Server;
import com.torvelia.Mead.ui.util.NotificationLogPropDisplay;
import com.torvelia.Mead.ui.util.PageState;
import com.torvelia.Mead.ui.util.PropDisplay;
import com.torvelia.Mead.util.Resource;
import com.torvelia.mcafee.common.db.DatabaseObject;
import com.torvelia.mcafee.common.db.DatabaseUtil;
import com.torvelia.mcafee.common.db.epo.EpoUser;
import com.torvelia.mcafee.common.servlet.util.UserUtil;
import com.torvelia.mcafee.common.ui.ActionBean;
import com.torvelia.mcafee.common.ui.ActionBeanBase;
import com.torvelia.mcafee.common.ui.util.PropDisplayInterface;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * DisplayNotificationDetails action bean.
 */
public class DisplayNotificationDetails extends SaltPropPage implements ActionBean
{
    public static final String ACTION_STRING = "displaynotificationdetails.do";
    private static final String TEXTAREA = "<textarea class='clsBackground' style='WIDTH: 100%; HEIGHT: 80px;'rows=3 cols=70 readonly>";
    private static final Logger m_log = Logger.getLogger(DisplayNotificationDetails.class);
    /**
     * -1 until the request sets an id.
     */
    private long m_id = -1;
    /**
     * Set in validate. While it is null, the rule name cell is shown without a link.
     */
    private EpoUser m_user = null;

    /**
     * Returns the name of the posted clicked table ID parameter
     */
    protected String getClickedIDParam()
    {
        // Request parameter holding the clicked log's id.
        return "notificationLogId";
    }

    /**
     * Returns the name clicked item index parameter
     */
    protected String getIndexParam()
    {
        return "notificationLogIndex";
    }

    /**
     * Returns the query of the notification list as it is sorted and filtered now, or null before
     * the list was shown.
     */
    protected String getListQuery(HttpServletRequest request)
    {
        PageState ps = (PageState) request.getSession().getAttribute("notificationListPageState");
        return ps == null ? null : QueryUtil.makeNotificationLogQuery(ps, m_user, Server.getConfiguration(), 32);
    }

    /**
     * Builds the markup shown below the property table: one read-only textarea for the message
     * body and one for the action output.
     */
    protected String doPostTableStuff(DatabaseObject dbolog, PropDisplayInterface pdi, HttpServletRequest request) throws Exception
    {
        NotificationLog log = (NotificationLog)dbolog;
        StringBuffer buffer = new StringBuffer();
        // 29: message body header
        buffer.append("<br>\n<b>")
              .append(pdi.getFullHeader(29))
              .append(Resource.getString("common_colon"))
              .append("</b><br>\n")
              .append(TEXTAREA);
        String msgBody = log.getMessageBody();
        // A null body still yields an empty, closed textarea.
        if (msgBody!=null)
        {
           appendTextareaContent(buffer, msgBody);
        }
        // 30: action output header
        buffer.append("\n</TEXTAREA>")
              .append("\n<br><img src=\"px_trans.gif\" alt=\"Spacer\" width=\"610\" height=\"3\" border=\"0\"><br>\n")
              .append("<b>")
              .append(pdi.getFullHeader(30))
              .append(Resource.getString("common_colon"))
              .append("</b>\n<BR>\n")
              .append(TEXTAREA);
        String actionOutput = log.getActionOutput();
        if (actionOutput!=null)
        {
           appendTextareaContent(buffer, actionOutput);
        }
        // The closing tag is appended even when the action output is null, so the markup stays
        // balanced.
        buffer.append("\n</TEXTAREA>\n");
        return buffer.toString();
    }

    /**
     * Appends plain text to the buffer with the HTML special characters encoded.
     */
    private static void appendTextareaContent(StringBuffer buffer, String text)
    {
        // Escapes the five HTML-special characters so the log text cannot close the textarea early
        // or add tags. For example, "a<b" becomes "a&lt;b". All other characters, newlines
        // included, are copied unchanged.
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            switch (c)
            {
            case '&': buffer.append("&amp;"); break;
            case '<': buffer.append("&lt;"); break;
            case '>': buffer.append("&gt;"); break;
            case '"': buffer.append("&quot;"); break;
            case '\'': buffer.append("&#39;"); break;
            default: buffer.append(c);
            }
        }
    }

    /**
     * Tells which properties are required.
     */
    protected int[] getColumns()
    {
        // Header ids 29 and 30 are not in this list. doPostTableStuff shows them in textareas
        // below the table instead.
        return new int[] {6, 9, 5, 11, 7, 12, 15, 13, 17, 18, 31, 14, 32, 19, 16, 22, 23, 33, 24, 3, 25, 28, 26, 27};
    }

    /**
     * Returns the markup for the header's cell.
     */
    protected String getHeaderCellMarkup(int columnNumber, String text,
                                         DatabaseObject dbo,
                                         String formattedValue)
    {
        // Header text is used as is, without extra markup.
        return text;
    }

    /**
     * Returns the markup for the property table's cell.
     */
    protected String getPropCellMarkup(int columnNumber, String text,
                                       DatabaseObject dbo,
                                       String formattedValue)
    {
        String retString = text;

        // Cells showing the localized not-available text are returned unchanged before any
        // database work, so no connections are opened for them.
        if (text.equals(Resource.getString("notificationlog_na", m_lang)))
        {
            return retString;
        }

        // Only column 9 gets special markup. Every other column returns the text unchanged.
        switch(columnNumber)
        {
        // Rule name column: link to the rule if the user may edit it.
        case 9:
            // Both start as null so the finally block can close whichever connection was actually
            // opened.
            Connection dbConn = null;
            Connection epoDbConn = null;
            AlertUserRule aur = null;
            try
            {
                dbConn = Server.getDb().getConnection();
                epoDbConn = Server.getEpoDb().getConnection();
                // The rule is looked up by the id stored in the log entry. If the lookup fails,
                // aur can stay null.
                aur = AlertUserRule.getUserRuleById(dbConn,
                           ((NotificationLog)dbo).getNotificationRuleId(),
                           AlertUserRule.class,
                           Server.getNotificationTargetFactory());
                // Fill it with any other missing information (ie, site details).
                aur.calculateProperties(dbConn, epoDbConn, Server.getNotificationTargetFactory());
            }
            catch (Exception e)
            {
                // Only logged; the cell is then shown without a link.
                m_log.debug("Caught an exception while checking the rule: " + e);
            }
            finally
            {
                // Both connections are closed even when the rule lookup or calculation throws.
                DatabaseUtil.close(dbConn);
                DatabaseUtil.close(epoDbConn);
            }
            // A link needs a loaded rule with a real id (not -1), a known user and a site node
            // name. Otherwise the plain text is kept.
            if (aur !=null && aur.getId() != -1 &&
                m_user != null && aur.getSiteNodeName() != null)
            {
                // Reviewers never get a link to edit the rule.
                if (!m_user.isReviewer())
                {
                    if ((m_user.isSiteAccount() == true && m_user.isAdminForThisSite(aur.getSiteId())) ||
                        (
                         (m_user.isSiteAccount() == false) ||
                         (m_user.isSiteAccount() == true && m_user.isAdminForThisSite(aur.getSiteId()) == false) &&
                         (aur.getSiteNodeName().equals("Directory")) &&
                          Server.getConfiguration().getAllowSiteToViewGlobal()
                        )
                       )
                    {
                          retString = "<a href='Javascript:editRule(" + aur.getId() + ");'>" + text + "</a>";
                    }
                }
            }
        default:
        }

        return retString;
    }

    /**
     * Returns the name of the property table.
     */
    protected String getPropertyTableName()
    {
        return "notificationDetailsTable";
    }

    /**
     * Returns the name of the post property table.
     */
    protected String getPostPropertyTableName()
    {
        return "notificationDetailsTablePostProps";
    }

    /**
     * Returns the JSP for this action.
     */
    protected String getNextPage()
    {
        return "notificationdetails.jsp";
    }

    /**
     * Returns the bean's class.
     */
    protected Class getBeanClass()
    {
        return this.getClass();
    }

    /**
     * Returns the name of this action.
     */
    protected String getActionName()
    {
        return ACTION_STRING;
    }

    /**
     * Calculates the specified properties.
     */
    protected void calculateProperties(Connection con, DatabaseObject dbo) throws Exception
    {
    }

    /**
     * Determines whether the specified db object is in a dismissable
     * state, so the dimiss button can be enabled.
     */
    protected boolean isDismissed(DatabaseObject dbo)
    {
        // Notification logs are never reported as dismissed.
        return false;
    }

    /**
     * Returns the base string key to retrive localized strings
     */
    protected String getBaseStringKey()
    {
        return "notificationlogdetails";
    }

    /**
     * Returns the PropDisplay object used to control the display of object properties.
     */
    protected PropDisplay getPropDisplay(String p_userLocale)
    {
        // The locale passed in is not used; the display takes the bean's language.
        return new NotificationLogPropDisplay(m_lang);
    }

    /**
     * Initialize the bean to the details of the specified notification log.
     */
    public void initBean(HttpServletRequest request) throws Exception
    {
        // Delegates to the shared static initializer, passing this bean.
        ActionBeanBase.initBean(request, this);
    }

    /**
     * Validates that all the data for this bean is present and properly formatted.
     */
    public String validate(HttpServletRequest request) throws Exception
    {
        // Get the user object from the request for the later permission checks.
        m_user = UserUtil.getEpoUser(request);
        // The user is stored before the base validation runs, and the base result is returned
        // unchanged.
        return super.validate(request);
    }

    /**
     * Gets the ID of the notification log whose properties are displayed by this bean.
     * @return The ID of the notification log whose properties are displayed by this bean.
     */
    public long getNotificationLogId()
    {
        return m_id;
    }

    /**
     * Sets the ID of the notification log whose properties are displayed by this bean.
     * @param notificationLogId The ID of the notification log whose properties are displayed by this bean.
     */
    public void setNotificationLogId(long notificationLogId)
    {
        this.m_id = notificationLogId;
    }

}
