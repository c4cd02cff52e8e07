/*
 * Holds one alert rule while it is built or edited across a multi-page wizard, adding to the
 * stored rule the current page, the product and category picks, and the targets deleted since it
 * was loaded. Rules loaded through getById or getUserRuleByName are flagged as being edited.
 * Targets deleted by id are only queued, and update removes them from the database before it saves
 * the rule. Binding the bean to an HTTP session records it in a static map keyed by session id, so
 * code that holds only that id, such as TestNotTargetAction, can fetch it; unbinding drops the
 * entry again.
 */
package com.torvelia.Mead.ui;

import com.torvelia.Mead.RuleEngine.Rules.NotificationTarget.NotificationTargetBase;
import com.torvelia.Mead.RuleEngine.Rules.NotificationTarget.NotificationTargetFactoryException;
import com.torvelia.Mead.db.AlertUserRule;
import com.torvelia.Mead.server.Server;
import com.torvelia.Mead.util.Resource;
import com.torvelia.mcafee.common.db.DatabaseUtil;
import com.torvelia.mcafee.common.db.epo.EpoUser;
import com.torvelia.mcafee.common.servlet.util.UserUtil;
import com.torvelia.mcafee.common.ui.InvalidParameterException;
import com.torvelia.mcafee.common.ui.tables.HtmlTable;
import com.torvelia.mcafee.common.ui.tables.HtmlTableCell;
import com.torvelia.mcafee.common.ui.tables.HtmlTableHeader;
import com.torvelia.mcafee.common.ui.tables.HtmlTableRow;
import com.torvelia.mcafee.common.ui.tables.InvalidTableException;
import com.torvelia.mcafee.common.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import org.apache.log4j.Logger;

/**
<p>
This is an extension of AlertUserRule that adds the ability to keep track of the state
of a set of user input pages.
</p>
 */

public class UserRuleBean extends AlertUserRule implements HttpSessionBindingListener
{
	private static final Logger m_log = Logger.getLogger(UserRuleBean.class);
	
    public final static int LAST_PAGE_NUMBER = 5;
	public final static String WIZARD_PAGE_ID_PREFIX = "wizardPage";

	/**
	 * Resource keys for the first three columns of the notification table, in column order;
	 * getNotificationTargetsTable appends the Test and Delete columns after them.
	 */
	public final static String[] NOTIFICATION_TABLE_HEADER_KEYS = {
		"createrule_page4_notification_type",
		"createrule_page4_detail",
		"createrule_page4_recipients"};    

	protected final static String SQL_SELECT_BY_NAME =
		"select * from AlertUserRule where Name=?";    

	/**
	 * Kept as text but parsed with Integer.parseInt by getPageNumberAsInt and setPageNumber, so it
	 * must hold a decimal integer.
	 */
	private String m_pageNumber = "1";

	/**
	 * Colon-separated lists of data keys; an empty string means nothing was picked, and the
	 * matching summary method then returns null.
	 */
	private String m_productSelection = "";
	private String m_categorySelection = "";

	/**
	 * Starts true and is recomputed on every setPageNumber call.
	 */
	private boolean m_goingForward = true; 
	/**
	 * Set to true only by the two static loaders, so a bean built any other way reports a new
	 * rule.
	 */
	private boolean m_editMode = false;
	/**
	 * Raised by setPageNumber whenever a higher page is reached, so it holds the highest page
	 * visited unless setLastPageNumberCompleted overrides it.
	 */
	private int m_lastPageNumberCompleted = 1;
	/**
	 * Source of ids for targets not yet saved; because getNextUnsavedNotificationId
	 * pre-decrements, the ids handed out are -2, -3 and so on.
	 */
	private long m_unsavedNotificationId = -1;
	/**
	 * Targets with stored ids that were deleted in the wizard; update deletes them from the
	 * database and then empties this list.
	 */
	private Vector m_deletedNotificationTargets = new Vector ();
	
	/**
	 * May stay null until setLanguageId is called; it is passed unchanged to every Resource
	 * lookup.
	 */
	private String m_lang = null;
	
