<%@ page pageEncoding="UTF-8" import="com.torvelia.mcafee.common.ui.ErrorMsgBean,com.torvelia.mcafee.common.util.StringUtil" %>
<%@ taglib uri="http://jakarta.apache.org/taglibs/i18n-1.0" prefix="fmt" %>
<%
	ErrorMsgBean errorBean = (ErrorMsgBean) request.getAttribute("errorBean");
	String scrollY = (String) request.getAttribute("scrollY");
%>
<html>
<head>
<title><fmt:message key="common_server_error" bundleRef="resourceBundleParameter"/></title>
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
<h1><fmt:message key="common_server_error" bundleRef="resourceBundleParameter"/></h1>
<p><%= StringUtil.safeHtml(errorBean.getMessage(), false) %></p>
<pre><%= StringUtil.safeHtml(errorBean.getStackTrace(), false) %></pre>
</form>
</body>
</html>
