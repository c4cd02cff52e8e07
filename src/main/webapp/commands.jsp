<%@ page pageEncoding="UTF-8" import="com.torvelia.mcafee.common.util.StringUtil" %>
<%@ taglib uri="http://jakarta.apache.org/taglibs/i18n-1.0" prefix="fmt" %>
<% String scrollY = (String) request.getAttribute("scrollY"); %>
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
function editCmd(id)
{
	document.theForm.toolsCmdId.value = id;
	doAction('editcommand.do');
}
function deleteCmd(id)
{
	document.theForm.toolsCmdId.value = id;
	doAction('deletecommand.do');
}
function editExe(i)
{
	document.theForm.toolsExeNameIndex.value = i;
	doAction('editexe.do');
}
function deleteExe(i)
{
	document.theForm.toolsExeNameIndex.value = i;
	doAction('deleteexe.do');
}
</script>
</head>
<body onload="window.scrollTo(0, document.theForm.scrollY.value)">
<%@ include file="tabs.jspf" %>
<form name="theForm" method="post" action="displaycommands.do">
<input type="hidden" name="scrollY" value="<%= scrollY == null ? "0" : StringUtil.safeHtml(scrollY, false) %>">
<input type="hidden" name="toolsCmdId" value="">
<input type="hidden" name="toolsExeNameIndex" value="">
<%= request.getAttribute("toolsCommandToolbar") %>
<%= request.getAttribute("toolsCommandTable") %>
<%= request.getAttribute("toolsExeToolbar") %>
<%= request.getAttribute("toolsExeTable") %>
</form>
</body>
</html>