	//
	// We need to keep a mapping of session->bean so we can get it from the transport.
	//
	private static HashMap m_sessionBindings = new HashMap ();

	/**
	 * Loads the row with this primary key through AlertUserRule.getByQuery, asking for
	 * UserRuleBean instances. No match returns null, more than one throws SQLException, and the
	 * single match is marked as in edit mode. The statement is closed in finally; the connection
	 * remains the caller's to close.
	 */
	public static UserRuleBean getById(Connection db, long id)
		throws SQLException, ClassNotFoundException, NotificationTargetFactoryException
		{
		PreparedStatement getIdStmt = null;

		try
		{
			getIdStmt = db.prepareStatement
				("select * from AlertUserRule where AlertUserRuleId=?");

			getIdStmt.setLong(1, id);

			Vector rules =	AlertUserRule.getByQuery
				(
				db, getIdStmt, UserRuleBean.class, 1, 1, Server.getNotificationTargetFactory());

			if (rules.size() < 1) 
			{
				return (null);
			}
			else if (rules.size() > 1)
			{
				throw new SQLException("getById() returned >1 row!");
			}

			UserRuleBean bean = (UserRuleBean)rules.firstElement();

			bean.m_editMode = true;
			return bean;
		}
		finally
		{
			DatabaseUtil.close(getIdStmt);
		}

		}
	
	/**
		* Returns the UserRuleBean with the given name, or null if none
		* is found in the database.
		* @param db DB Connection
		* @return UserRuleBean.
		* 
		*/
	public static UserRuleBean getUserRuleByName(Connection db, 
		String strName) 
		throws SQLException, ClassNotFoundException, NotificationTargetFactoryException
		{		
		// A second match throws SQLException carrying the localized db_morethan_one text; the
		// single match is marked as in edit mode, as getById does.
		Vector rules = AlertUserRule.getUserRuleByName(
			db, 
			strName, 
			UserRuleBean.class,
			Server.getNotificationTargetFactory());

		if (rules.size() < 1) 
		{
			return (null);
		}
		else if (rules.size() > 1)
		{			
			throw new SQLException(Resource.getString("db_morethan_one"));
		}

		UserRuleBean ruleBean = (UserRuleBean)rules.firstElement();
		ruleBean.m_editMode = true;
		return (ruleBean);		
		}

	
	/**
	 * Throws NumberFormatException if the stored page number is not a decimal integer.
	 */
	public int getPageNumberAsInt()
	{
		return Integer.parseInt(m_pageNumber);
	}

	public int getNumNotifications()
	{
		Vector v = getNotificationTargets();
		return v == null ? 0 : v.size();
	}

