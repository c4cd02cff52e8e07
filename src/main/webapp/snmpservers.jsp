<%@ page pageEncoding="UTF-8" import="com.torvelia.Mead.server.Server,com.torvelia.mcafee.common.servlet.util.UserUtil,com.torvelia.mcafee.common.util.StringUtil" %>
<%@ taglib uri="http://jakarta.apache.org/taglibs/i18n-1.0" prefix="fmt" %>
<%@ taglib uri="/WEB-INF/mead.tld" prefix="mead" %>
<% String scrollY = (String) request.getAttribute("scrollY"); %>
<html>
<head>
<title><fmt:message key="tabs_snmpservers" bundleRef="resourceBundleParameter"/></title>
<script type="text/javascript">
function doAction(action)
{
	document.theForm.scrollY.value = window.pageYOffset;
	document.theForm.action = action;
	document.theForm.submit();
}
function editItem(id)
{
	doAction('editsnmpserver.do?id=' + id);
}
function deleteItem(id)
{
	doAction('deletesnmpserver.do?id=' + id);
}
</script>
</head>
<body onload="window.scrollTo(0, document.theForm.scrollY.value)">
<%@ include file="tabs.jspf" %>
<form name="theForm" method="post" action="displaysnmpservers.do">
<input type="hidden" name="scrollY" value="<%= scrollY == null ? "0" : StringUtil.safeHtml(scrollY, false) %>">
<mead:AllowEditContacts usercredentials="<%= UserUtil.getEpoUser(request) %>" config="<%= Server.getConfiguration() %>">
<p><a href="javascript:doAction('createsnmpserver.do')"><fmt:message key="snmpservers_add" bundleRef="resourceBundleParameter"/></a></p>
</mead:AllowEditContacts>
<mead:DisallowEditContacts usercredentials="<%= UserUtil.getEpoUser(request) %>" config="<%= Server.getConfiguration() %>">
<p style="color:#AAAAAA"><fmt:message key="snmpservers_add" bundleRef="resourceBundleParameter"/></p>
</mead:DisallowEditContacts>
<%= request.getAttribute("genericDestTable") %>
</form>
</body>
</html>
