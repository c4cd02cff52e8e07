<%@ page pageEncoding="UTF-8" import="com.torvelia.Mead.db.QueryUtil,com.torvelia.Mead.server.Server,com.torvelia.Mead.ui.util.AlertUserRulePropDisplay,com.torvelia.mcafee.common.servlet.util.UserUtil,com.torvelia.mcafee.common.util.StringUtil" %>
<%@ taglib uri="http://jakarta.apache.org/taglibs/i18n-1.0" prefix="fmt" %>
<%@ taglib uri="/WEB-INF/mead.tld" prefix="mead" %>
<jsp:useBean id="ruleListPageState" scope="session" class="com.torvelia.Mead.ui.util.PageState"/>
<%
	// The list is ordered by the rule display's default column.
	if (ruleListPageState.getSortColumn() == 0)
	{
		ruleListPageState.setSortColumn(new AlertUserRulePropDisplay(null).getDefaultSortCol());
	}
	String scrollY = (String) request.getAttribute("scrollY");
%>
<html>
<head>
<title><fmt:message key="tabs_rules" bundleRef="resourceBundleParameter"/></title>
<script type="text/javascript">
function doAction(action)
{
	document.theForm.scrollY.value = window.pageYOffset;
	document.theForm.action = action;
	document.theForm.submit();
}
function editRule(id)
{
	doAction('editrule.do?ruleId=' + id);
}
</script>
</head>
<body onload="window.scrollTo(0, document.theForm.scrollY.value)">
<%@ include file="tabs.jspf" %>
<form name="theForm" method="post" action="displayrulelist.do">
<input type="hidden" name="scrollY" value="<%= scrollY == null ? "0" : StringUtil.safeHtml(scrollY, false) %>">
<table>
<tr>
	<th></th>
<mead:TableCell cols="2:3:5:30:31:32" propdisplayclass="com.torvelia.Mead.ui.util.AlertUserRulePropDisplay">
	<th>${requestScope.header}</th>
</mead:TableCell>
</tr>
<mead:TableRow tablesql="<%= QueryUtil.makeAlertUserRuleQuery(0, UserUtil.getEpoUser(request), Server.getConfiguration()) %>" dbclass="com.torvelia.Mead.db.AlertUserRule" database="<%= Server.getDb() %>" pagestate="ruleListPageState">
<tr>
	<td><input type="checkbox" name="rule_${dbid}"></td>
<mead:TableCell cols="2:3:5:30:31:32" propdisplayclass="com.torvelia.Mead.ui.util.AlertUserRulePropDisplay">
	<td onclick="editRule(${dbid})">${property}</td>
</mead:TableCell>
</tr>
</mead:TableRow>
</table>
<mead:AnyAdmin usercredentials="<%= UserUtil.getEpoUser(request) %>">
<input type="button" value="<fmt:message key="rulelist_new" bundleRef="resourceBundleParameter"/>" onclick="doAction('createrule.do')">
<input type="button" value="<fmt:message key="rulelist_enable" bundleRef="resourceBundleParameter"/>" onclick="doAction('enablerules.do')">
<input type="button" value="<fmt:message key="rulelist_disable" bundleRef="resourceBundleParameter"/>" onclick="doAction('disablerules.do')">
<input type="button" value="<fmt:message key="common_delete" bundleRef="resourceBundleParameter"/>" onclick="doAction('deleterules.do')">
</mead:AnyAdmin>
</form>
</body>
</html>