	/**
	 * Builds the target table: three escaped cells per target that call editTarget on click, a
	 * Test button that calls testTarget with the row's position in the target vector, and a delete
	 * cell. Row order therefore follows getNotificationTargets. If getHtml throws
	 * InvalidTableException, the message is logged and the literal text Error is returned in place
	 * of a table.
	 */
	public String getNotificationTargetsTable(HttpServletRequest request) throws InvalidParameterException
	{
		HtmlTable table = new HtmlTable ();
		table.setHasCheckbox(false);
		table.setId("notificationList");


		HtmlTableHeader header = table.getHeader();

		for (int i=0; i < NOTIFICATION_TABLE_HEADER_KEYS.length; ++i)
		{
			header.addCell(Resource.getString(NOTIFICATION_TABLE_HEADER_KEYS[i], m_lang));
		}

		// Add header cells for "Test" and "Delete"
		header.addCell(StringUtil.safeHtml(Resource.getString("common_test", m_lang),false));
		header.addCell(StringUtil.safeHtml(Resource.getString("common_delete", m_lang),false));

		Vector v = this.getNotificationTargets();
		if (v != null && v.size() > 0)
		{
			// The size check above guarantees at least one target, so the array returned holds
			// exactly the vector's targets.
			NotificationTargetBase[] targets = (NotificationTargetBase[])v.toArray(new NotificationTargetBase[1]);
			String testMsg = null;
			String deleteMsg = null;
			for (int i=0; i < targets.length; ++i)
			{
				HtmlTableRow row = table.addRow();

				HtmlTableCell cell = row.addCell(
					StringUtil.safeHtml(
						targets[i].getTypeForDisplay(m_lang)));

				cell.setOnClick(getRowOnClick(targets[i]));

				cell = row.addCell(
					StringUtil.safeHtml(
						targets[i].getDetail(m_lang)));
				cell.setOnClick(getRowOnClick(targets[i]));

				cell = row.addCell(
					StringUtil.safeHtml(
						targets[i].getRecipients()));
				cell.setOnClick(getRowOnClick(targets[i]));

				testMsg = StringUtil.safeHtml (Resource.getString("common_test", m_lang), false);

				// NOTE: The "name" attribute is required so that the button
				//       'name' is sent to the server on the request.  If no name
				//       is set the button is not passed to the server and the mapping
				//		 from the request parameters to the ActionBean fails.
				cell = row.addCell("<input type=\"button\" name=\""+testMsg+"\" value=\""+testMsg+"\" onclick=\"testTarget("+i+")\" class='clsBtn'>");
				cell.setStyle("cursor: default");
				cell.setAlign("center");

				// Reviewers, and users who are not admin for this rule's site, get a disabled
				// image with no click handler in place of the delete control.
				EpoUser epoUser = UserUtil.getEpoUser(request);
				if (epoUser.isReviewer() || !epoUser.isAdminForThisSite(getSiteId()))
				{
					deleteMsg = StringUtil.safeHtml (Resource.getString("common_disabled", m_lang), false);
					cell = row.addCell("<img src='images/xbutton_disabled.gif' ALT='"+deleteMsg+"' />");
					cell.setStyle("cursor: default");
				}
				else
				{
					deleteMsg = StringUtil.safeHtml (Resource.getString("common_delete_row", m_lang), false);
					cell = row.addCell("<img src='images/xbutton.gif' ALT='"+deleteMsg+"' />");
					// Passes both the id and the type, as getRowOnClick does for editing.
					cell.setOnClick("deleteTarget(" + targets[i].getNotificationTargetId() +
						", \"" +
						targets[i].getType() +
						"\" )");
				}
				cell.setAlign("center");
			}
		}

		String tableHtml = "Error";
		try
		{
			tableHtml = table.getHtml(m_lang);
		}
		catch (InvalidTableException ite)
		{
			Server.logError(ite.getMessage());
		}

		return tableHtml;
	}

	/**
	 * For a target with id 7 and type Email this gives editTarget(7, "Email" ).
	 */
	private final String getRowOnClick(NotificationTargetBase target)
	{
		StringBuffer sb = new StringBuffer("editTarget(");
		sb.append(target.getNotificationTargetId());
		sb.append(", \"");
		sb.append(target.getType());
		sb.append("\" )");
		return sb.toString();
	}

	/**
	 * Linear scan that returns the first target with a matching id, or null when none matches.
	 */
	public NotificationTargetBase getNotificationById(long targetId)
	{
		for (Iterator it = m_targets.iterator(); it.hasNext(); )
		{
			NotificationTargetBase target = (NotificationTargetBase)it.next();
			if (target.getNotificationTargetId() == targetId)
			{
				return target;
			}
		}

		return null;
	}

	/**
	 * Removes only the first target with the id, through the iterator so the scan stays valid; an
	 * unknown id changes nothing. Ids of -1 or below are simply dropped.
	 */
	public void deleteNotificationTargetById(long id)
	{
		for (Iterator it = m_targets.iterator(); it.hasNext(); )
		{
			NotificationTargetBase nt = 
				(NotificationTargetBase)it.next();

			if (nt.getNotificationTargetId() == id)
			{
				// Notifications with ids > -1 exist in the database
				// and will need to be removed from the database.
				if (id > -1)
					m_deletedNotificationTargets.add(nt);

				it.remove();
				break;
			}
		}
	}

