<%@ page pageEncoding="UTF-8" import="com.torvelia.mcafee.common.util.StringUtil" %>
<%@ taglib uri="http://jakarta.apache.org/taglibs/i18n-1.0" prefix="fmt" %>
<%
	String title = StringUtil.safeHtml((String) request.getAttribute("actiontakentitle"), false);
	String scrollY = (String) request.getAttribute("scrollY");
%>
<html>
<head>
<title><%= title %></title>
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
<form name="theForm" method="post">
<input type="hidden" name="scrollY" value="<%= scrollY == null ? "0" : StringUtil.safeHtml(scrollY, false) %>">
<h1><%= title %></h1>
<p><%= StringUtil.safeHtml((String) request.getAttribute("actiontakendesc"), false) %></p>
<input type="button" value="<fmt:message key="common_ok" bundleRef="resourceBundleParameter"/>" onclick="doAction('<%= request.getAttribute("returnaction") %>')">
</form>
</body>
</html>
