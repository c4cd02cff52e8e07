/*
 * setUp writes six NotificationLog rows the way the event path does and logs the ePO admin into a
 * mock request. run then drives each action in the controller's order: init, validate, execute.
 * List checks build the query straight from QueryUtil with the page state the list stores in the
 * session. Detail checks move between entries by parsing the Next and Previous buttons out of the
 * HTML the action produced. The file also covers purging, searching, the display helpers and
 * ActionUtil's per-thread state.
 */
package com.torvelia.Mead.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torvelia.Mead.db.NotificationLog;
import com.torvelia.Mead.db.QueryUtil;
import com.torvelia.Mead.server.Server;
import com.torvelia.Mead.server.TestServer;
import com.torvelia.Mead.ui.util.ActionUtil;
import com.torvelia.Mead.ui.util.NotificationLogPropDisplay;
import com.torvelia.Mead.ui.util.PageState;
import com.torvelia.Mead.util.Resource;
import com.torvelia.mcafee.common.db.DatabaseObject;
import com.torvelia.mcafee.common.db.DatabaseUtil;
import com.torvelia.mcafee.common.db.epo.EpoUser;
import com.torvelia.mcafee.common.servlet.util.UserUtil;
import com.torvelia.mcafee.common.ui.ActionBean;
import com.torvelia.mcafee.common.ui.CloseDetailsActionBean;
import com.torvelia.mcafee.common.ui.PropertyPageBean;
import com.torvelia.mcafee.common.ui.util.MockRequest;
import com.torvelia.mcafee.common.ui.util.MockResponse;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The notification log's jobs: list, details, purge and search, on rows written as the event path
 * writes them.
 */
public class NotificationLogTest
{
	private Connection m_conn;
	private EpoUser m_admin;
	private MockRequest m_request;
	/**
	 * Indexed by hours (1 to 6), so slot 0 is never used.
	 */
	private long[] m_ids = new long[7];

	/**
	 * Six notifications, one an hour back from now: priority hours % 3, site 4 on even hours and 2
	 * on odd ones, rule "Rule <hours>".
	 */
	@Before
	public void setUp() throws Exception
	{
		TestServer.openDatabases();
		m_conn = Server.getDb().getConnection();
		// The seeded rows: hour 1 has priority 1 at site 2, hour 2 priority 2 at site 4, hour 3
		// priority 0 at site 2, hour 4 priority 1 at site 4, hour 5 priority 2 at site 2, and hour
		// 6 priority 0 at site 4.
		for (int hours = 1; hours <= 6; hours++)
		{
			NotificationLog log = new NotificationLog();
			log.setProperty(2, "snmp");
			log.setProperty(3, "Console");
			log.setProperty(5, new Integer(0));
			log.setProperty(6, new Timestamp(System.currentTimeMillis() - hours * 3600000L));
			log.setProperty(7, new Integer(hours % 3));
			log.setProperty(9, "Rule " + hours);
			log.setProperty(10, new Long(hours % 2 == 0 ? 4 : 2));
			log.add(m_conn);
			// The id is read after add, once the row has been stored.
			m_ids[hours] = log.getId();
		}
		Connection epo = Server.getEpoDb().getConnection();
		m_admin = EpoUser.getByName(epo, "admin");
		DatabaseUtil.close(epo);
		m_request = login(new MockRequest());
	}

	@After
	public void tearDown()
	{
		DatabaseUtil.close(m_conn);
	}

	/**
	 * Puts the admin on the request so actions see a logged-in user, and returns the same request
	 * so calls can be chained.
	 */
	private MockRequest login(MockRequest request)
	{
		UserUtil.saveEpoUser(m_admin, request);
		return request;
	}

	/**
	 * As ControllerServlet runs an action: init, validate, then execute when valid.
	 */
	private String run(ActionBean bean) throws Exception
	{
		bean.initBean(m_request);
		String dest = bean.validate(m_request);
		// validate returns a destination only when the input is rejected; execute is skipped then.
		return dest != null ? dest : bean.execute(m_request, new MockResponse());
	}