	/**
	 * Deletes the queued targets first, then clears the queue so a later update does not delete
	 * them again, and only then saves the rule through AlertUserRule.update. If a delete throws,
	 * the queue is kept and the rule is not saved.
	 */
	public void update(Connection db)
		throws SQLException
	{
		for (Iterator it = m_deletedNotificationTargets.iterator(); it.hasNext(); )
		{
			NotificationTargetBase nt = 
				(NotificationTargetBase)it.next();

			NotificationTargetBase.deleteNotificationTarget(db, nt);
		}

		m_deletedNotificationTargets.removeAllElements();
		super.update(db);
	}

	/**
	 * With any category set, returns the localized any-category text; otherwise each
	 * colon-separated key is translated with getDataString and joined with a comma and space, so
	 * x:y gives the data strings of x and y as X, Y.
	 */
	public String getCategorySummary()
	{
		if(m_anyCategory)
			return Resource.getString("common_any_eventcategory", m_lang);
		else
		{
			if (m_categorySelection.length() < 1)
			{
				return null;
			}
			else
			{
				StringBuffer summary = new StringBuffer();
				String[] selections = m_categorySelection.split(":");
				if (selections != null)
				{
					summary.append(Resource.getDataString(selections[0],m_lang));
					for (int i = 1; i < selections.length; ++i)
					{
						summary.append(", ");
						summary.append(Resource.getDataString(selections[i],m_lang));
					}
				}

				return summary.toString();
			}
		}		
	}
	
	/**
	 * Works like getCategorySummary, using m_anyAlertFamily and m_productSelection.
	 */
	public String getProductSummary()
	{
		if(m_anyAlertFamily)
			return Resource.getString("common_any_productfamily", m_lang);
		else
		{
			if (m_productSelection.length() < 1)
			{
				return null;
			}
			else
			{
				StringBuffer summary = new StringBuffer();
				
				String[] selections = m_productSelection.split(":");
				if (selections != null)
				{
					summary.append(Resource.getDataString(selections[0],m_lang));
					
					for (int i = 1; i < selections.length; ++i)
					{
						summary.append(", ");
						summary.append(Resource.getDataString(selections[i],m_lang));
					}
				}

				return summary.toString();
			}
		}
	}
	
	public String getThreatSummary()
	{
		StringBuffer summary = new StringBuffer();
		
		String threatExp = getThreatExp();
		
		// A null expression or exactly any gives the localized any-threat text; otherwise the
		// result is the localized expression, a space, then the raw threat text.
		if (threatExp == null || threatExp.compareTo("any") == 0)
		{
			summary.append(Resource.getString("common_any_threatname", m_lang));
		}
		else
		{
			summary.append(Resource.getDataString(getThreatExp(),m_lang));
			summary.append(" ");
			summary.append(getThreatText());
		}
		
		return summary.toString();		
	}
	
	/**
	 * Builds one sentence: the within-time phrase when aggregating by computers or events,
	 * otherwise the every-event phrase; then each count that must be exceeded, joined by the
	 * localized and when both apply; then the send phrase, with the throttle time when throttling
	 * is on. With nothing set it yields the every-event text, a space, and the plain send text.
	 */
	public String getThresholdSummary()
	{
		StringBuffer summary = new StringBuffer(512);
		
		if(getAggByComputer() || getAggByEvents())
			summary.append(Resource.formatString("createrule_for_multiple_event_within", StringUtil.getTimeInMinHourDay(getAggregationTime(), m_lang), m_lang));
		else
			summary.append(Resource.getString("createrule_page3_for_every_event", m_lang));
		
		summary.append(" ");
		
		boolean hasMulti=false;
		
		if(getAggByComputer())
		{
			hasMulti = true;
			summary.append(Resource.formatString("createrule_number_computers_exceeds", getNumAggComputers().toString(), m_lang)).append(" ");
		}
		
		if(getAggByEvents())
		{
			if(hasMulti)
				summary.append(Resource.getString("common_and", m_lang)).append(" ");
			
			summary.append(Resource.formatString("createrule_number_events_exceeds", getNumAggEvents().toString(), m_lang)).append(" ");
		}
		
		if(getThrottle())
			summary.append(Resource.formatString("createrule_send_notification_template", StringUtil.getTimeInMinHourDay(getThrottleTime().longValue(), m_lang), m_lang));
		else
			summary.append(Resource.getString("createrule_send_notification", m_lang));
		
		return summary.toString();
	}
	
