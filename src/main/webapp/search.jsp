<%@ page pageEncoding="UTF-8" import="com.torvelia.mcafee.common.util.StringUtil" %>
<%@ taglib uri="http://jakarta.apache.org/taglibs/i18n-1.0" prefix="fmt" %>
<%
	String filterParams = (String) request.getAttribute("searchFilterParams");
	String scrollY = (String) request.getAttribute("scrollY");
%>
<html>
<head>
<title><fmt:message key="search_title" bundleRef="resourceBundleParameter"/></title>
<script type="text/javascript">
var conditionCount = 0;
var condParamIndex = 0;
<jsp:include page="inputlib.jsp"/>
<jsp:include page="conditionlib.jsp"/>
function doAction(action)
{
	document.theForm.scrollY.value = window.pageYOffset;
	document.theForm.action = action;
	document.theForm.submit();
}
function getEventSource(e) { return e.target; }
function parseEvent(e) { return e.which ? e.which : e.keyCode; }
function stopEvent(e) { e.preventDefault(); }
function getParentRow(o)
{
	while (o.tagName != "TR")
		o = o.parentNode;
	return o;
}
function focusOn(id) { document.getElementById(id).focus(); }
function disableControl(o, flag) { o.disabled = flag; }
function deleteRow(e)
{
	var row = getParentRow(getEventSource(e));
	row.parentNode.removeChild(row);
	enableButtons();
}
function enableButtons()
{
	disableControl(document.theForm.btnOK, !enableButtonsCheckConditionsFilled());
}
// Rebuilds the stored search: each condition is its operator, its property, the number of its
// values, then the values.
function loadConditions()
{
	var p = <%= filterParams == null ? "[]" : filterParams %>;
	for (var i = 0; i < p.length; i += 3 + Number(p[i + 2]))
	{
		var n = conditionCount;
		addCondition();
		var sel = document.getElementById("conditionProp:" + n);
		sel.value = p[i + 1];
		redrawConditionParamsViaSelect(sel);
		document.getElementById("conditionType:" + n).value = p[i];
		condParamIndex = 0;
		for (var j = 0; j < Number(p[i + 2]); j++)
			setConditionParamStrings(getEventPropertyTypeFromPropName(p[i + 1]), p[i + 3 + j], n);
	}
	setConditionRadioButton();
	enableButtons();
}
// A disabled choice is not posted, so the choice is enabled before posting.
function search()
{
	enableConditionRadioButtons(true);
	doAction('search.do');
}
</script>
</head>
<body onload="loadConditions(); window.scrollTo(0, document.theForm.scrollY.value)">
<%@ include file="tabs.jspf" %>
<form name="theForm" method="post" action="search.do">
<input type="hidden" name="scrollY" value="<%= scrollY == null ? "0" : StringUtil.safeHtml(scrollY, false) %>">
<input type="hidden" name="searchPageStateName" value="<%= StringUtil.safeHtml((String) request.getAttribute("searchPageStateName"), false) %>">
<input type="hidden" name="searchReturnAction" value="<%= StringUtil.safeHtml((String) request.getAttribute("searchReturnAction"), false) %>">
<h1><fmt:message key="search_title" bundleRef="resourceBundleParameter"/></h1>
<table id="conditionTable">
<tr>
	<th><fmt:message key="search_property" bundleRef="resourceBundleParameter"/></th>
	<th><fmt:message key="search_comparison" bundleRef="resourceBundleParameter"/></th>
	<th><fmt:message key="search_value" bundleRef="resourceBundleParameter"/></th>
	<th></th>
</tr>
</table>
<p><input type="button" value="<fmt:message key="search_add_condition" bundleRef="resourceBundleParameter"/>" onclick="addCondition()"></p>
<p>
<input type="radio" id="radio1" name="conditionMasterLogicOp" value="and"><label id="radiolabel1" for="radio1"><fmt:message key="search_match_all" bundleRef="resourceBundleParameter"/></label>
<input type="radio" id="radio2" name="conditionMasterLogicOp" value="or"><label id="radiolabel2" for="radio2"><fmt:message key="search_match_any" bundleRef="resourceBundleParameter"/></label>
</p>
<input type="button" id="btnOK" name="btnOK" value="<fmt:message key="common_ok" bundleRef="resourceBundleParameter"/>" onclick="search()">
</form>
</body>
</html>
