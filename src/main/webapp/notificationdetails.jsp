<%@ page pageEncoding="UTF-8" import="com.torvelia.Mead.db.NotificationLog,com.torvelia.Mead.db.QueryUtil,com.torvelia.Mead.server.Server,com.torvelia.Mead.ui.util.PageState,com.torvelia.mcafee.common.db.DatabaseObject,com.torvelia.mcafee.common.db.DatabaseUtil,com.torvelia.mcafee.common.servlet.util.UserUtil,com.torvelia.mcafee.common.util.StringUtil,java.sql.Connection,java.util.Vector" %>
<%@ taglib uri="http://jakarta.apache.org/taglibs/i18n-1.0" prefix="fmt" %>
<%
	// The entry's neighbours in the notification list as it is sorted and filtered now; the
	// index is the entry's row number in that list, counting from 1.
	int index = Integer.parseInt(request.getParameter("notificationLogIndex"));
	long previousId = -1;
	long nextId = -1;
	PageState ps = (PageState) session.getAttribute("notificationListPageState");
	if (ps != null)
	{
		int start = Math.max(index - 1, 1);
		Connection con = Server.getDb().getConnection();
		try
		{
			Vector rows = DatabaseObject.getByQuery(con, QueryUtil.makeNotificationLogQuery(ps, UserUtil.getEpoUser(request), Server.getConfiguration(), 32),
				NotificationLog.class, start, index + 2 - start);
			for (int i = 0; i < rows.size(); i++)
			{
				long id = ((NotificationLog) rows.get(i)).getId();
				if (start + i == index - 1)
				{
					previousId = id;
				}
				else if (start + i == index + 1)
				{
					nextId = id;
				}
			}
		}
		finally
		{
			DatabaseUtil.close(con);
		}
	}
	String scrollY = (String) request.getAttribute("scrollY");
%>
<html>
<head>
<title><fmt:message key="notificationlogdetails_details" bundleRef="resourceBundleParameter"/></title>
<script type="text/javascript">
function doAction(action)
{
	document.theForm.scrollY.value = window.pageYOffset;
	document.theForm.action = action;
	document.theForm.submit();
}
function showEntry(id, index)
{
	doAction('displaynotificationdetails.do?notificationLogId=' + id + '&notificationLogIndex=' + index);
}
function editRule(id)
{
	doAction('editrule.do?ruleId=' + id);
}
</script>
</head>
<body onload="window.scrollTo(0, document.theForm.scrollY.value)">
<%@ include file="tabs.jspf" %>
<form name="theForm" method="post" action="closedetails.do">
<input type="hidden" name="scrollY" value="<%= scrollY == null ? "0" : StringUtil.safeHtml(scrollY, false) %>">
<p>
<input type="button" value="<fmt:message key="notificationlogdetails_previous" bundleRef="resourceBundleParameter"/>" onclick="showEntry(<%= previousId %>, <%= index - 1 %>)" <%= previousId == -1 ? "disabled" : "" %>>
<input type="button" value="<fmt:message key="notificationlogdetails_next" bundleRef="resourceBundleParameter"/>" onclick="showEntry(<%= nextId %>, <%= index + 1 %>)" <%= nextId == -1 ? "disabled" : "" %>>
<input type="button" value="<fmt:message key="common_close" bundleRef="resourceBundleParameter"/>" onclick="doAction('closedetails.do')">
</p>
${notificationDetailsTable}
${notificationDetailsTablePostProps}
</form>
</body>
</html>
