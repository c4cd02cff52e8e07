<%@ page pageEncoding="UTF-8" import="com.torvelia.mcafee.common.servlet.util.UserUtil,com.torvelia.mcafee.common.util.StringUtil" %>
<%@ taglib uri="http://jakarta.apache.org/taglibs/i18n-1.0" prefix="fmt" %>
<%@ taglib uri="/WEB-INF/mead.tld" prefix="mead" %>
<jsp:useBean id="configBean" scope="session" class="com.torvelia.Mead.db.AlertingConfig"/>
<% String scrollY = (String) request.getAttribute("scrollY"); %>
<html>
<head>
<title><fmt:message key="tabs_config" bundleRef="resourceBundleParameter"/></title>
<script type="text/javascript">
<jsp:include page="inputlib.jsp"/>
function doAction(action)
{
	document.theForm.scrollY.value = window.pageYOffset;
	document.theForm.action = action;
	document.theForm.submit();
}
function getEventSource(e) { return e.target; }
function parseEvent(e) { return e.which ? e.which : e.keyCode; }
function stopEvent(e) { e.preventDefault(); }
function init()
{
	window.scrollTo(0, document.theForm.scrollY.value);
	addTimeUnitOptions('autoRefreshUnit', 3);
	loadTimeInMilli('autoRefreshPeriod', 'autoRefreshTime', 'autoRefreshUnit');
}
// Posts only whole numbers: a field left empty or holding anything else keeps its saved value.
function save()
{
	if (regValidatePosNum.test(document.getElementById('autoRefreshTime').value))
		saveTimeInMilli('autoRefreshPeriod', 'autoRefreshTime', 'autoRefreshUnit');
	if (!regValidatePosNum.test(document.theForm.pageCount.value))
		document.theForm.pageCount.value = '';
	doAction('updateconfig.do');
}
// Sends a test email to the address typed, through the server and sender typed.
function testEmail()
{
	var f = document.theForm;
	window.open('testemail.do?recipient=' + encodeURIComponent(f.recipient.value)
		+ '&smtpServer=' + encodeURIComponent(f.smtpServer.value)
		+ '&smtpFromAddr=' + encodeURIComponent(f.smtpFromAddr.value),
		'test', 'width=500,height=400,scrollbars=yes,resizable=yes');
}
</script>
</head>
<body onload="init()">
<%@ include file="tabs.jspf" %>
<form name="theForm" method="post" action="updateconfig.do">
<input type="hidden" name="scrollY" value="<%= scrollY == null ? "0" : StringUtil.safeHtml(scrollY, false) %>">
<input type="hidden" name="autoRefreshPeriod" id="autoRefreshPeriod" value="<%= configBean.getAutoRefreshPeriod() %>">
<table>
<tr>
	<td><fmt:message key="config_page_count" bundleRef="resourceBundleParameter"/></td>
	<td><input type="text" name="pageCount" size="5" value="<%= configBean.getPageCount() %>" onkeypress="validatePosNum(event)" onkeyup="blankInvalidPosNum(event)"></td>
</tr>
<tr>
	<td><fmt:message key="config_auto_refresh_activated" bundleRef="resourceBundleParameter"/></td>
	<td><select name="autoRefreshActivated">
		<option value="1" <%= configBean.getAutoRefreshActivated() == 1 ? "selected" : "" %>><fmt:message key="common_yes" bundleRef="resourceBundleParameter"/></option>
		<option value="0" <%= configBean.getAutoRefreshActivated() == 1 ? "" : "selected" %>><fmt:message key="common_no" bundleRef="resourceBundleParameter"/></option>
	</select></td>
</tr>
<tr>
	<td><fmt:message key="config_auto_refresh_period" bundleRef="resourceBundleParameter"/></td>
	<td><input type="text" id="autoRefreshTime" size="5" onkeypress="validatePosNum(event)" onkeyup="blankInvalidPosNum(event)"> <select id="autoRefreshUnit"></select></td>
</tr>
<tr>
	<td><fmt:message key="config_allow_site_to_view_global" bundleRef="resourceBundleParameter"/></td>
	<td><select name="allowSiteToViewGlobal">
		<option value="true" <%= configBean.getAllowSiteToViewGlobal().booleanValue() ? "selected" : "" %>><fmt:message key="common_yes" bundleRef="resourceBundleParameter"/></option>
		<option value="false" <%= configBean.getAllowSiteToViewGlobal().booleanValue() ? "" : "selected" %>><fmt:message key="common_no" bundleRef="resourceBundleParameter"/></option>
	</select></td>
</tr>
<tr>
	<td><fmt:message key="config_allow_site_to_edit_targets" bundleRef="resourceBundleParameter"/></td>
	<td><select name="allowSiteToEditTargets">
		<option value="true" <%= configBean.getAllowSiteToEditTargets().booleanValue() ? "selected" : "" %>><fmt:message key="common_yes" bundleRef="resourceBundleParameter"/></option>
		<option value="false" <%= configBean.getAllowSiteToEditTargets().booleanValue() ? "" : "selected" %>><fmt:message key="common_no" bundleRef="resourceBundleParameter"/></option>
	</select></td>
</tr>
<tr>
	<td><fmt:message key="config_smtp_server" bundleRef="resourceBundleParameter"/></td>
	<td><input type="text" name="smtpServer" size="40" value="<%= StringUtil.safeHtml(configBean.getSmtpServer(), false) %>"></td>
</tr>
<tr>
	<td><fmt:message key="config_smtp_from_addr" bundleRef="resourceBundleParameter"/></td>
	<td><input type="text" name="smtpFromAddr" size="40" value="<%= StringUtil.safeHtml(configBean.getSmtpFromAddr(), false) %>"></td>
</tr>
<tr>
	<td><fmt:message key="config_test_email_recipient" bundleRef="resourceBundleParameter"/></td>
	<td><input type="text" name="recipient" size="40"> <input type="button" value="<fmt:message key="common_test" bundleRef="resourceBundleParameter"/>" onclick="testEmail()"></td>
</tr>
</table>
<mead:GlobalAdminOnly usercredentials="<%= UserUtil.getEpoUser(request) %>">
<input type="button" value="<fmt:message key="common_save" bundleRef="resourceBundleParameter"/>" onclick="save()">
</mead:GlobalAdminOnly>
</form>
</body>
</html>