	/**
	 * The list's page state as the list page first sets it: newest first.
	 */
	private PageState listState()
	{
		PageState ps = new PageState();
		// Column 6 is the timestamp set in setUp, so descending order shows Rule 1 (one hour ago)
		// first.
		ps.setSortColumn(6);
		ps.setSortDirection(QueryUtil.ORDER_DESCENDING);
		m_request.getSession().setAttribute("notificationListPageState", ps);
		return ps;
	}

	/**
	 * The rule names of count rows of the list from row start on; -1 for all of them.
	 */
	private String rows(PageState ps, int start, int count) throws Exception
	{
		// start is 1-based: with newest first, rows(ps, 3, 2) skips Rule 1 and Rule 2 and gives
		// "Rule 3,Rule 4".
		Vector logs = DatabaseObject.getByQuery(m_conn, QueryUtil.makeNotificationLogQuery(ps, m_admin, Server.getConfiguration(), 32),
			NotificationLog.class, start, count);
		StringBuffer names = new StringBuffer();
		for (int i = 0; i < logs.size(); i++)
		{
			names.append(i == 0 ? "" : ",").append(((NotificationLog) logs.get(i)).getNotificationRuleName());
		}
		return names.toString();
	}

	/**
	 * Runs the details action as the controller does; returns the property table.
	 */
	private String showDetails() throws Exception
	{
		assertEquals("notificationdetails.jsp", run(new DisplayNotificationDetails()));
		assertTrue(((String) m_request.getAttribute("notificationDetailsTablePostProps")).indexOf("<textarea") > 0);
		return (String) m_request.getAttribute("notificationDetailsTable");
	}

	/**
	 * Clicks the shown entry's button with the given text: shows the entry it opens.
	 */
	private String follow(String buttonKey) throws Exception
	{
		// Matches the button whose value is the localized label; Pattern.quote keeps regex
		// characters in the label literal. The two groups capture the id and the index that the
		// click would send.
		Matcher button = Pattern.compile("value='" + Pattern.quote(Resource.getString(buttonKey, null)) + "' onclick=\"doAction\\('"
			+ "displaynotificationdetails.do\\?notificationLogId=(\\d+)&amp;notificationLogIndex=(\\d+)'\\)\"")
			.matcher((String) m_request.getAttribute(PropertyPageBean.ENTRY_BUTTONS_NAME));
		assertTrue(button.find());
		// The captured values become the parameters of the next details request, as if the button
		// had been clicked.
		m_request.setParameter("notificationLogId", button.group(1));
		m_request.setParameter("notificationLogIndex", button.group(2));
		return showDetails();
	}

	@Test
	public void listIsNewestFirstSortedPagedAndFiltered() throws Exception
	{
		PageState ps = listState();
		assertEquals("Rule 3,Rule 4", rows(ps, 3, 2));
		ps.setSortColumn(7);
		ps.setSortDirection(QueryUtil.ORDER_ASCENDING);
		// Priority ascending puts the two priority-0 rows, Rule 3 and Rule 6, first. Their order
		// is not fixed, which is why the check is a regex.
		assertTrue(rows(ps, 1, 2).matches("Rule [36],Rule [36]"));
		// The direction stays ascending from above, so this sorts oldest first.
		ps.setSortColumn(6);
		// Three and a half hours keeps hours 1 to 3; oldest first gives Rule 3, Rule 2, Rule 1.
		ps.setTimeFilter(3 * 3600000 + 1800000);
		assertEquals("Rule 3,Rule 2,Rule 1", rows(ps, 1, -1));
		ps.setTimeFilter(0);
		// With the time filter cleared, site 4 keeps the even hours, still oldest first: Rule 6,
		// Rule 4, Rule 2.
		ps.setSiteFilter(4);
		assertEquals("Rule 6,Rule 4,Rule 2", rows(ps, 1, -1));
	}

