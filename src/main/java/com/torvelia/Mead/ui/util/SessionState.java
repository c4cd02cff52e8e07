package com.torvelia.Mead.ui.util;

import com.torvelia.mcafee.common.servlet.util.UserUtil;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * Holds session-global values.
 */
public class SessionState {

	private static final Logger m_log = Logger.getLogger(SessionState.class);

	/*****************************************************
	 * Parameter Names
	 *****************************************************/
	public static final String PARAM_SHOW_LOGIN_PAGE   = "showLoginPage"; 

	/**
	 * Limit of the number of characters to display in a table cell before
	 * safeHTML truncates the text passed to it.
	 */
	public static final int SAFEHTML_MAX_FIELD_LENGTH = 30;

	/**
	 * A custom print character to denote truncated strings when displayed
	 * with safeHTML - DEFAULT is an ellipsis.
	 */
	public static final String SAFEHTML_STRING_TRUNCATION_CHAR = "&hellip;";

	//Session enumerations
	public static final String ENUM_TRUE               = "true";
	/**
	 * These flags are strings, not Booleans, so compare them with equals.
	 */
	public static final String ENUM_FALSE              = "false";

	/**
	 * Stores both the last known scroll Y position including the current
	 * user's Javascript status.
	 */
	public static final String SCROLL_Y = "scrollY";

	/** Additional page title label. */
	public static final String ATTR_PAGE_ADDITIONAL_TITLE = "pageAdditionalTitle";

	/**
	 * Changing a constant's value changes the session or request key it names. Code that goes
	 * through the constant follows the change; code that uses the literal does not. These two keys
	 * have no prefix, so they share a namespace with any other attribute or parameter of the same
	 * name.
	 */
	public static final String NAME			= "name";
	public static final String PASSWORD		= "password";
	/**
	 * Request attribute name of the display error message for a forward to a JSP.
	 */
	public static final String ATTR_DISPLAY_ERROR_MESSAGE			= "displayErrorMsg";

	/**
	 * Name of session object containing tab contents.
	 */
	public static final String SESSION_TABS 			= "tabController";

	/**
	 * Name of session object containing the user rule currently being edited.
	 */
	public static final String SESSION_USER_RULE_BEAN	= "userRuleBean";

	/**
	 * Name of session object containing the email target currently being edited.
	 */
	public static final String SESSION_EMAIL_TARGET		= "emailTarget";

	/**
	 * Name of session object containing configuration parameters...
	 */
	public static final String SESSION_CONFIG_BEAN		= "configBean";

	/**
	 * Name of session object containing the generic destination targets table.
	 */
	public static final String SESSION_GENERIC_DEST_TABLE	= "genericDestTable";

	/**
	 * Name of session object containing the generic destination bean currently being edited.
	 */
	public static final String SESSION_GENERIC_DESTINATION_BEAN = "dbobean";

	/**
     * Name of session object containing the arbitrary tool being edited.
     */
    public static final String SESSION_TOOL_BEAN = "sessionToolBean";

	/**
     * Name of session object containing the snmp target currently being edited.
     */
    public static final String SESSION_SNMP_TARGET = "snmpTarget";

    /**
     * Name of session object containing the arbitrary tool being edited.
     */
    public static final String SESSION_EXTTOOL_TARGET = "exttoolTarget";

	/**
	 * Name of the attribute that identifies the selected rule id.
	 */
	public static final String ATTR_RULE_ID = "ruleId";

	/**
	 * Name of the attribute for the selected notification log id.
	 */
	public static final String ATTR_NOTIFICATION_LOG_ID = "notificationLogId";

	/**
	 * Name of the attribute for the notification details table.
	 */
	public static final String ATTR_NOTIFICATION_DETAILS = "notificationDetailsTable";

	/**
	 * Name of the attribute for the notification details table post properties.
	 */
	public static final String ATTR_NOTIFICATION_DETAILS_POST_PROPS = "notificationDetailsTablePostProps";

	/**
	 * Name of the attribute for the notification log index.
	 */
	public static final String ATTR_NOTIFICATION_LOG_INDEX = "notificationLogIndex";

	/**
	 * Name of the attribute for the auto refresh label.
	 */
	public static final String ATTR_AUTO_REFRESH_LABEL = "autoRefreshLabel";

	/**
	 * Names of the request attributes for the pageState.
	 */
	public static final String PARAM_DRILL_DOWN_SEXP			= "searchSexpStr";

