/*
 * Drives ControllerServlet with requests that all share the session of m_first. Each test checks
 * the view that an action dispatches, plus the login state and the session id. The summary tests
 * seed NotificationLog rows, log in, and then run SummaryIterator and TableRow by hand against a
 * page context built on the last request, so the tags see the logged-in user and the page state
 * stored in the session.
 */
package com.torvelia.Mead.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.torvelia.Mead.db.NotificationLog;
import com.torvelia.Mead.db.epo.EpoBranchNode;
import com.torvelia.Mead.server.Server;
import com.torvelia.Mead.server.TestServer;
import com.torvelia.Mead.servlet.ControllerServlet;
import com.torvelia.Mead.ui.tags.SummaryIterator;
import com.torvelia.Mead.ui.tags.TableRow;
import com.torvelia.Mead.ui.util.PageState;
import com.torvelia.mcafee.common.db.DatabaseUtil;
import com.torvelia.mcafee.common.servlet.util.UserUtil;
import com.torvelia.mcafee.common.ui.ErrorMsgBean;
import com.torvelia.mcafee.common.ui.util.MockRequest;
import com.torvelia.mcafee.common.ui.util.MockResponse;

import java.sql.Connection;
import java.sql.Timestamp;

import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

import org.apache.jasper.runtime.JspFactoryImpl;
import org.junit.Before;
import org.junit.Test;

/**
 * Logging in and out through the controller, the login path of requests without a user, the error
 * page, and the summary's counts.
 */
public class LoginTest
{
	/**
	 * JUnit builds a fresh instance for each test, so every test starts with a new servlet and an
	 * empty session.
	 */
	private ControllerServlet m_servlet = new ControllerServlet();
	private MockRequest m_first = new MockRequest();
	/**
	 * The last request posted by run, kept so that tests can read the attributes the action left
	 * on it.
	 */
	private MockRequest m_request;

	@Before
	public void setUp() throws Exception
	{
		// The servlet is initialised before each test, because actions rely on the started server.
		m_servlet.init(TestServer.start());
	}

	/**
	 * Posts the action with its parameters (name, value, ...) in the session, as the browser does.
	 *
	 * @return the view shown
	 */
	private String run(String action, String[] params) throws Exception
	{
		// Building each request on m_first is what carries the session, and so the login, from one
		// call to the next.
		m_request = TestServer.request(m_first, action, params);
		m_servlet.doPost(m_request, new MockResponse());
		return (String) m_request.getDispatched().lastElement();
	}

	private String run(String action) throws Exception
	{
		return run(action, new String[0]);
	}

	@Test
	public void loginShowsTheSummaryAndLogoutTheLoginPage() throws Exception
	{
		assertEquals("summary.jsp", run("login.do", new String[] {"name", "admin", "password", "admin",
			"LanguageId", "de"}));
		assertEquals("admin", UserUtil.getEpoUser(m_request).getUserName());
		assertEquals("de", UserUtil.getLanguageForUser(m_request));
		// The id is taken before logout so the two ids can be compared afterwards.
		String session = m_first.getSession().getId();
		assertEquals("start.jsp", run("logout.do", new String[] {"showLoginPage", "true"}));
		assertFalse(UserUtil.isUserAuthenticated(m_request));
		// Logout leaves m_first with a session whose id differs from the logged-in one.
		assertFalse(session.equals(m_first.getSession().getId()));
	}

	@Test
	public void loginRenewsTheSessionId() throws Exception
	{
		String session = m_first.getSession().getId();
		run("login.do", new String[] {"name", "admin", "password", "admin"});
		// The session id in use before login is not the one used afterwards.
		assertFalse(session.equals(m_first.getSession().getId()));
	}

	@Test
	public void wrongPasswordComesBackToTheLoginPageWithItsMessage() throws Exception
	{
		assertEquals("start.jsp", run("login.do", new String[] {"name", "admin", "password", "wrong",
			"showLoginPage", "true"}));
		// "visible" is the attribute value that makes start.jsp show the error message.
		assertEquals("visible", m_request.getAttribute("displayErrorMsg"));
		assertFalse(UserUtil.isUserAuthenticated(m_request));
	}

	@Test
	public void requestWithoutAUserGoesToTheLoginPath() throws Exception
	{
		// No login runs in this test, so the session has no user and the controller sends the
		// action to restart.jsp instead of the summary.
		assertEquals("restart.jsp", run("displaysummary.do"));
	}

	@Test
	public void actionThatThrowsShowsTheErrorPage() throws Exception
	{
		run("login.do", new String[] {"name", "admin", "password", "admin"});
		// saverule.do posted without any parameters fails in the action; the controller then shows
		// error.jsp with an ErrorMsgBean whose message is "userRuleBean".
		assertEquals("error.jsp", run("saverule.do"));
		assertEquals("userRuleBean", ((ErrorMsgBean) m_request.getAttribute("errorBean")).getMessage());
	}

