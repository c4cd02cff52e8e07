<%@ page pageEncoding="UTF-8" import="com.torvelia.Mead.db.QueryUtil,com.torvelia.Mead.server.Server,com.torvelia.Mead.ui.util.PageState,com.torvelia.mcafee.common.servlet.util.UserUtil,com.torvelia.mcafee.common.util.StringUtil,java.net.URLEncoder" %>
<%@ taglib uri="http://jakarta.apache.org/taglibs/i18n-1.0" prefix="fmt" %>
<%@ taglib uri="/WEB-INF/mead.tld" prefix="mead" %>
<jsp:useBean id="summaryPageState" scope="session" class="com.torvelia.Mead.ui.util.PageState"/>
<jsp:setProperty name="summaryPageState" property="groupBy"/>
<jsp:setProperty name="summaryPageState" property="timeFilter"/>
<jsp:setProperty name="summaryPageState" property="siteFilter"/>
<% String scrollY = (String) request.getAttribute("scrollY"); %>
<html>
<head>
<title><fmt:message key="tabs_summary" bundleRef="resourceBundleParameter"/></title>
<script type="text/javascript">
function doAction(action)
{
	document.theForm.scrollY.value = window.pageYOffset;
	document.theForm.action = action;
	document.theForm.submit();
}
</script>
</head>
<body onload="window.scrollTo(0, document.theForm.scrollY.value)">
<%@ include file="tabs.jspf" %>
<form name="theForm" method="post" action="displaysummary.do">
<input type="hidden" name="scrollY" value="<%= scrollY == null ? "0" : StringUtil.safeHtml(scrollY, false) %>">
<table>
<tr>
	<td><fmt:message key="summary_group_by" bundleRef="resourceBundleParameter"/></td>
	<td><select name="groupBy" onchange="doAction('displaysummary.do')">
		<option value="0" ${summaryPageState.groupBy == 0 ? 'selected' : ''}><fmt:message key="summary_group_by_0" bundleRef="resourceBundleParameter"/></option>
		<option value="1" ${summaryPageState.groupBy == 1 ? 'selected' : ''}><fmt:message key="summary_group_by_1" bundleRef="resourceBundleParameter"/></option>
		<option value="2" ${summaryPageState.groupBy == 2 ? 'selected' : ''}><fmt:message key="summary_group_by_2" bundleRef="resourceBundleParameter"/></option>
		<option value="3" ${summaryPageState.groupBy == 3 ? 'selected' : ''}><fmt:message key="summary_group_by_3" bundleRef="resourceBundleParameter"/></option>
	</select></td>
</tr>
<tr>
	<td><fmt:message key="summary_time" bundleRef="resourceBundleParameter"/></td>
	<td><select name="timeFilter" onchange="doAction('displaysummary.do')">
		<option value="0" ${summaryPageState.timeFilter == 0 ? 'selected' : ''}><fmt:message key="summary_time_all" bundleRef="resourceBundleParameter"/></option>
		<option value="3600000" ${summaryPageState.timeFilter == 3600000 ? 'selected' : ''}><fmt:message key="summary_time_hour" bundleRef="resourceBundleParameter"/></option>
		<option value="86400000" ${summaryPageState.timeFilter == 86400000 ? 'selected' : ''}><fmt:message key="summary_time_day" bundleRef="resourceBundleParameter"/></option>
		<option value="604800000" ${summaryPageState.timeFilter == 604800000 ? 'selected' : ''}><fmt:message key="summary_time_week" bundleRef="resourceBundleParameter"/></option>
	</select></td>
</tr>
<tr>
	<td><fmt:message key="summary_site" bundleRef="resourceBundleParameter"/></td>
	<td><select name="siteFilter" onchange="doAction('displaysummary.do')">
		<option value="0"><fmt:message key="summary_site_all" bundleRef="resourceBundleParameter"/></option>
<mead:TableRow tablesql="<%= QueryUtil.makeBranchNodeFilterQuery(UserUtil.getEpoUser(request), Server.getConfiguration()) %>" dbclass="com.torvelia.Mead.db.epo.EpoBranchNode" database="<%= Server.getEpoDb() %>" pagestate="summaryPageState"><mead:TableCell cols="2" propdisplayclass="com.torvelia.Mead.ui.util.EpoBranchNodePropDisplay">
		<option value="${dbid}" ${dbid == summaryPageState.siteFilter ? 'selected' : ''}>${property}</option>
</mead:TableCell></mead:TableRow>
	</select></td>
</tr>
</table>
<table>
<tr>
	<th><fmt:message key='<%= "summary_group_by_" + summaryPageState.getGroupBy() %>' bundleRef="resourceBundleParameter"/></th>
	<th><fmt:message key="summary_count" bundleRef="resourceBundleParameter"/></th>
</tr>
<mead:SummaryIterator connection="<%= Server.getDb().getConnection() %>" pagestate="summaryPageState">
<tr>
	<td><a href="displaynotificationlist.do?searchSexpStr=<%= URLEncoder.encode((String) request.getAttribute("groupbysexp"), "UTF-8") %>&amp;siteFilter=<%= PageState.CUSTOM_FILTER %>">${name}</a></td>
	<td>${count}</td>
</tr>
</mead:SummaryIterator>
</table>
</form>
</body>
</html>
