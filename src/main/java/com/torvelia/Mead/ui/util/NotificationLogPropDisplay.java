/*
 * Turns a NotificationLog record into HTML for a paged list and its detail view: column headers,
 * cell text, row colour and the SQL sort clause. A caller first sets the record through the
 * inherited setDbo, then asks for cells by property number. getTruncatedProperty builds the
 * compact list forms and passes every other property to getFullProperty. getFullProperty picks a
 * localized or joined form for each property, then trims it, substitutes the not-available text,
 * escapes HTML and turns newlines into <br>. The status value splits the same way in the icon, the
 * text and the row style: -1 means in progress, 0 means success, anything else means failure.
 */
package com.torvelia.Mead.ui.util;

import com.torvelia.Mead.db.NotificationLog;
import com.torvelia.Mead.db.epo.EpoBranchNode;
import com.torvelia.Mead.server.Server;
import com.torvelia.Mead.util.Resource;
import com.torvelia.mcafee.common.db.DatabaseUtil;
import com.torvelia.mcafee.common.util.IPFormatException;
import com.torvelia.mcafee.common.util.StringUtil;

import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;

import org.apache.log4j.Logger;

public class NotificationLogPropDisplay
    extends PropDisplay
{
    public static final String TABLE_NAME = "NotificationLog";
    /**
     * A count expression; given to PageState.setCountPhrase, it makes computePagination count each
     * NotificationLogId once rather than every joined row.
     */
    public static final String TABLE_COUNT_PHRASE = "DISTINCT NotificationLogId";

    private static final Logger m_log = Logger.getLogger(NotificationLogPropDisplay.class);

    public static final int MAX_LEN_AGGREGATED_FIELDS = 30;
    // Indexed by property number; index 0 is not a property
    public static final boolean[] DISPLAYABLE_PROPERTIES = { false, true, true, true, false, true, true, true, false,
                                                             true, false, true, true, true, true, true, true, true,
                                                             true, true, false, false, true, true, true, true,
                                                             true, true, true, true, true, false, false, true
                                                           };

    public NotificationLogPropDisplay (String lang)
    {
        super (lang);
    }

    /**
     * The status column (5) shows an icon in place of text and keeps the localized header as its
     * alt and tooltip, so the narrow column still has a label.
     */
    public String getTruncatedHeader (int prop)
    {
        String fullHeader = getFullHeader (prop);

        switch (prop)
        {
            case 5:
                return "<img border='0' src='images/Successful.gif' alt='" + fullHeader + "' title='" + fullHeader + "'/>";
            default:
                return fullHeader;
        }
    }

    /**
     * Looks up the key "notificationlogpropdisplay_" followed by the property's name. Unlike the
     * base class, it needs no record and skips the displayability check, but an index outside
     * PROPERTY_NAMES throws.
     */
    public String getFullHeader (int prop)
    {
        return Resource.getString ("notificationlogpropdisplay_" + NotificationLog.PROPERTY_NAMES[prop], m_lang);
    }

    /**
     * Asks the notification target factory for a target of the log's type and uses its localized
     * display name. Any failure, such as an unknown type or a creation error, is logged only at
     * debug level and falls back to the raw type string.
     */
    private String getNotTypeString (NotificationLog notLog)
    {
        String notTypeStr;

        try
        {
            notTypeStr = Server.getNotificationTargetFactory().create (notLog.getNotificationType())
                             .getTypeForDisplay (m_lang);
        }
        catch (Exception e)
        {
            m_log.debug ("Can't create temporary class of type: " +
                         notLog.getNotificationType(), e);
            notTypeStr = notLog.getNotificationType();
        }

        return notTypeStr;
    }

    /**
     * Casts m_dbo without the instanceof check that getFullProperty makes, so a NotificationLog
     * must already be set; a null record fails on the first getter call.
     */
    public String getTruncatedProperty (int prop)
        throws IllegalAccessException, NoSuchMethodException, InvocationTargetException, IPFormatException
    {
        NotificationLog notLog = (NotificationLog) m_dbo;
        String data;

        switch (prop)
        {
            case 5:
            {
            	int status = notLog.getStatus();
            	String statusStr;
            	String imgStr;

                // Status -1 means in progress and 0 means successful; every other value, positive
                // or negative, counts as unsuccessful.
                switch (status)
                {
                    case -1:
	                    statusStr = Resource.getString ("notificationlogpropdisplay_inprogress", m_lang);
                    	imgStr = "<img border='0' src='images/InProgress.gif'";
	                    break;
                    case 0:
	                    statusStr = Resource.getString ("notificationlogpropdisplay_successful", m_lang);
                    	imgStr = "<img border='0' src='images/Successful.gif'";
	                    break;
                    default:
	                    statusStr = Resource.getString ("notificationlogpropdisplay_unsuccessful", m_lang);
                    	imgStr = "<img border='0' src='images/Unsuccessful.gif'";
	                    break;
	            }
                // The img prefix is left open so that alt and title can be appended here and the
                // tag closed once. This markup is returned directly and never passes through
                // getFullProperty's escaping.
                data= imgStr + " alt='" + statusStr +"' title='" + statusStr +"'/>";
                break;
            }
            case 13:
            {
                // Shows at most MAX_LIST_COUNT families, one per line, with an ellipsis when there
                // are more. The names are HTML-escaped before the line breaks go in.
                data = StringUtil.safeHtml (StringUtil.getStringFromCollection (Resource.getLocalizedCollectionDataBundle (notLog.getReceivedProductFamilies(), null, m_lang),
                                                           "\n", "\u2026", MAX_LIST_COUNT), false).replaceAll ("\n", "<br>");
                break;
            }
            default:
                // Goes through the one-argument getFullProperty, so lists come out one item per
                // line joined with <br>.
                data = getFullProperty (prop);
                break;
        }
        return data;
    }

    public String getFullProperty (int prop)
        throws IllegalAccessException, NoSuchMethodException, InvocationTargetException, IPFormatException
    {
        return getFullProperty (prop, true);
    }

    /**
     * concatenate picks how list values are parted: one a line when true, ", " when false. Whatever
     * the case, the result is trimmed, replaced by the "not available" text if empty, and
     * HTML-escaped once at the end, before the line breaks go in.
     */
    public String getFullProperty (int prop, boolean concatenate)
        throws IllegalAccessException, NoSuchMethodException, InvocationTargetException, IPFormatException
    {
        // Stays null when the record is missing or of another type; the null then becomes the
        // not-available text further down.
        String data = null;
        String tmpStr;
        String delimiter;

        if (concatenate)
        {
            delimiter = "\n";
        }
        else
        {
            delimiter = ", ";
        }

        if ((m_dbo != null) && (m_dbo instanceof NotificationLog))
        {
            NotificationLog notLog = (NotificationLog) m_dbo;
            // Only checked when assertions are enabled; otherwise an out-of-range prop falls
            // through to the default branch.
            assert ((prop > 0) && (prop <= notLog.getNumProperties()));

            switch (prop)
            {
                case 2:
                	// For the smtp type, the stored details string is itself a resource key and is
                	// localized in m_lang; every other type shows the target's display name.
                	if (notLog.getNotificationType().equals("smtp"))
                	{
                		data = Resource.getString (notLog.getNotificationDetails(), m_lang);
                	}
                	else
                	{
                		data = getNotTypeString (notLog);
                	}
			        break;
                case 3:
                	tmpStr = getNotTypeString (notLog);
                	// Builds "type:details", and adds ":recipients" only when recipients is
                	// non-null. The details here go through the one-argument Resource.getString,
                	// which takes no language.
                	data = tmpStr + ":" + Resource.getString (notLog.getNotificationDetails());
                	String recipients = notLog.getNotificationRecipients();
                	if (recipients != null)
                	{
                		data = data + ":" + recipients;
                	}
			        break;
                case 5:
                {
                	int status = notLog.getStatus();
                	switch (status)
                	{
                	    case -1:
			                data = Resource.getString ("common_inprogress", m_lang);
            			    break;
                		case 0:
			                data = Resource.getString ("common_success", m_lang);
            			    break;
            			default:
			                // The failure text is formatted with the status code. For example, a
			                // status of 3 puts the 3 into the common_failed message.
			                data = Resource.formatString ("common_failed", status, m_lang);
            			    break;
                	}
			        break;
                }
                case 18:
                {
                    Collection configuredFamiliesCollection = notLog.getConfiguredProductFamilies();

                	// The "any" text is shown unless at least one product family is configured.
                	data = Resource.getString ("common_any_productfamily", m_lang);
                	if ((configuredFamiliesCollection != null) && (configuredFamiliesCollection.size() != 0))
                	{
                        // The localized families are joined with the chosen delimiter and, unlike
                        // the truncated form of column 13, are not capped at MAX_LIST_COUNT.
                        data = StringUtil.getStringFromCollection (Resource.getLocalizedCollectionDataBundle (notLog.getConfiguredProductFamilies(), null, m_lang),
                                                                   delimiter);
                	}
                    break;
                }
                case 19:
                {
                    Collection configuredUECsCollection = notLog.getConfiguredEventCategories();

                	// Like column 18: the "any" text is shown unless at least one event category
                	// is configured.
                	data = Resource.getString ("common_any_eventcategory", m_lang);
                	if ((configuredUECsCollection != null) && (configuredUECsCollection.size() != 0))
                	{
                        data = StringUtil.getStringFromCollection (Resource.getLocalizedCollectionDataBundle (notLog.getConfiguredEventCategories(), null, m_lang),
                                                                   delimiter);
                	}
                    break;
                }

                case 15:
                case 6:
                    // Columns 6 and 15 hold Timestamps and are formatted for m_lang. The cast
                    // throws if the property holds any other type.
                    data = StringUtil.formatDateTime ((Timestamp) this.m_dbo.getProperty(prop), m_lang);
                    break;

                case 7:
                    // The key is built from the numeric priority; a priority of 3, for example,
                    // looks up "common_priority_3".
                    data = Resource.getString (new StringBuffer().append("common_priority_").append(((NotificationLog)this.m_dbo).getPriority()).toString(), m_lang);
                    break;

                case 14:
                    Collection receivedEventCategoriesCollection = notLog.getReceivedEventCategories();
                    receivedEventCategoriesCollection = Resource.getLocalizedCollectionDataBundle (receivedEventCategoriesCollection, null, m_lang);
                    // There is no "any" fallback here; if the joined text trims to empty, it
                    // becomes the not-available text below.
                    data = StringUtil.getStringFromCollection (receivedEventCategoriesCollection, delimiter);

                    break;

                case 13:
                    Collection receivedProductFamiliesCollection = notLog.getReceivedProductFamilies();
                    receivedProductFamiliesCollection = Resource.getLocalizedCollectionDataBundle (receivedProductFamiliesCollection, null, m_lang);
                    data = StringUtil.getStringFromCollection (receivedProductFamiliesCollection, delimiter);
                    break;

                case 33:
                {
                	data = notLog.getConfiguredThreatName(m_lang);
                	break;
                }
    			case 22:
        			// Columns 22 to 32 always join with ", " whatever concatenate says, so they
        			// stay on one line even in the detail view.
        			data = StringUtil.getStringFromCollection(notLog.getReceivedThreatNames(), ", ");
        			break;
    			case 23:
        			data = StringUtil.getStringFromCollection(notLog.getSourceComputers(), ", ");
        			break;
                case 24:
                    data = StringUtil.getStringFromCollection (notLog.getAffectedComputerIPs(), ", ");
                    break;
                case 25:
                    data = StringUtil.getStringFromCollection (notLog.getAffectedComputerNames(), ", ");
                    break;
    			case 26:
        			data = StringUtil.getStringFromCollection(notLog.getAffectedObjects(), ", ");
        			break;
     			case 27:
        			data = StringUtil.getStringFromCollection(notLog.getAdditionalInformation(), ", ");
        			break;
    			case 31:
        			data = StringUtil.getStringFromCollection(notLog.getEventIDs(), ", ");
        			break;
    			case 32:
        			data = StringUtil.getStringFromCollection(notLog.getEventDescriptions(), ", ");
        			break;
                case 10:
                    // Resolves the site id to its ancestry path in the EPO database. An SQL
                    // failure gives "", which then shows as not available.
                    data = getSiteNameFromId (notLog.getSiteId());
                    break;
                case 11:
                case 12:
                    // Reads the raw value unescaped (false) so that the directory can be localized
                    // first. Escaping happens exactly once, at the end of this method.
                    data = EpoBranchNodePropDisplay.localizeDirectory (super.getFullProperty (prop, false), m_lang);
                    break;
                default:
                    // Also fetched unescaped, because the shared tail escapes it; passing true
                    // here would escape it twice.
                    data = super.getFullProperty(prop, false);
                	break;

            }
        }

        if (data == null)
            data = "";

        // Trimming before the length check makes a value of only whitespace count as empty.
        data = data.trim();
        if (data.length() == 0)
        {
            data = Resource.getString ("propdisplay_not_available", m_lang);
        }
        // Escaping runs before the <br> tags go in; the other order would turn the tags into
        // visible text.
        data = StringUtil.safeHtml (data);
        if (concatenate)
        {
            data = data.replaceAll ("\n", "<br>");
        }
        return data;
    }

    public void calculateProperties(Connection c1, Connection c2)
            throws Exception
    {
        // Nothing to do in this method
    }

    /**
     * The array has 34 entries, for indices 0 to 33, so prop 34 and higher return false. A
     * negative prop throws.
     */
    public boolean isPropertyDisplayable (int prop)
    {
        if (prop >= DISPLAYABLE_PROPERTIES.length)
        {
            return false;
        }

        return DISPLAYABLE_PROPERTIES[prop];
    }

    public int getDefaultSortCol()
    {
        // By default the list is ordered by column 6, one of the two Timestamp columns.
        return 6;
    }

    /**
     * Each case maps its column to the same number, so the result always equals
     * getDefaultOrderByClause for the page's column and direction. For example, column 13 with
     * direction 2 gives "order by 13 desc".
     */
    public String getOrderByClause (PageState pageState)
    {
        assert (pageState.getSortColumn() > 0);
        assert (pageState.getSortColumn() <= NotificationLog.NUM_PROPERTIES);

        assert ((pageState.getSortDirection() == 1) ||
                (pageState.getSortDirection() == 2));

        int sortCol = pageState.getSortColumn();

        switch (sortCol)
        {
            case 18:
            {
                sortCol = 18;
                break;
            }
            case 19:
            {
                sortCol = 19;
                break;
            }
            case 14:
            {
                sortCol = 14;
                break;
            }
            case 13:
            {
                sortCol = 13;
                break;
            }
            case 22:
            {
                sortCol = 22;
                break;
            }
            case 25:
            {
                sortCol = 25;
                break;
            }
            case 24:
            {
                sortCol = 24;
                break;
            }
            case 31:
            {
                sortCol = 31;
                break;
            }
        }

        // The number is a select-list position, and getSelectColumns returns "*", so it refers to
        // the table's column order.
        return (getDefaultOrderByClause (sortCol, pageState.getSortDirection()));
    }

    public String getTableName()
    {
        return TABLE_NAME;
    }

    public String getIdColumnName()
    {
        // Property 1 is the id column, the same one that TABLE_COUNT_PHRASE counts distinctly.
        return NotificationLog.PROPERTY_NAMES [1];
    }

    public String getSelectColumns()
    {
        return "*";
    }

    public int getStyle()
    {
        // Mirrors the status icon: in progress gives the dead style, 0 the good style and any
        // other value the bad style.
        int style = RowStyle.STYLE_GOOD;
        int notStatus = ((NotificationLog) m_dbo).getStatus();
        switch (notStatus)
        {
            case -1:
                style = RowStyle.STYLE_DEAD;
                break;
            case 0:
                style = RowStyle.STYLE_GOOD;
                break;                
            default:
                style = RowStyle.STYLE_BAD;
                break;
        }
        return (style);
    }

    public Class getDBClass()
    {
        return NotificationLog.class;
    }
    
    /**
     * Opens a fresh EPO connection on every call and closes it in finally. Only SQLException is
     * caught; any other exception propagates to the caller.
     */
    private String getSiteNameFromId (long siteId)
    {
        String siteName = "";
        Connection con = null;
        
        // contact the EPO db
        try
        {
            con = Server.getEpoDb().getConnection();
        	siteName = EpoBranchNode.getAncestryAsString(con, siteId);
        }
        catch (SQLException e)
        {
            m_log.error ("", e);
        }
        finally
        {
            DatabaseUtil.close (con);
        }
        return siteName;
    }
}
