<%@ page pageEncoding="UTF-8" import="com.torvelia.Mead.db.AlertingConfig,com.torvelia.Mead.db.QueryUtil,com.torvelia.Mead.server.Server,com.torvelia.Mead.ui.util.NotificationLogPropDisplay,com.torvelia.Mead.ui.util.PageState,com.torvelia.mcafee.common.db.epo.EpoUser,com.torvelia.mcafee.common.servlet.util.UserUtil,com.torvelia.mcafee.common.util.StringUtil" %>
<%@ taglib uri="http://jakarta.apache.org/taglibs/i18n-1.0" prefix="fmt" %>
<%@ taglib uri="/WEB-INF/mead.tld" prefix="mead" %>
<jsp:useBean id="notificationListPageState" scope="session" class="com.torvelia.Mead.ui.util.PageState"/>
<jsp:setProperty name="notificationListPageState" property="sortColumn"/>
<jsp:setProperty name="notificationListPageState" property="sortDirection"/>
<jsp:setProperty name="notificationListPageState" property="dbIndex"/>
<jsp:setProperty name="notificationListPageState" property="timeFilter"/>
<jsp:setProperty name="notificationListPageState" property="siteFilter"/>
<jsp:setProperty name="notificationListPageState" property="searchSexpStr"/>
<%
	PageState ps = notificationListPageState;
	EpoUser user = UserUtil.getEpoUser(request);
	AlertingConfig cfg = Server.getConfiguration();
	// Newest first until a column is chosen.
	if (ps.getSortColumn() == 0)
	{
		ps.setSortColumn(new NotificationLogPropDisplay(null).getDefaultSortCol());
		ps.setSortDirection(QueryUtil.ORDER_DESCENDING);
	}
	ps.setTableName(NotificationLogPropDisplay.TABLE_NAME);
	ps.setCountPhrase(NotificationLogPropDisplay.TABLE_COUNT_PHRASE);
	ps.setWhereClause(QueryUtil.makeNoteLogWhereClause(ps, user, cfg));
	ps.computePagination(Server.getDb());
	// dbIndex is the number of the page's first row, counting from 1.
	int count = ps.getPaginationMgr().getListCount();
	int pageCount = cfg.getPageCount();
	int first = ps.getdbIndex().intValue();
	if (first < 1 || first > count)
	{
		first = 1;
		ps.setdbIndex(new Integer(first));
	}
	int last = Math.min(first + pageCount - 1, count);
	// The settings the refresh fragment reads.
	long auto_refresh_period = cfg.getAutoRefreshPeriod();
	boolean auto_refresh_active = cfg.getAutoRefreshActivated() == 1;
	String scrollY = (String) request.getAttribute("scrollY");
%>
<html>
<head>
<title><fmt:message key="tabs_notificationlist" bundleRef="resourceBundleParameter"/></title>
<script type="text/javascript">
<jsp:include page="inputlib.jsp"/>
function doAction(action)
{
	document.theForm.scrollY.value = window.pageYOffset;
	document.theForm.action = action;
	document.theForm.submit();
}
function getEventSource(e) { return e.target; }
function parseEvent(e) { return e.which ? e.which : e.keyCode; }
function stopEvent(e) { e.preventDefault(); }
function showPage(index)
{
	document.theForm.dbIndex.value = index;
	doAction('displaynotificationlist.do');
}
function sortBy(col)
{
	var f = document.theForm;
	f.sortDirection.value = (f.sortColumn.value == col && f.sortDirection.value == 1) ? 2 : 1;
	f.sortColumn.value = col;
	doAction('displaynotificationlist.do');
}
function search()
{
	doAction('displaysearch.do?searchPageStateName=notificationListPageState&searchReturnAction=displaynotificationlist.do');
}
function siteChanged(sel)
{
	if (sel.value == <%= PageState.CUSTOM_FILTER %>)
		search();
	else
		showPage(1);
}
function purge()
{
	if (document.getElementById('purgeTime').value.length > 0)
		saveTimeInMilli('purgePeriod', 'purgeTime', 'purgeUnits');
	doAction('purgenotifications.do');
}
<% if (auto_refresh_active) { %>
setTimeout("doAction('displaynotificationlist.do')", <%= auto_refresh_period %>);
<% } %>
</script>
</head>
<body onload="window.scrollTo(0, document.theForm.scrollY.value)">
<%@ include file="tabs.jspf" %>
<form name="theForm" method="post" action="displaynotificationlist.do">
<input type="hidden" name="scrollY" value="<%= scrollY == null ? "0" : StringUtil.safeHtml(scrollY, false) %>">
<input type="hidden" name="sortColumn" value="<%= ps.getSortColumn() %>">
<input type="hidden" name="sortDirection" value="<%= ps.getSortDirection() %>">
<input type="hidden" name="dbIndex" value="<%= first %>">
<input type="hidden" name="purgePeriod" id="purgePeriod" value="">
<table>
<tr>
	<td><fmt:message key="summary_time" bundleRef="resourceBundleParameter"/></td>
	<td><select name="timeFilter" onchange="showPage(1)">
		<option value="0" ${notificationListPageState.timeFilter == 0 ? 'selected' : ''}><fmt:message key="summary_time_all" bundleRef="resourceBundleParameter"/></option>
		<option value="3600000" ${notificationListPageState.timeFilter == 3600000 ? 'selected' : ''}><fmt:message key="summary_time_hour" bundleRef="resourceBundleParameter"/></option>
		<option value="86400000" ${notificationListPageState.timeFilter == 86400000 ? 'selected' : ''}><fmt:message key="summary_time_day" bundleRef="resourceBundleParameter"/></option>
		<option value="604800000" ${notificationListPageState.timeFilter == 604800000 ? 'selected' : ''}><fmt:message key="summary_time_week" bundleRef="resourceBundleParameter"/></option>
	</select></td>
	<td><fmt:message key="summary_site" bundleRef="resourceBundleParameter"/></td>
	<td><select name="siteFilter" onchange="siteChanged(this)">
		<option value="0"><fmt:message key="summary_site_all" bundleRef="resourceBundleParameter"/></option>
