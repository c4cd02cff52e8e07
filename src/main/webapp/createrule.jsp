<%@ page pageEncoding="UTF-8" import="com.torvelia.Mead.db.PriorityValues,com.torvelia.Mead.db.QueryUtil,com.torvelia.Mead.server.Server,com.torvelia.Mead.ui.RuleWizardBean,com.torvelia.Mead.ui.UserRuleBean,com.torvelia.Mead.ui.util.EpoBranchNodePropDisplay,com.torvelia.Mead.ui.util.EventFilterUtil,com.torvelia.mcafee.common.servlet.util.UserUtil,com.torvelia.mcafee.common.util.StringUtil" %>
<%@ taglib uri="http://jakarta.apache.org/taglibs/i18n-1.0" prefix="fmt" %>
<%@ taglib uri="/WEB-INF/mead.tld" prefix="mead" %>
<%!
	// The attribute that checks a box or chooses a radio button holding the flag.
	static String checked(Boolean flag)
	{
		return flag.booleanValue() ? "checked" : "";
	}

	static String value(Object o)
	{
		return o == null ? "" : StringUtil.safeHtml(o.toString(), false);
	}
%>
<%
	UserRuleBean rule = (UserRuleBean) session.getAttribute("userRuleBean");
	String lang = UserUtil.getLanguageForUser(request);
	int pageNumber = rule.getPageNumberAsInt();
	EventFilterUtil filter = new EventFilterUtil();
	filter.setLanguage(lang);
	String scrollY = (String) request.getAttribute("scrollY");
