<%@ page pageEncoding="UTF-8" import="com.torvelia.Mead.server.Server,com.torvelia.Mead.util.Resource,com.torvelia.mcafee.common.util.LocaleName,com.torvelia.mcafee.common.util.StringUtil" %>
<%@ taglib uri="http://jakarta.apache.org/taglibs/i18n-1.0" prefix="fmt" %>
<%@ taglib uri="/WEB-INF/mead.tld" prefix="mead" %>
<%
	// The language chosen before a failed login stays chosen; the server default otherwise.
	String languageId = LocaleName.getLanguageForId(request.getParameter("LanguageId"));
	if (languageId == null)
	{
		languageId = Server.getDefaultLocale();
	}
	pageContext.setAttribute("languageId", languageId);
	// Shown straight from the server-error page, without the bundles the controller sets.
	if (request.getAttribute("resourceBundleParameter") == null)
	{
		request.setAttribute("resourceBundleParameter", Resource.getMainBundle(languageId));
		request.setAttribute("resourceCommonBundleParam", Resource.getCommonBundle(languageId));
	}
	String scrollY = (String) request.getAttribute("scrollY");
%>
<html>
<head>
<title><fmt:message key="start_login" bundleRef="resourceBundleParameter"/></title>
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
<form name="theForm" method="post" action="login.do">
<input type="hidden" name="scrollY" value="<%= scrollY == null ? "0" : StringUtil.safeHtml(scrollY, false) %>">
<input type="hidden" name="showLoginPage" value="true">
<h1><fmt:message key="start_login" bundleRef="resourceBundleParameter"/></h1>
<p style="visibility: ${displayErrorMsg == 'visible' ? 'visible' : 'hidden'}"><fmt:message key="start_login_failed" bundleRef="resourceBundleParameter"/></p>
<table>
<tr>
	<td><fmt:message key="start_name" bundleRef="resourceBundleParameter"/></td>
	<td><input type="text" name="name"></td>
</tr>
<tr>
	<td><fmt:message key="start_password" bundleRef="resourceBundleParameter"/></td>
	<td><input type="password" name="password"></td>
</tr>
<tr>
	<td><fmt:message key="start_language" bundleRef="resourceBundleParameter"/></td>
	<td><select name="LanguageId">
<mead:MapIterator map="<%= LocaleName.getLanguages() %>">
		<option value="${key}" ${key == languageId ? 'selected' : ''}><fmt:message key="language_${key}" bundleRef="resourceCommonBundleParam"/></option>
</mead:MapIterator>
	</select></td>
</tr>
</table>
<input type="submit" value="<fmt:message key="start_login" bundleRef="resourceBundleParameter"/>">
</form>
</body>
</html>