<mead:TableRow tablesql="<%= QueryUtil.makeBranchNodeFilterQuery(user, cfg) %>" dbclass="com.torvelia.Mead.db.epo.EpoBranchNode" database="<%= Server.getEpoDb() %>" pagestate="notificationListPageState"><mead:TableCell cols="2" propdisplayclass="com.torvelia.Mead.ui.util.EpoBranchNodePropDisplay">
		<option value="${dbid}" ${dbid == notificationListPageState.siteFilter ? 'selected' : ''}>${property}</option>
</mead:TableCell></mead:TableRow>
		<option value="<%= PageState.CUSTOM_FILTER %>" ${notificationListPageState.siteFilter == -2 ? 'selected' : ''}><fmt:message key="<%= ps.getCustomFilterKey() %>" bundleRef="resourceBundleParameter"/></option>
	</select></td>
	<td><input type="button" value="<fmt:message key="notificationlist_search" bundleRef="resourceBundleParameter"/>" onclick="search()"></td>
</tr>
</table>
<mead:AnyAdmin usercredentials="<%= user %>">
<p><fmt:message key="notificationlist_purge_older_than" bundleRef="resourceBundleParameter"/>
<input type="text" id="purgeTime" size="5" onkeypress="validatePosNum(event)">
<select id="purgeUnits"></select>
<script type="text/javascript">addTimeUnitOptions('purgeUnits', 3);</script>
<input type="button" value="<fmt:message key="notificationlist_purge" bundleRef="resourceBundleParameter"/>" onclick="purge()"></p>
</mead:AnyAdmin>
<table>
<tr>
<mead:TableCell cols="5:6:7:9:2:11:13:14" propdisplayclass="com.torvelia.Mead.ui.util.NotificationLogPropDisplay">
	<th><a href="javascript:sortBy(${columnid})">${requestScope.header}</a><mead:SortMarkup pagestate="<%= ps %>" column="${columnid}"><up>&uarr;</up><down>&darr;</down></mead:SortMarkup></th>
</mead:TableCell>
</tr>
<mead:TableRow tablesql="<%= QueryUtil.makeNotificationLogQuery(ps, user, cfg, 32) %>" dbclass="com.torvelia.Mead.db.NotificationLog" database="<%= Server.getDb() %>" pagestate="notificationListPageState" startIndex="<%= new Integer(first) %>" rowcount="<%= pageCount %>">
<tr style="cursor: pointer" onclick="doAction('displaynotificationdetails.do?notificationLogId=${dbid}&notificationLogIndex=<%= first + ((Integer) request.getAttribute("loopindex")).intValue() %>')">
<mead:TableCell cols="5:6:7:9:2:11:13:14" propdisplayclass="com.torvelia.Mead.ui.util.NotificationLogPropDisplay">
	<td>${property}</td>
</mead:TableCell>
</tr>
</mead:TableRow>
</table>
<p>
<input type="button" value="<fmt:message key="notificationlogdetails_previous" bundleRef="resourceBundleParameter"/>" onclick="showPage(<%= Math.max(1, first - pageCount) %>)" <%= first > 1 ? "" : "disabled" %>>
<%= count == 0 ? 0 : first %> - <%= last %> / <%= count %>
<input type="button" value="<fmt:message key="notificationlogdetails_next" bundleRef="resourceBundleParameter"/>" onclick="showPage(<%= first + pageCount %>)" <%= last < count ? "" : "disabled" %>>
</p>
</form>
</body>
</html>
