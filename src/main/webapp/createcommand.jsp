<%@ page pageEncoding="UTF-8" import="com.torvelia.mcafee.common.util.StringUtil" %>
<%@ taglib uri="http://jakarta.apache.org/taglibs/i18n-1.0" prefix="fmt" %>
<%
	String scrollY = (String) request.getAttribute("scrollY");
	String cmdId = (String) request.getAttribute("toolsCmdId");
	String exeName = (String) request.getAttribute("toolsCmdExeName");
%>
<html>
<head>
<title><fmt:message key="tabs_commands" bundleRef="resourceBundleParameter"/></title>
<script type="text/javascript">
<jsp:include page="inputlib.jsp"/>
function doAction(action)
{
	document.theForm.scrollY.value = window.pageYOffset;
	document.theForm.action = action;
	document.theForm.submit();
}
function getEventSource(e)
{
	return e.target ? e.target : e.srcElement;
}
function parseEvent(e)
{
	return e.which ? e.which : e.keyCode;
}
function stopEvent(e)
{
	if (e.preventDefault)
		e.preventDefault();
	e.returnValue = false;
}
// Save needs a name and a registered executable.
function enable_buttons()
{
	document.theForm.btnSave.disabled =
		document.theForm.toolsCmdDisplayName.value.length == 0 || document.theForm.toolsCmdExeName.selectedIndex < 0;
}
// Puts the chosen variable into the arguments at the cursor.
function insertString(input, select)
{
	var at = input.selectionStart == null ? input.value.length : input.selectionStart;
	input.value = input.value.substring(0, at) + select.value + input.value.substring(at);
	enable_buttons();
}
function init()
{
	window.scrollTo(0, document.theForm.scrollY.value);
<% if (exeName != null) { %>
	document.theForm.toolsCmdExeName.value = '<%= exeName %>';
<% } %>
	enable_buttons();
}
</script>
</head>
<body onload="init()">
<%@ include file="tabs.jspf" %>
<form name="theForm" method="post" action="savecommand.do">
<input type="hidden" name="scrollY" value="<%= scrollY == null ? "0" : StringUtil.safeHtml(scrollY, false) %>">
<input type="hidden" name="toolsCmdId" value="<%= StringUtil.safeHtml(cmdId, false) %>">
<%= request.getAttribute("toolsCommandTable") %>
<input type="button" name="btnSave" value="<fmt:message key="common_save" bundleRef="resourceBundleParameter"/>" onclick="doAction('savecommand.do')">
<input type="button" value="<fmt:message key="common_cancel" bundleRef="resourceBundleParameter"/>" onclick="doAction('displaycommands.do')">
</form>
</body>
</html>