	@Test
	public void detailsStepThroughTheSortedListAcrossAPageAndClose() throws Exception
	{
		PageState ps = listState();
		// Column 9 is the rule name, so ascending order runs Rule 1 to Rule 6.
		ps.setSortColumn(9);
		ps.setSortDirection(QueryUtil.ORDER_ASCENDING);
		// Two rows a page: row 3 is the first of the second page.
		Server.getConfiguration().setPageCount(2);
		m_request.setParameter("notificationLogId", Long.toString(m_ids[1]));
		// Index 1 is the first row of the sorted list, so Previous has to be disabled.
		m_request.setParameter("notificationLogIndex", "1");
		assertTrue(showDetails().indexOf("Rule 1") > 0);
		assertTrue(((String) m_request.getAttribute(PropertyPageBean.ENTRY_BUTTONS_NAME)).indexOf(
			"value='" + Resource.getString("notificationlogdetails_previous", null) + "' disabled") >= 0);
		assertTrue(follow("notificationlogdetails_next").indexOf("Rule 2") > 0);
		// Next from index 2 reaches index 3, which is the first row of the second page.
		assertTrue(follow("notificationlogdetails_next").indexOf("Rule 3") > 0);
		assertTrue(follow("notificationlogdetails_previous").indexOf("Rule 2") > 0);
		// Closing the details returns to the list action.
		assertEquals("displaynotificationlist.do", run(new CloseDetailsActionBean()));
	}

	@Test
	public void detailsShowEachConfiguredCategoryOnItsLine() throws Exception
	{
		NotificationLog log = new NotificationLog();
		log.setProperty(2, "snmp");
		log.setProperty(3, "Console");
		log.setProperty(6, new Timestamp(System.currentTimeMillis()));
		log.setProperty(19, Arrays.asList(new String[] {"VIRUS_DETECTED", "VIRUS_CLEANED"}));
		log.setProperty(22, Arrays.asList(new String[] {"<b>EICAR</b>"}));
		log.add(m_conn);
		m_request.setParameter("notificationLogId", Long.toString(log.getId()));
		String table = showDetails();
		// The stored category codes come back as their display names, one per line, separated by
		// <br>.
		assertTrue(table.indexOf("<td>Virus detected<br>Virus cleaned</td>") > 0);
		// The HTML in the value is escaped, not rendered.
		assertTrue(table.indexOf("<td>&lt;b&gt;EICAR&lt;/b&gt;</td>") > 0);
	}

	@Test
	public void listShowsReceivedFamilyNamesAsText() throws Exception
	{
		NotificationLog log = new NotificationLog();
		log.setProperty(13, Arrays.asList(new String[] {"<i>Fam</i>", "Other"}));
		NotificationLogPropDisplay display = new NotificationLogPropDisplay(null);
		display.setDbo(log);
		// The list form escapes each name and joins the names with <br>.
		assertEquals("&lt;i&gt;Fam&lt;/i&gt;<br>Other", display.getTruncatedProperty(13));
	}

	@Test
	public void siteColumnGivesBackItsConnection() throws Exception
	{
		NotificationLog log = new NotificationLog();
		log.setProperty(10, new Long(4));
		NotificationLogPropDisplay display = new NotificationLogPropDisplay(null);
		display.setDbo(log);
		// The count is taken before and after three lookups; it has to stay equal, which shows
		// each lookup of the site column gives its ePO connection back.
		int sessions = epoSessions();
		for (int i = 0; i < 3; i++)
		{
			display.getFullProperty(10);
		}
		assertEquals(sessions, epoSessions());
	}

	private static int epoSessions() throws Exception
	{
		Connection epo = Server.getEpoDb().getConnection();
		try
		{
			// The connection opened here is counted each time, so it cancels out between the two
			// counts.
			return DatabaseUtil.executeIntQuery(epo, "select count(*) from INFORMATION_SCHEMA.SESSIONS");
		}
		finally
		{
			DatabaseUtil.close(epo);
		}
	}

