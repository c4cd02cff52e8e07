/*
 * Logs in through ControllerServlet with LanguageId "fr" and checks that the summary view is
 * dispatched. It then renders the summary tab label with an i18n MessageTag and the category rows
 * with SummaryIterator into one mock response, the way the page would. Both login and summary
 * requests are built on the same first request, so the language chosen at login carries over.
 */
package com.torvelia.Mead.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torvelia.Mead.server.Server;
import com.torvelia.Mead.server.TestServer;
import com.torvelia.Mead.servlet.ControllerServlet;
import com.torvelia.Mead.ui.tags.SummaryIterator;
import com.torvelia.Mead.ui.util.PageState;
import com.torvelia.mcafee.common.ui.util.MockRequest;
import com.torvelia.mcafee.common.ui.util.MockResponse;

import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

import org.apache.jasper.runtime.JspFactoryImpl;
import org.apache.taglibs.i18n.MessageTag;
import org.junit.Test;

/**
 * A user who logs in in French gets the summary page with its texts and category names in French.
 */
public class LanguageTest
{
	@Test
	public void frenchLoginGetsTheSummaryInFrench() throws Exception
	{
		ControllerServlet servlet = new ControllerServlet();
		// TestServer.start supplies the servlet configuration that init needs.
		servlet.init(TestServer.start());
		MockRequest first = new MockRequest();
		servlet.doPost(TestServer.request(first, "login.do",
			new String[] {"name", "admin", "password", "admin", "LanguageId", "fr"}), new MockResponse());
		MockRequest request = TestServer.request(first, "displaysummary.do", new String[0]);
		servlet.doPost(request, new MockResponse());
		// getDispatched collects each view the request was forwarded to; the last one is the view
		// shown.
		assertEquals("summary.jsp", request.getDispatched().lastElement());

		// The summary page's tab label and its rows grouped by event category.
		PageState ps = new PageState();
		ps.setGroupBy(SummaryIterator.SUMMARY_GROUP_BY_CATEGORY);
		// SummaryIterator finds its page state by this session attribute name, set on the tag
		// below.
		first.getSession().setAttribute("summaryPageState", ps);
		MockResponse response = new MockResponse();
		// Both tags write through this page context into the one response, so the tab label comes
		// first in the output, followed by the rows.
		PageContext page = new JspFactoryImpl().getPageContext(servlet, request, response, null, true, 8192, true);
		MessageTag tab = new MessageTag();
		tab.setPageContext(page);
		tab.setKey("tabs_summary");
		tab.setBundleRef("resourceBundleParameter");
		// doEndTag prints the message for "tabs_summary", which is why the output has to start
		// with the French label.
		tab.doEndTag();
		SummaryIterator rows = new SummaryIterator();
		rows.setPageContext(page);
		rows.setConnection(Server.getDb().getConnection());
		rows.setpagestate("summaryPageState");
		// As a JSP would: doStartTag, then doAfterBody, until SKIP_BODY. On each pass the tag
		// leaves the current row's name in the "name" request attribute.
		for (int next = rows.doStartTag(); next != Tag.SKIP_BODY; next = rows.doAfterBody())
		{
			page.getOut().print(" " + request.getAttribute("name"));
		}
		// The page output is buffered, so it is flushed before the response text is read.
		page.getOut().flush();
		String html = response.getOutput();
		// The rendered HTML is passed as the failure message, so a failed check shows what was
		// written.
		assertTrue(html, html.startsWith("Récapitulatif"));
		assertTrue(html, html.contains(" Virus détecté"));
	}
}
