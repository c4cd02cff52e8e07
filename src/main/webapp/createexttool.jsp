<%@ page pageEncoding="UTF-8" import="com.torvelia.Mead.RuleEngine.Rules.Actions.ExtToolAction,com.torvelia.Mead.db.QueryUtil,com.torvelia.Mead.server.Server,com.torvelia.mcafee.common.db.Tool,com.torvelia.mcafee.common.servlet.util.UserUtil,com.torvelia.mcafee.common.util.LocaleName,com.torvelia.mcafee.common.util.StringUtil" %>
<%@ taglib uri="http://jakarta.apache.org/taglibs/i18n-1.0" prefix="fmt" %>
<%@ taglib uri="/WEB-INF/mead.tld" prefix="mead" %>
<%
	// The command being edited; none for a new one. Its variables are written in the user's
	// language until another is chosen.
	ExtToolAction command = (ExtToolAction) session.getAttribute("exttoolTarget");
	String variableLanguage = command == null ? UserUtil.getLanguageForUser(request) : command.getVariableLanguage();
	pageContext.setAttribute("variableLanguage", variableLanguage);
	String scrollY = (String) request.getAttribute("scrollY");
%>
<html>
<head>
<title><fmt:message key="exttoolaction_type" bundleRef="resourceBundleParameter"/></title>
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
<form name="theForm" method="post" action="saveexttool.do">
<input type="hidden" name="scrollY" value="<%= scrollY == null ? "0" : StringUtil.safeHtml(scrollY, false) %>">
<input type="hidden" name="notificationTargetId" value="<%= command == null ? -1 : command.getNotificationTargetId() %>">
<h1><fmt:message key="exttoolaction_type" bundleRef="resourceBundleParameter"/></h1>
<table>
<tr>
	<td><fmt:message key="createexttool_command" bundleRef="resourceBundleParameter"/></td>
	<td><select name="toolSel">
<mead:TableRow tablesql="<%= QueryUtil.makeAllExtToolsQuery(2) %>" dbclass="com.torvelia.mcafee.common.db.Tool" database="<%= Server.getDb() %>" pagestate="ruleListPageState">
<%	Tool tool = (Tool) request.getAttribute("dbo"); %>
		<option value="${dbid}" <%= command != null && String.valueOf(tool.getId()).equals(command.getToolSel()) ? "selected" : "" %>><%= StringUtil.safeHtml(tool.getDisplayName(), false) %></option>
</mead:TableRow>
	</select></td>
</tr>
<tr>
	<td><fmt:message key="createexttool_variable_language" bundleRef="resourceBundleParameter"/></td>
	<td><select name="variableLanguage">
<mead:MapIterator map="<%= LocaleName.getLanguages() %>">
		<option value="${key}" ${key == variableLanguage ? 'selected' : ''}><fmt:message key="language_${key}" bundleRef="resourceCommonBundleParam"/></option>
</mead:MapIterator>
	</select></td>
</tr>
</table>
<input type="button" value="<fmt:message key="common_ok" bundleRef="resourceBundleParameter"/>" onclick="doAction('saveexttool.do')">
<input type="button" value="<fmt:message key="createrule_cancel" bundleRef="resourceBundleParameter"/>" onclick="doAction('createrule.do')">
</form>
</body>
</html>