	@Test
	public void purgeRemovesOlderThanThePeriod() throws Exception
	{
		// Three and a half hours in ms: hours 4 to 6 are removed, and Rule 1 to Rule 3 remain,
		// newest first.
		m_request.setParameter("purgePeriod", Long.toString(3 * 3600000L + 1800000L));
		assertEquals("displaynotificationlist.do", run(new PurgeNotificationsAction()));
		assertEquals("Rule 1,Rule 2,Rule 3", rows(listState(), 1, -1));

		// A fresh request has no purgePeriod, so the action reports that no time was given instead
		// of purging.
		m_request = login(new MockRequest());
		assertEquals("actiontaken.jsp", run(new PurgeNotificationsAction()));
		assertEquals(Resource.getString("purgenotifications_no_time", null), m_request.getAttribute("actiontakentitle"));
	}

	@Test
	public void searchCombinesConditionsWithAndOr() throws Exception
	{
		PageState ps = listState();
		m_request.setParameter("searchPageStateName", "notificationListPageState");
		m_request.setParameter("searchReturnAction", "displaynotificationlist.do");
		// With "and", site 4 and priority 2 together match only hour 2. With "or" below, the site
		// matches (2, 4, 6) plus the priority matches (2, 5) give four rows, newest first.
		m_request.setParameter("conditionMasterLogicOp", "and");
		m_request.setParameter("conditionType:0", "eq");
		m_request.setParameter("conditionProp:0", "SiteNodeName");
		m_request.setParameter("conditionParam0:0", "4");
		m_request.setParameter("conditionType:1", "eq");
		m_request.setParameter("conditionProp:1", "Priority");
		m_request.setParameter("conditionParam1:0", "2");
		assertEquals("displaynotificationlist.do", run(new SearchAction()));
		// A search replaces the site filter of the page state with CUSTOM_FILTER.
		assertEquals(PageState.CUSTOM_FILTER, ps.getSiteFilter());
		assertEquals("Rule 2", rows(ps, 1, -1));

		// Only the master operator changes; the two conditions remain on the same request.
		m_request.setParameter("conditionMasterLogicOp", "or");
		assertEquals("displaynotificationlist.do", run(new SearchAction()));
		assertEquals("Rule 2,Rule 4,Rule 5,Rule 6", rows(ps, 1, -1));

		// A new request carries no conditions, so the search stops with the missing-selection
		// message.
		m_request = login(new MockRequest());
		m_request.getSession().setAttribute("notificationListPageState", ps);
		m_request.setParameter("searchPageStateName", "notificationListPageState");
		m_request.setParameter("searchReturnAction", "displaynotificationlist.do");
		assertEquals("actiontaken.jsp", run(new SearchAction()));
		assertEquals(Resource.getString("search_missing_selection", null), m_request.getAttribute("actiontakendesc"));
	}

	@Test
	public void searchConditionsStayWithTheRequestThatBuiltThem() throws Exception
	{
		// The server is started so that buildActions has its configuration.
		TestServer.start();
		ActionUtil.buildActions(m_admin, "en");
		String english = ActionUtil.getClientConditionParamList();
		Thread other = new Thread()
		{
			public void run()
			{
				try
				{
					ActionUtil.buildActions(m_admin, "de");
				}
				catch (Exception e)
				{
					throw new RuntimeException(e);
				}
			}
		};
		other.start();
		// join makes the German build finish before the English list is read again; that list is
		// unchanged, so each thread keeps its own.
		other.join();
		assertEquals(english, ActionUtil.getClientConditionParamList());
	}

	@Test
	public void searchOnOneListLeavesOtherListsUnfiltered() throws Exception
	{
		PageState searched = new PageState();
		searched.setSearchSexpStr("( eq Priority 2 )");
		// A page state that has a search expression reports the custom-filter key, while a fresh
		// one reports the define-filter key.
		assertEquals(PageState.KEY_CUSTOM_FILTER, searched.getCustomFilterKey());
		assertEquals(PageState.KEY_DEFINE_FILTER, new PageState().getCustomFilterKey());
	}
}