%>
<html>
<head>
<title><fmt:message key="tabs_rules" bundleRef="resourceBundleParameter"/></title>
<script type="text/javascript">
function doAction(action)
{
	save();
	document.theForm.scrollY.value = window.pageYOffset;
	document.theForm.action = action;
	document.theForm.submit();
}
function setPageNumber(n)
{
	document.theForm.pageNumber.value = n;
}
function goToPage(n)
{
	setPageNumber(n);
	doAction('validaterule.do');
}
<% if (pageNumber == 1) { %>
function save()
{
}
function chooseSite(id)
{
	document.theForm.branchNodeId.value = id;
	doAction('updaterulefromsiteid.do');
}
<% } else if (pageNumber == 2) { %>
var flategories = <%= filter.getFlategoriesArray() %>
var names = <%= filter.getCategoryDisplayNamesArray() %>
var show = <%= filter.getShowCategoryArray() %>
function getSelected(select)
{
	var values = new Array();
	for (var i = 0; i < select.options.length; i++)
	{
		if (select.options[i].selected)
		{
			values.push(select.options[i].value);
		}
	}
	return values;
}
function setSelected(select, values)
{
	for (var i = 0; i < select.options.length; i++)
	{
		select.options[i].selected = values.indexOf(select.options[i].value) != -1;
	}
}
// Lists the categories of the chosen products, or all of them for any product.
function showCategories(chosen)
{
	var any = document.theForm.anyAlertFamily.value == 'true';
	var products = document.getElementById('products');
	var categories = document.getElementById('categories');
	for (var c in show)
	{
		show[c] = any;
	}
	for (var i = 0; i < products.options.length; i++)
	{
		if (products.options[i].selected)
		{
			var cats = flategories[products.options[i].value];
			for (var j = 0; j < cats.length; j++)
			{
				show[cats[j]] = true;
			}
		}
	}
	var html = '';
	for (var c in names)
	{
		if (show[c])
		{
			html += '<option value="' + c + '">' + names[c] + '</option>';
		}
	}
	categories.innerHTML = html;
	setSelected(categories, chosen);
}
function save()
{
	document.theForm.productSelection.value = getSelected(document.getElementById('products')).join(':');
	document.theForm.categorySelection.value = getSelected(document.getElementById('categories')).join(':');
}
function load()
{
	setSelected(document.getElementById('products'), document.theForm.productSelection.value.split(':'));
	showCategories(document.theForm.categorySelection.value.split(':'));
}
<% } else if (pageNumber == 3) { %>
<jsp:include page="inputlib.jsp"/>
function save()
{
	saveTimeInMilli('aggregationTime', 'aggregationTimeText', 'aggregationTimeUnit');
	saveTimeInMilli('throttleTime', 'throttleTimeText', 'throttleTimeUnit');
}
function load()
{
	addTimeUnitOptions('aggregationTimeUnit', 3);
	addTimeUnitOptions('throttleTimeUnit', 3);
	loadTimeInMilli('aggregationTime', 'aggregationTimeText', 'aggregationTimeUnit', 1);
	loadTimeInMilli('throttleTime', 'throttleTimeText', 'throttleTimeUnit', 1);
}
// Counting computers or events is part of aggregating, so both end with it and start it.
function aggregateBy(box, field)
{
	field.value = box.checked;
	if (box.checked)
	{
		document.getElementById('aggregateOn').checked = true;
		document.theForm.aggregate.value = true;
	}
}
function setAggregate(on)
{
	document.theForm.aggregate.value = on;
	if (!on)
	{
		document.theForm.aggByComputer.value = false;
		document.theForm.aggByEvents.value = false;
		document.getElementById('aggByComputerBox').checked = false;
		document.getElementById('aggByEventsBox').checked = false;
	}
}
<% } else if (pageNumber == 4) { %>
var targetActions = { smtp: 'email', snmp: 'snmptrap', exttool: 'exttool' };
function save()
{
}
function editTarget(id, type)
{
	document.theForm.notificationTargetId.value = id;
	doAction('edit' + targetActions[type] + '.do');
}
function deleteTarget(id, type)
{
	document.theForm.notificationTargetId.value = id;
	doAction('delete' + targetActions[type] + '.do');
}
function testTarget(i)
{
	window.open('testnottarget.do?SESSIONID=<%= session.getId() %>&notificationIndex=' + i, 'testTarget', 'width=600,height=400,scrollbars=yes');
}
<% } else { %>
function save()
{
}
<% } %>
</script>
</head>
<body onload="<%= pageNumber == 2 || pageNumber == 3 ? "load(); " : "" %>window.scrollTo(0, document.theForm.scrollY.value)">
<%@ include file="tabs.jspf" %>
<form name="theForm" method="post" action="validaterule.do">
<input type="hidden" name="scrollY" value="<%= scrollY == null ? "0" : StringUtil.safeHtml(scrollY, false) %>">
<input type="hidden" name="pageNumber" value="<%= pageNumber %>">
<%= RuleWizardBean.getHtml(rule.editMode(), pageNumber, lang) %>
<% if (pageNumber == 1) { %>
<input type="hidden" name="branchNodeId" value="<%= rule.getBranchNodeId() %>">
<input type="hidden" name="enabled" value="<%= rule.getEnabled() %>">
<table>
<tr>
	<td><fmt:message key="AlertUserRulepropdisplay_RuleName" bundleRef="resourceBundleParameter"/></td>
	<td><input type="text" name="ruleName" size="50" maxlength="255" value="<%= value(rule.getRuleName()) %>"></td>
</tr>
<tr>
	<td><fmt:message key="AlertUserRulepropdisplay_Description" bundleRef="resourceBundleParameter"/></td>
	<td><textarea name="description" rows="4" cols="50"><%= value(rule.getDescription()) %></textarea></td>
</tr>
<tr>
	<td><fmt:message key="AlertUserRulepropdisplay_Priority" bundleRef="resourceBundleParameter"/></td>
	<td><select name="priority">
<%	String[] priorities = PriorityValues.getDisplayNames(lang);
	for (int i = 0; i < priorities.length; i++) { %>
		<option value="<%= PriorityValues.KEY_NAMES[i] %>" <%= PriorityValues.KEY_NAMES[i].equals(String.valueOf(rule.getPriority())) ? "selected" : "" %>><%= value(priorities[i]) %></option>
<%	} %>
	</select></td>
</tr>
<tr>
	<td><fmt:message key="AlertUserRulepropdisplay_Enabled" bundleRef="resourceBundleParameter"/></td>
	<td><input type="checkbox" <%= checked(Boolean.valueOf(rule.getEnabled())) %> onclick="document.theForm.enabled.value = this.checked"><fmt:message key="AlertUserRulepropdisplay_enabled" bundleRef="resourceBundleParameter"/></td>
</tr>
<tr>
	<td><fmt:message key="AlertUserRulepropdisplay_BranchNodePath" bundleRef="resourceBundleParameter"/></td>
	<td><%= value(EpoBranchNodePropDisplay.localizeDirectory(rule.getBranchNodePath(), lang)) %></td>
</tr>
</table>
<p><fmt:message key="createrule_page1_choose_site" bundleRef="resourceBundleParameter"/></p>
<table>
<mead:TableRow tablesql="<%= QueryUtil.makeBranchNodeFilterQuery(UserUtil.getEpoUser(request), Server.getConfiguration()) %>" dbclass="com.torvelia.Mead.db.epo.EpoBranchNode" database="<%= Server.getEpoDb() %>" pagestate="ruleListPageState"><mead:TableCell cols="2" propdisplayclass="com.torvelia.Mead.ui.util.EpoBranchNodePropDisplay">
<tr><td><a href="javascript:chooseSite(${dbid})">${property}</a></td></tr>
</mead:TableCell></mead:TableRow>
</table>
<% } else if (pageNumber == 2) { %>
<input type="hidden" name="anyAlertFamily" value="<%= rule.getAnyAlertFamily() %>">
<input type="hidden" name="productSelection" value="<%= value(rule.getProductSelection()) %>">
<input type="hidden" name="anyCategory" value="<%= rule.getAnyCategory() %>">
<input type="hidden" name="categorySelection" value="<%= value(rule.getCategorySelection()) %>">
<input type="hidden" name="workstationOS" value="<%= rule.getWorkstationOS() %>">
<input type="hidden" name="serverOS" value="<%= rule.getServerOS() %>">
<input type="hidden" name="unknownOS" value="<%= rule.getUnknownOS() %>">
<table>
<tr>
	<td><fmt:message key="AlertUserRulepropdisplay_AlertFamilyNames" bundleRef="resourceBundleParameter"/></td>
	<td><input type="checkbox" <%= checked(rule.getAnyAlertFamily()) %> onclick="document.theForm.anyAlertFamily.value = this.checked; save(); showCategories(document.theForm.categorySelection.value.split(':'))"><fmt:message key="common_any_productfamily" bundleRef="resourceBundleParameter"/><br>
	<select id="products" multiple size="6" onchange="save(); showCategories(document.theForm.categorySelection.value.split(':'))">
<%= filter.getProductSelectOptions() %>
	</select></td>
</tr>
<tr>
	<td><fmt:message key="AlertUserRulepropdisplay_EventCategoryNames" bundleRef="resourceBundleParameter"/></td>
	<td><input type="checkbox" <%= checked(rule.getAnyCategory()) %> onclick="document.theForm.anyCategory.value = this.checked"><fmt:message key="common_any_eventcategory" bundleRef="resourceBundleParameter"/><br>
	<select id="categories" multiple size="6"></select></td>
</tr>
<tr>
	<td><fmt:message key="AlertUserRulepropdisplay_ConfiguredThreatName" bundleRef="resourceBundleParameter"/></td>
	<td><select name="threatExp">
		<option value="any"><fmt:message key="common_any_threatname" bundleRef="resourceBundleParameter"/></option>
<%	String[] operators = {"contains", "doesnotcontain", "startswith", "endswith", "is", "isnot"};
	for (int i = 0; i < operators.length; i++) { %>
		<option value="<%= operators[i] %>" <%= operators[i].equals(rule.getThreatExp()) ? "selected" : "" %>><fmt:message key="<%= operators[i] %>" bundleRef="resourceDataBundleParam"/></option>
<%	} %>
	</select>
	<input type="text" name="threatText" size="30" maxlength="255" value="<%= value(rule.getThreatText()) %>"></td>
</tr>
<tr>
	<td><fmt:message key="createrule_page2_os" bundleRef="resourceBundleParameter"/></td>
	<td><input type="checkbox" <%= checked(rule.getWorkstationOS()) %> onclick="document.theForm.workstationOS.value = this.checked"><fmt:message key="AlertUserRulepropdisplay_WorkstationOS" bundleRef="resourceBundleParameter"/>
	<input type="checkbox" <%= checked(rule.getServerOS()) %> onclick="document.theForm.serverOS.value = this.checked"><fmt:message key="AlertUserRulepropdisplay_ServerOS" bundleRef="resourceBundleParameter"/>
	<input type="checkbox" <%= checked(rule.getUnknownOS()) %> onclick="document.theForm.unknownOS.value = this.checked"><fmt:message key="AlertUserRulepropdisplay_UnknownOS" bundleRef="resourceBundleParameter"/></td>
</tr>
</table>
<% } else if (pageNumber == 3) { %>
<input type="hidden" name="aggregate" value="<%= rule.getAggregate() %>">
<input type="hidden" name="aggregationTime" id="aggregationTime" value="<%= value(rule.getAggregationTime()) %>">
<input type="hidden" name="aggByComputer" value="<%= rule.getAggByComputer() %>">
<input type="hidden" name="aggByEvents" value="<%= rule.getAggByEvents() %>">
<input type="hidden" name="throttle" value="<%= rule.getThrottle() %>">
<input type="hidden" name="throttleTime" id="throttleTime" value="<%= value(rule.getThrottleTime()) %>">
<p><input type="radio" name="aggregateChoice" <%= rule.getAggregate().booleanValue() ? "" : "checked" %> onclick="setAggregate(false)"><fmt:message key="createrule_page3_for_every_event" bundleRef="resourceBundleParameter"/></p>
<p><input type="radio" name="aggregateChoice" id="aggregateOn" <%= checked(rule.getAggregate()) %> onclick="setAggregate(true)"><fmt:message key="createrule_page3_aggregate" bundleRef="resourceBundleParameter"/>
<input type="text" id="aggregationTimeText" size="5"> <select id="aggregationTimeUnit"></select></p>
<p><input type="checkbox" id="aggByComputerBox" <%= checked(rule.getAggByComputer()) %> onclick="aggregateBy(this, document.theForm.aggByComputer)"><fmt:message key="createrule_page3_computers_exceed" bundleRef="resourceBundleParameter"/>
<input type="text" name="numAggComputers" size="5" value="<%= value(rule.getNumAggComputers()) %>"></p>
<p><input type="checkbox" id="aggByEventsBox" <%= checked(rule.getAggByEvents()) %> onclick="aggregateBy(this, document.theForm.aggByEvents)"><fmt:message key="createrule_page3_events_exceed" bundleRef="resourceBundleParameter"/>
<input type="text" name="numAggEvents" size="5" value="<%= value(rule.getNumAggEvents()) %>"></p>
<p><input type="checkbox" <%= checked(rule.getThrottle()) %> onclick="document.theForm.throttle.value = this.checked"><fmt:message key="createrule_page3_throttle" bundleRef="resourceBundleParameter"/>
<input type="text" id="throttleTimeText" size="5"> <select id="throttleTimeUnit"></select></p>
<% } else if (pageNumber == 4) { %>
<input type="hidden" name="notificationTargetId" value="-1">
<%= rule.getNotificationTargetsTable(request) %>
<p>
<input type="button" value="<fmt:message key="createrule_page4_add_email" bundleRef="resourceBundleParameter"/>" onclick="doAction('createemail.do')">
<input type="button" value="<fmt:message key="createrule_page4_add_snmptrap" bundleRef="resourceBundleParameter"/>" onclick="doAction('createsnmptrap.do')">
<input type="button" value="<fmt:message key="createrule_page4_add_exttool" bundleRef="resourceBundleParameter"/>" onclick="doAction('createexttool.do')">
</p>
<% } else { %>
<table>
<tr>
	<td><fmt:message key="AlertUserRulepropdisplay_RuleName" bundleRef="resourceBundleParameter"/></td>
	<td><%= value(rule.getRuleName()) %></td>
</tr>
<tr>
	<td><fmt:message key="AlertUserRulepropdisplay_BranchNodePath" bundleRef="resourceBundleParameter"/></td>
	<td><%= value(EpoBranchNodePropDisplay.localizeDirectory(rule.getBranchNodePath(), lang)) %></td>
</tr>
<tr>
	<td><fmt:message key="AlertUserRulepropdisplay_AlertFamilyNames" bundleRef="resourceBundleParameter"/></td>
	<td><%= value(rule.getProductSummary()) %></td>
</tr>
<tr>
	<td><fmt:message key="AlertUserRulepropdisplay_EventCategoryNames" bundleRef="resourceBundleParameter"/></td>
	<td><%= value(rule.getCategorySummary()) %></td>
</tr>
<tr>
	<td><fmt:message key="AlertUserRulepropdisplay_ConfiguredThreatName" bundleRef="resourceBundleParameter"/></td>
	<td><%= value(rule.getThreatSummary()) %></td>
</tr>
<tr>
	<td><fmt:message key="createrule_page5_thresholds" bundleRef="resourceBundleParameter"/></td>
	<td><%= value(rule.getThresholdSummary()) %></td>
</tr>
<tr>
	<td><fmt:message key="AlertUserRulepropdisplay_NotificationTargets" bundleRef="resourceBundleParameter"/></td>
	<td><%= value(rule.getNotificationSummary()) %></td>
</tr>
</table>
<% } %>
<p>
<% if (pageNumber > 1) { %>
<input type="button" value="<fmt:message key="createrule_back" bundleRef="resourceBundleParameter"/>" onclick="goToPage(<%= pageNumber - 1 %>)">
<% } %>
<% if (pageNumber < UserRuleBean.LAST_PAGE_NUMBER) { %>
<input type="button" value="<fmt:message key="createrule_next" bundleRef="resourceBundleParameter"/>" onclick="goToPage(<%= pageNumber + 1 %>)">
<% } else { %>
<mead:AnyAdmin usercredentials="<%= UserUtil.getEpoUser(request) %>">
<input type="button" value="<fmt:message key="createrule_finish" bundleRef="resourceBundleParameter"/>" onclick="doAction('saverule.do')">
</mead:AnyAdmin>
<% } %>
<input type="button" value="<fmt:message key="createrule_cancel" bundleRef="resourceBundleParameter"/>" onclick="doAction('resetcreaterule.do')">
</p>
</form>
</body>
</html>
