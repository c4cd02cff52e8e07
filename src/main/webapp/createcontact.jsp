<%@ page pageEncoding="UTF-8" import="com.torvelia.mcafee.common.util.StringUtil" %>
<%@ taglib uri="http://jakarta.apache.org/taglibs/i18n-1.0" prefix="fmt" %>
<jsp:useBean id="dbobean" scope="session" class="com.torvelia.mcafee.common.db.destination.Contact"/>
<% String scrollY = (String) request.getAttribute("scrollY"); %>
<html>
<head>
<title><fmt:message key="tabs_contacts" bundleRef="resourceBundleParameter"/></title>
<script type="text/javascript">
function doAction(action)
{
	document.theForm.scrollY.value = window.pageYOffset;
	document.theForm.action = action;
	document.theForm.submit();
}
function testItem(id)
{
	window.open('testcontact.do?id=' + id, 'test', 'width=500,height=400,scrollbars=yes,resizable=yes');
}
</script>
</head>
<body onload="window.scrollTo(0, document.theForm.scrollY.value)">
<%@ include file="tabs.jspf" %>
<form name="theForm" method="post" action="savecontact.do">
<input type="hidden" name="scrollY" value="<%= scrollY == null ? "0" : StringUtil.safeHtml(scrollY, false) %>">
<table>
<tr>
	<td><fmt:message key="genericdestination_name" bundleRef="resourceBundleParameter"/></td>
	<td><input type="text" name="name" size="40" value="<%= StringUtil.safeHtml(dbobean.getName(), false) %>"></td>
</tr>
<tr>
	<td><fmt:message key="createcontact_email" bundleRef="resourceBundleParameter"/></td>
	<td><input type="text" name="emailAddress" size="40" value="<%= StringUtil.safeHtml(dbobean.getEmailAddress(), false) %>"></td>
</tr>
</table>
<input type="button" value="<fmt:message key="common_save" bundleRef="resourceBundleParameter"/>" onclick="doAction('savecontact.do')">
<input type="button" value="<fmt:message key="common_cancel" bundleRef="resourceBundleParameter"/>" onclick="doAction('displaycontacts.do')">
<% if (dbobean.getId() != -1) { %>
<input type="button" value="<fmt:message key="common_test" bundleRef="resourceBundleParameter"/>" onclick="testItem(<%= dbobean.getId() %>)">
<% } %>
</form>
</body>
</html>
