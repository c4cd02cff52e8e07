<%@ page pageEncoding="UTF-8" import="com.torvelia.Mead.RuleEngine.Rules.Actions.SMTPAction,com.torvelia.Mead.db.QueryUtil,com.torvelia.Mead.server.Server,com.torvelia.mcafee.common.db.destination.Contact,com.torvelia.mcafee.common.util.StringUtil" %>
<%@ taglib uri="http://jakarta.apache.org/taglibs/i18n-1.0" prefix="fmt" %>
<%@ taglib uri="/WEB-INF/mead.tld" prefix="mead" %>
<%
	// The email being edited; none for a new one.
	SMTPAction email = (SMTPAction) session.getAttribute("emailTarget");
	String messageType = email == null ? "0" : email.getMessageType();
	String scrollY = (String) request.getAttribute("scrollY");
%>
<html>
<head>
<title><fmt:message key="common_email" bundleRef="resourceBundleParameter"/></title>
<script type="text/javascript">
function doAction(action)
{
	document.theForm.scrollY.value = window.pageYOffset;
	document.theForm.action = action;
	document.theForm.submit();
}
// Contacts are added to the recipients as @ and their id.
function addContact()
{
	var contact = document.getElementById('contacts').value;
	var recipients = document.theForm.recipients;
	if (contact != '')
	{
		recipients.value = recipients.value == '' ? contact : recipients.value + '; ' + contact;
	}
}
</script>
</head>
<body onload="window.scrollTo(0, document.theForm.scrollY.value)">
<form name="theForm" method="post" action="saveemail.do">
<input type="hidden" name="scrollY" value="<%= scrollY == null ? "0" : StringUtil.safeHtml(scrollY, false) %>">
<input type="hidden" name="notificationTargetId" value="<%= email == null ? -1 : email.getNotificationTargetId() %>">
<h1><fmt:message key="common_email" bundleRef="resourceBundleParameter"/></h1>
<table>
<tr>
	<td><fmt:message key="createemail_recipients" bundleRef="resourceBundleParameter"/></td>
	<td><input type="text" name="recipients" size="60" maxlength="<%= SMTPAction.MAX_LEN_RECIPIENTS %>" value="<%= email == null ? "" : StringUtil.safeHtml(email.getRecipientValues(), false) %>"></td>
</tr>
<tr>
	<td><fmt:message key="createemail_contacts" bundleRef="resourceBundleParameter"/></td>
	<td><select id="contacts">
<mead:TableRow tablesql="<%= QueryUtil.makeAllContactsQuery() %>" dbclass="com.torvelia.mcafee.common.db.destination.Contact" database="<%= Server.getDb() %>" pagestate="ruleListPageState">
		<option value="@${dbid}"><%= StringUtil.safeHtml(((Contact) request.getAttribute("dbo")).getName(), false) %></option>
</mead:TableRow>
	</select>
	<input type="button" value="<fmt:message key="createemail_add_contact" bundleRef="resourceBundleParameter"/>" onclick="addContact()"></td>
</tr>
<tr>
	<td><fmt:message key="createemail_message_type" bundleRef="resourceBundleParameter"/></td>
	<td><select name="messageType">
		<option value="0" <%= "0".equals(messageType) ? "selected" : "" %>><fmt:message key="smtpaction_email" bundleRef="resourceBundleParameter"/></option>
		<option value="1" <%= "1".equals(messageType) ? "selected" : "" %>><fmt:message key="smtpaction_sms" bundleRef="resourceBundleParameter"/></option>
		<option value="2" <%= "2".equals(messageType) ? "selected" : "" %>><fmt:message key="smtpaction_pager" bundleRef="resourceBundleParameter"/></option>
	</select></td>
</tr>
<tr>
	<td><fmt:message key="createemail_subject" bundleRef="resourceBundleParameter"/></td>
	<td><input type="text" name="subject" size="60" value="<%= email == null ? "" : StringUtil.safeHtml(email.getSubject(), false) %>"></td>
</tr>
<tr>
	<td><fmt:message key="createemail_body" bundleRef="resourceBundleParameter"/></td>
	<td><textarea name="body" rows="8" cols="60"><%= email == null ? "" : StringUtil.safeHtml(email.getBody(), false) %></textarea></td>
</tr>
</table>
<input type="button" value="<fmt:message key="common_ok" bundleRef="resourceBundleParameter"/>" onclick="doAction('saveemail.do')">
<input type="button" value="<fmt:message key="createrule_cancel" bundleRef="resourceBundleParameter"/>" onclick="doAction('createrule.do')">
</form>
</body>
</html>
