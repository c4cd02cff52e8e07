<%@ page pageEncoding="UTF-8" import="com.torvelia.mcafee.common.util.StringUtil" %>
<%@ taglib uri="http://jakarta.apache.org/taglibs/i18n-1.0" prefix="fmt" %>
<% String scrollY = (String) request.getAttribute("scrollY"); %>
<html>
<head>
<title><fmt:message key="notificationlogdetails_details" bundleRef="resourceBundleParameter"/></title>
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
<form name="theForm" method="post" action="closedetails.do">
<input type="hidden" name="scrollY" value="<%= scrollY == null ? "0" : StringUtil.safeHtml(scrollY, false) %>">
<p>
${entryButtons}
<input type="button" value="<fmt:message key="common_close" bundleRef="resourceBundleParameter"/>" onclick="doAction('closedetails.do')">
</p>
${notificationDetailsTable}
${notificationDetailsTablePostProps}
</form>
</body>
</html>