	@Test
	public void summaryCountsNotificationsByTheGroupChosen() throws Exception
	{
		Connection conn = Server.getDb().getConnection();
		try
		{
			// Three rows: two priority-2 virus detections (site 2 now, and site 4 two hours ago)
			// and one priority-0 failed update at site 4 now.
			addLog(conn, 2, "VIRUS_DETECTED", 2, 0);
			addLog(conn, 2, "VIRUS_DETECTED", 4, 2);
			addLog(conn, 0, "UPDATE_FAILED", 4, 0);
		}
		finally
		{
			DatabaseUtil.close(conn);
		}
		run("login.do", new String[] {"name", "admin", "password", "admin"});
		PageState ps = new PageState();
		m_first.getSession().setAttribute("summaryPageState", ps);
		// The page context is built on the login request, so the tag sees the admin user and the
		// session's page state.
		PageContext page = new JspFactoryImpl().getPageContext(m_servlet, m_request, new MockResponse(), null, true, 8192, true);
		ps.setGroupBy(SummaryIterator.SUMMARY_GROUP_BY_PRIORITY);
		// By priority the two priority-2 rows count as High and the priority-0 row as Low. Medium
		// still gets a row, with 0.
		assertEquals("High=2 Medium=0 Low=1 ", summary(page));
		ps.setGroupBy(SummaryIterator.SUMMARY_GROUP_BY_CATEGORY);
		// Every category gets a row, even those with no notifications, which show 0.
		assertEquals("Unknown category=0 Update failed=1 Virus cleaned=0 Virus detected=2 ", summary(page));
		// 3600000 ms is one hour, so the detection logged two hours ago drops out and Virus
		// detected goes from 2 to 1.
		ps.setTimeFilter(3600000);
		assertEquals("Unknown category=0 Update failed=1 Virus cleaned=0 Virus detected=1 ", summary(page));
		// The site filter adds to the time filter: the remaining detection is at site 2, so it
		// goes, while the failed update at site 4 stays.
		ps.setSiteFilter(4);
		assertEquals("Unknown category=0 Update failed=1 Virus cleaned=0 Virus detected=0 ", summary(page));
	}

	@Test
	public void siteListTakesATableQueryThatOrdersItself() throws Exception
	{
		run("login.do", new String[] {"name", "admin", "password", "admin"});
		m_first.getSession().setAttribute("summaryPageState", new PageState());
		TableRow tag = new TableRow();
		tag.setPageContext(new JspFactoryImpl().getPageContext(m_servlet, m_request, new MockResponse(), null, true, 8192, true));
		// The query already has its own ORDER BY; the test checks that doStartTag still returns
		// EVAL_BODY_INCLUDE with it.
		tag.settablesql("select * from BranchNode where (type=6 OR type=4) ORDER BY NodeName");
		tag.setdbclass(EpoBranchNode.class.getName());
		tag.setdatabase(Server.getEpoDb());
		tag.setpagestate("summaryPageState");
		assertEquals(Tag.EVAL_BODY_INCLUDE, tag.doStartTag());
	}

	/**
	 * A notification of the priority, category and site, sent hours ago.
	 */
	private static void addLog(Connection conn, int priority, String category, long site, int hours) throws Exception
	{
		NotificationLog log = new NotificationLog();
		log.setProperty(2, "snmp");
		log.setProperty(5, new Integer(0));
		// 3600000L makes the product a long, so the hours-to-millis conversion is done in long
		// arithmetic.
		log.setProperty(6, new Timestamp(System.currentTimeMillis() - hours * 3600000L));
		log.setProperty(7, new Integer(priority));
		log.setProperty(10, new Long(site));
		log.setProperty(14, category);
		log.add(conn);
	}

	/**
	 * The rows the summary tag gives the page, "name=count " each.
	 */
	private static String summary(PageContext page) throws Exception
	{
		SummaryIterator tag = new SummaryIterator();
		tag.setPageContext(page);
		tag.setConnection(Server.getDb().getConnection());
		tag.setpagestate("summaryPageState");
		// Each row appends "name=count " with a trailing space, so the expected strings end with a
		// space.
		StringBuffer rows = new StringBuffer();
		for (int next = tag.doStartTag(); next != Tag.SKIP_BODY; next = tag.doAfterBody())
		{
			rows.append(page.getRequest().getAttribute("name")).append('=').append(page.getRequest().getAttribute("count")).append(' ');
		}
		return rows.toString();
	}
}