	/**
	 * Keys are case-sensitive. All of these are lower case except returnRequestParams, which is
	 * mixed case.
	 */
	public static final String ATTR_ACTION_TAKEN_TITLE = "actiontakentitle";
	public static final String ATTR_ACTION_TAKEN_DESC = "actiontakendesc";
	public static final String ATTR_RETURN_ACTION = "returnaction";
	public static final String ATTR_RETURN_REQUEST_PARAMS = "returnRequestParams";
	public static final String ATTR_ACTION_LIST_SUMMARY = "actionListSummary";
	public static final String ATTR_ACTION_LIST = "actionStatusQueryResults";

	/**
     * The auto refresh period.
     */
    public static final String PARAM_AUTO_REFRESH_PERIOD = "autoRefreshPeriod";
    /**
     * The constant name says AUTO_FRESH, but the value is autoRefreshActivated.
     */
    public static final String PARAM_AUTO_FRESH_ACTIVATED ="autoRefreshActivated";

	/**
	 * put something like "[site1], [site2], [global]" into the request to display it
	 */
	public static final String PARAM_ALLOW_SITE_TO_VIEW_GLOBAL     = "allowSiteToViewGlobal";
	public static final String PARAM_ALLOW_SITE_TO_EDIT_TARGETS    = "allowSiteToEditTargets";

	public static final String PARAM_SMTP_SERVER			= "smtpServer";
	public static final String PARAM_SMTP_FROM_ADDR			= "smtpFromAddr";
	public static final String PARAM_PURGE_TIME_PERIOD = "purgePeriod";
	/**
	 * The three values follow different patterns ("Parameter" versus "Param"), so copy them
	 * exactly.
	 */
	public static final String PARAM_RESOURCE_BUNDLE	= "resourceBundleParameter";
	public static final String PARAM_DATA_RESOURCE_BUNDLE	= "resourceDataBundleParam";
	public static final String PARAM_COMMON_RESOURCE_BUNDLE	= "resourceCommonBundleParam";

	/**
	 * The maximum length of a string used for an SMS message
	 */
	public static final int EMAIL_MAX_SMS_MESSAGE_LENGTH = 70;

	/**
	 * maximum number of table entries to appear on a single pagination page.
	 */
	public static final int PAGINATION_MAX_ENTRIES_PER_PAGE = 1000;

	/**
	 * The session state's key to that page's table.
	 */
	public static final String TOOLS_CMD_TABLE = "toolsCommandTable";

	/**
	 * The session state's toolbar.
	 */
	public static final String TOOLS_CMD_TOOLBAR = "toolsCommandToolbar";

	/**
	 * The session state's key to that page's table.
	 */
	public static final String TOOLS_EXE_TABLE = "toolsExeTable";

	/**
	 * The session state's toolbar.
	 */
	public static final String TOOLS_EXE_TOOLBAR = "toolsExeToolbar";

	/**
	 * The session state's attribute to send the index of the entry to be deleted.
	 */
	public static final String TOOLS_DELETE_EXE_NAME_INDEX = "toolsDeleteExeNameIndex";

	/**
	 * The session state's key to that page's exe name.
	 */
	public static final String TOOLS_EXE_NAME = "toolsExeName";

	/**
	 * The session state's key to that page's exe index.
	 */
	public static final String TOOLS_EXE_NAME_INDEX = "toolsExeNameIndex";

	/**
	 * The session state's key to holds the exe name from before any changes were made.
	 * We need to track this in case there's an update command and we need to change
	 * the exe path name in all the commands that use this exe.
	 */
	public static final String TOOLS_EXE_OLD_NAME = "toolsExeOldName";

	/**
	 * The session state's key to that page's exe path.
	 */
	public static final String TOOLS_EXE_PATH = "toolsExePath";

	/**
	 * The session state's key to that page's command exe name.
	 */
	public static final String TOOLS_CMD_EXE_NAME = "toolsCmdExeName";

	/**
	 * The session state's key to the cache of registered exe's.
	 */
	public static final String ATTR_REGISTERED_EXES_CACHE = "registeredExesCache";

	/**
	 * The session state's key to that page's command display name.
	 */
	public static final String TOOLS_CMD_DISPLAY_NAME = "toolsCmdDisplayName";

	/**
	 * The session state's key to that page's command args.
	 */
	public static final String TOOLS_CMD_ARGS = "toolsCmdArgs";

	/**
	 * The session state's key to that page's command ID.
	 */
	public static final String TOOLS_CMD_ID = "toolsCmdId";

