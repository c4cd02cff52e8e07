<%@ page pageEncoding="UTF-8" import="com.torvelia.Mead.RuleEngine.Rules.Actions.SNMPAction,com.torvelia.Mead.db.QueryUtil,com.torvelia.Mead.db.destination.SnmpServer,com.torvelia.Mead.server.Server,com.torvelia.mcafee.common.util.StringUtil" %>
<%@ taglib uri="http://jakarta.apache.org/taglibs/i18n-1.0" prefix="fmt" %>
<%@ taglib uri="/WEB-INF/mead.tld" prefix="mead" %>
<%
	// The trap being edited; none for a new one.
	SNMPAction trap = (SNMPAction) session.getAttribute("snmpTarget");
	String scrollY = (String) request.getAttribute("scrollY");
%>
<html>
<head>
<title><fmt:message key="snmpaction_type" bundleRef="resourceBundleParameter"/></title>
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
<form name="theForm" method="post" action="savesnmptrap.do">
<input type="hidden" name="scrollY" value="<%= scrollY == null ? "0" : StringUtil.safeHtml(scrollY, false) %>">
<input type="hidden" name="notificationTargetId" value="<%= trap == null ? -1 : trap.getNotificationTargetId() %>">
<h1><fmt:message key="snmpaction_type" bundleRef="resourceBundleParameter"/></h1>
<table>
<tr>
	<td><fmt:message key="createsnmptrap_server" bundleRef="resourceBundleParameter"/></td>
	<td><select name="SNMPServer">
<mead:TableRow tablesql="<%= QueryUtil.makeAllSnmpServersQuery() %>" dbclass="com.torvelia.Mead.db.destination.SnmpServer" database="<%= Server.getDb() %>" pagestate="ruleListPageState">
<%	SnmpServer server = (SnmpServer) request.getAttribute("dbo"); %>
		<option value="${dbid}" <%= trap != null && String.valueOf(server.getId()).equals(trap.getSNMPServer()) ? "selected" : "" %>><%= StringUtil.safeHtml(server.getName() + " (" + server.getAddress() + ")", false) %></option>
</mead:TableRow>
	</select></td>
</tr>
</table>
<input type="button" value="<fmt:message key="common_ok" bundleRef="resourceBundleParameter"/>" onclick="doAction('savesnmptrap.do')">
<input type="button" value="<fmt:message key="createrule_cancel" bundleRef="resourceBundleParameter"/>" onclick="doAction('createrule.do')">
</form>
</body>
</html>
