<%@ page pageEncoding="UTF-8" import="com.torvelia.mcafee.common.util.StringUtil" %>
<%@ taglib uri="http://jakarta.apache.org/taglibs/i18n-1.0" prefix="fmt" %>
<%
	String scrollY = (String) request.getAttribute("scrollY");
	// Both come already escaped from the edit action; they are absent for a new executable.
	String exeName = (String) request.getAttribute("toolsExeName");
	String exePath = (String) request.getAttribute("toolsExePath");
	if (exeName == null)
	{
		exeName = "";
	}
	if (exePath == null)
	{
		exePath = "";
	}
%>
<html>
<head>
<title><fmt:message key="tabs_commands" bundleRef="resourceBundleParameter"/></title>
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
<form name="theForm" method="post" action="saveexe.do">
<input type="hidden" name="scrollY" value="<%= scrollY == null ? "0" : StringUtil.safeHtml(scrollY, false) %>">
<input type="hidden" name="toolsExeOldName" value="<%= exeName %>">
<table>
<tr>
	<td><fmt:message key="commands_name" bundleRef="resourceBundleParameter"/></td>
	<td><input type="text" name="toolsExeName" size="40" value="<%= exeName %>"></td>
</tr>
<tr>
	<td><fmt:message key="commands_path" bundleRef="resourceBundleParameter"/></td>
	<td><input type="text" name="toolsExePath" size="60" value="<%= exePath %>"></td>
</tr>
</table>
<input type="button" value="<fmt:message key="common_save" bundleRef="resourceBundleParameter"/>" onclick="doAction('saveexe.do')">
<input type="button" value="<fmt:message key="common_cancel" bundleRef="resourceBundleParameter"/>" onclick="doAction('displaycommands.do')">
</form>
</body>
</html>