	/*****************************************************
	 * Conditions on search pages
	 ****************************************************/
	//구문 분석기 파라미터 이름
	/** Condition type */
	public static final String CONDITION_TYPE   = "conditionType";
	/** Condition property */
	public static final String CONDITION_PROP   = "conditionProp";
	/** Condition parameters */
	public static final String CONDITION_PARAM  = "conditionParam";
        
        // Return Action name
        public static final String SEARCH_RETURN_ACTION = "searchReturnAction";
        //Saves a pageState name
        public static final String SEARCH_PAGESTATE_NAME = "searchPageStateName";
        //Need to know the parameters to write back to the page if necessary.
        public static final String SEARCH_FILTER_PARAMS = "searchFilterParams";

	/**
	 * These are the expected values of the master logic operator. ResponseUtil parses whatever
	 * operator is sent as a bare token, so these are not enforced there.
	 */
	public static final String CONDITION_AND   = "and";
	public static final String CONDITION_OR    = "or";

	// 구문 분석기 파라미터 이름
	public static final String CONDITION_MASTER_LOGIC_OP = "conditionMasterLogicOp";


	// Condition param <- -> value maps
	public static final String CONDITION_VALUES_DEF = "conditionValuessDef";

	public static final String CONDITION_OPERATORS_DEF   = "conditionOperatorsDef";

	public static final String CONDITION_SELECT_HTML = "conditionSelectHTML";

	/**
	 * ResponseUtil treats any request parameter that starts with CONDITION_TYPE as a condition. A
	 * new parameter whose name begins with "conditionType" would therefore be read as a condition
	 * too.
	 */
	public static final String CONDITION = "condition";

	//Response Event loading info.
	public static final String SESSION_RESPONSE_EVENT    = "responseEvent";

	/*****************************************************
	 * Request Attribute Names
	 * Only valid for a single request
	 *****************************************************/

	/**
	 * Page count.
	 */
	public static final String ATTR_PAGE_COUNT = "pageCount";

	/**
	 * Information title to be displayed on a page.
	 */
	public static final String ATTR_INFO_TITLE = "infotitle";

	/**
	 * Information text to be displayed on a page.
	 */
	public static final String ATTR_INFO_TEXT = "infotext";

	/**
	 * The SQL query for an Add/Edit table template.
	 */
	public static final String ATTR_SQL_QUERY = "tableSQLQuery";
	/**
	 * This is paired with ATTR_SQL_QUERY for the same Add/Edit table template.
	 */
	public static final String ATTR_SQL_CLASS = "tableSQLClass";

	/**
	 * The page URL value for an Add/Edit template.
	 */
	public static final String ATTR_PAGE_URL = "pageUrl";

	/**
	 * The pagination manager given to an HTML template.
	 */
	public static final String ATTR_PAGINATION_MGR = "paginationMgr";

	/**
	 * The SQL bean for the table the action should display and work on
	 */
	public static final String ATTR_BEAN_CLASS = "beanClass";

	/**
	 * The the WHERE clause for the count SQL statement.
	 */
	public static final String ATTR_COUNTSQL_WHERE_CLAUSE = "countSQLWhereClause";

	/**
	 * The the name of the table for the count SQL statement.
	 */
	public static final String ATTR_COUNTSQL_TABLE = "countSQLTable";

	/**
	 * Gets the tabs for this session from the request.  If none exists, a new
	 * one is created and put into the session.
	 */
	public static final Tabs getTabs (HttpServletRequest req) {
		// Tabs are built once per session with the user's language at that time. Later calls
		// return the same object until clearTabs removes it.
		Tabs tabs = 
	(Tabs)req.getSession().getAttribute(SessionState.SESSION_TABS);
		// The check and the set are separate steps. Two concurrent requests in one session can
		// each build a Tabs, and the last setAttribute is the one kept.
		if (tabs == null) {
			m_log.debug("Creating new tabs...");
			tabs = new Tabs(UserUtil.getLanguageForUser(req));
			req.getSession().setAttribute(SessionState.SESSION_TABS, tabs);
		}
		else {
			m_log.debug("Using old tabs...");
		}
		return tabs;
	}

	/**
	 * Clears current tabs for this request in the session so that new tabs
	 * will be created.
	 */
	public static void clearTabs (HttpServletRequest req) {
		m_log.debug("Clearing tabs!");
		// The next getTabs call builds new Tabs, using the user's language at that time.
		req.getSession().removeAttribute(SessionState.SESSION_TABS);
	}
}