	/**
	 * Joins each target's localized toString with a comma and space; no targets gives an empty
	 * string.
	 */
	public String getNotificationSummary()
	{
		StringBuffer summary = new StringBuffer();
		boolean first = true;

		Vector notificationTargets = getNotificationTargets();
				
		if (notificationTargets != null && notificationTargets.size() > 0)
		{
			for (Iterator it = notificationTargets.iterator(); it.hasNext(); )
			{
				if (first)
				{
					first = false;
				}
				else
				{
					summary.append(", ");
				}
				
				summary.append(((NotificationTargetBase)it.next()).toString(m_lang));
			}
		}

		return summary.toString();
	}
	
	public String getPageNumber()
	{
		return m_pageNumber;
	}

	/**
	 * Both values are parsed before any field changes, so a non-numeric page throws and leaves the
	 * state as it was. Going from 2 to 3 sets going-forward true and raises the last page
	 * completed to 3 if it was lower; going from 3 to 2 sets it false and leaves the last page
	 * completed alone.
	 */
	public void setPageNumber(String s)
	{
		// Moving to a higher page number means the wizard is going forward.
		m_goingForward = (Integer.parseInt(s) > Integer.parseInt(m_pageNumber));

		m_pageNumber = s;
		int next = Integer.parseInt(s);
		if (next > m_lastPageNumberCompleted)
		{
			m_lastPageNumberCompleted = next;
		}
	}

	public String getCategorySelection()
	{
		return m_categorySelection;
	}

	public void setCategorySelection(String selection) 
	{
		m_categorySelection = selection;
	}
	
	public String getProductSelection()
	{
		return m_productSelection;
	}

	public void setProductSelection(String selection) {
		m_productSelection = selection;
	}

	public void setLastPageNumberCompleted(int n)
	{
		m_lastPageNumberCompleted = n;
	}

	public int getLastPageNumberCompleted() {
		return(m_lastPageNumberCompleted);
	}

	public boolean goingForward()
	{
		return m_goingForward;
	}
	
	public boolean editMode()
	{
		return m_editMode;
	}

	public long getNextUnsavedNotificationId()
	{
		return --m_unsavedNotificationId;
	}

    public String getLanguageId() {
        return(m_lang);
    }
    
    public void setLanguageId(String lang) {
        m_lang = lang;
    }
    
    /**
     * Registers this bean under the session's id, replacing any bean bound earlier for that
     * session.
     */
    public void valueBound(HttpSessionBindingEvent e) {
        String session = e.getSession().getId();
        
        m_log.debug("Binding UserRuleBean:"+this+" to session: "+session);
        
        synchronized (m_sessionBindings) {
            m_sessionBindings.put(session,this);
        }
    }
    
    public void valueUnbound(HttpSessionBindingEvent e) {
        synchronized (m_sessionBindings) {
            // Removes the entry only when it still points at this bean, so unbinding an older bean
            // after a newer one was bound for the same session keeps the newer mapping.
            if (m_sessionBindings.get(e.getSession().getId()) == this) {
                m_sessionBindings.remove(e.getSession().getId());
            }
        }
    }
    
    /**
     * Looks up the bean bound to this session id under the map's lock; returns null when no bean
     * is bound to it.
     */
    public static UserRuleBean getFromInternalSessionMap(String session) {
        m_log.debug("Getting the UserRuleBean from internal session mappings.");
        UserRuleBean rb = null;
        
        synchronized (m_sessionBindings) {
            rb = (UserRuleBean)m_sessionBindings.get(session);
            
            if ( rb != null )
                m_log.debug("Found UserRuleBean "+rb+" in internal session "+session);
            else
                m_log.debug("Couldn't find user rule bean for session "+session);
        }
        
        return(rb);
    }
}
