/*
 * Checks the rule being built across the pages of a rule wizard, which is kept in the session,
 * before the next page is shown. execute reads that rule from the session, or creates it first
 * through CreateRuleAction, and passes it to initBean. It then calls loadRuleFromDb and, only if
 * that succeeds, validateRule. loadRuleFromDb must run first because it sets m_editing and
 * m_dbRule, and validateRule reads both. On success the rule is stored back under "userRuleBean"
 * and createrule.jsp is returned. On any failure the rule's page is reset to the page that needs
 * correcting, an error with a link to createrule.do is placed on the action-taken page, and
 * actiontaken.jsp is returned.
 */
package com.torvelia.Mead.ui;

import com.torvelia.Mead.RuleEngine.Rules.NotificationTarget.NotificationTargetFactoryException;
import com.torvelia.Mead.server.Server;
import com.torvelia.Mead.util.Resource;
import com.torvelia.mcafee.common.db.DatabaseUtil;
import com.torvelia.mcafee.common.ui.ActionBeanBase;
import com.torvelia.mcafee.common.ui.MissingParameterException;
import com.torvelia.mcafee.common.ui.util.SessionUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class ValidateRuleAction extends ActionBeanBase {
	private Logger m_log = Logger.getLogger(ValidateRuleAction.class);
	/**
	 * Rule from the session that is being validated; loadRuleFromDb and validateRule both read it.
	 */
	private UserRuleBean m_rule = null;
	/**
	 * Stored rule that has the same name as m_rule, or null when there is none; used for the
	 * duplicate-name check.
	 */
	private UserRuleBean m_dbRule = null;
	/**
	 * True when a stored rule already has m_rule's id; this makes validateRule check every page.
	 */
	private boolean m_editing = false;
	
	public ValidateRuleAction() { super(); }
	
	public String validate(HttpServletRequest request) throws Exception {	
		return null;
	}
	public String execute(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// no rule in the session yet, so create one first
		try {
			// If getRule throws MissingParameterException, CreateRuleAction runs first and the
			// session is read again.
			m_rule = getRule(request);
		} catch (MissingParameterException e) {
			new CreateRuleAction().execute(request, response);
			m_rule = getRule(request);
		}
		
		initBean(request, m_rule);
		
		// The && means validation is skipped when the database lookup has already failed and set
		// up its error page.
		if (loadRuleFromDb(request) && validateRule(request)) {
			SessionUtil.setSessionAttribute(request, "userRuleBean", m_rule);
			return "createrule.jsp";
		} else {
			return "actiontaken.jsp";	
		}
	}
	
	private boolean loadRuleFromDb(HttpServletRequest request)
	throws ClassNotFoundException, NotificationTargetFactoryException {
		UserRuleBean bean = null;
		Connection con = null;
		try {
			con = Server.getDb().getConnection();
			// This lookup by id only decides m_editing; its result is replaced on the next step.
			bean = UserRuleBean.getUserRuleById(con, m_rule.getId(), UserRuleBean.class, Server.getNotificationTargetFactory());
			if(bean != null) {
				m_editing = true;
			} else {
				m_editing = false;
			}
			
			// m_dbRule becomes whatever rule carries this name, so validateRule can compare its
			// id.
			bean = UserRuleBean.getUserRuleByName(con, m_rule.getRuleName());
		} catch (SQLException e) {
			// A database failure sends the wizard back to page 1.
			m_rule.setLastPageNumberCompleted(1);
			m_rule.setPageNumber("1");
			SessionUtil.setActionTakenPageAttr(request,
					Resource.getString("common_db_error", m_lang),
					e.getMessage(),
					"createrule.do");
			return false;
		} finally {
			// The connection is closed on both the success path and the error path.
			DatabaseUtil.close(con);
		}

		m_dbRule = bean;
		return true;
	}
	
	private final boolean validateRule(HttpServletRequest request) {
		// The checks cover pages 1 through pageNumber. Example: a page number of 3 gives 2, so the
		// name, product and category checks run and the page 3 and page 4 checks are skipped.
		int pageNumber = m_rule.getPageNumberAsInt() - 1;

		// Stepping backward on a new rule skips every check and returns true.
		if(m_rule.goingForward() || m_editing) {
			if(m_rule.getRuleName() != null) {
				// Trimming first means a name made only of whitespace fails the blank check below.
				m_rule.setRuleName(m_rule.getRuleName().trim());
			}
			if(m_rule.getRuleName() == null ||
							m_rule.getRuleName().length() < 1) {
				m_rule.setLastPageNumberCompleted(1);
				m_rule.setPageNumber("1");
				SessionUtil.setActionTakenPageAttr(request,
						Resource.getString("common_db_error", m_lang),
						Resource.getString("validateruleaction_rule_name_blank", m_lang),
						"createrule.do");
				return false;
			}
			
			// A stored rule with this name but a different id means the name is already taken.
			if(m_dbRule != null && m_dbRule.getId() != m_rule.getId()) {
				m_rule.setLastPageNumberCompleted(1);
				m_rule.setPageNumber("1");
				SessionUtil.setActionTakenPageAttr(request,
						Resource.getString("common_db_error", m_lang),
						Resource.getString("validateruleaction_rule_name_already_exists", m_lang),
						"createrule.do");
				return false;
			}
	
			// Page 2 checks: each selection that is not "any" needs a non-empty choice, and at
			// least one OS flag must not be FALSE.
			if( m_editing 
				|| pageNumber != 1) {
				if( (m_rule.getAnyAlertFamily() == Boolean.FALSE
					&& m_rule.getProductSelection().length() < 1)
					|| (m_rule.getAnyCategory() == Boolean.FALSE)
						&& m_rule.getCategorySelection().length() < 1 
					|| (m_rule.getWorkstationOS()  == Boolean.FALSE
						&& m_rule.getServerOS()  == Boolean.FALSE
						&& m_rule.getUnknownOS() == Boolean.FALSE)) {
							m_rule.setLastPageNumberCompleted(2);
							m_rule.setPageNumber("2");
							SessionUtil.setActionTakenPageAttr(request,
									Resource.getString("common_db_error", m_lang),
									Resource.getString("validateruleaction_need_prod_and_cat", m_lang),
									"createrule.do");
							return false;
				} 
				if(m_editing || pageNumber != 2) {
					// Page 3 checks: when aggregating, the time and any chosen computer or event
					// counts must be present and at least 1.
					if( m_rule.getAggregate() && (m_rule.getAggregationTime() == null ||
							m_rule.getAggregationTime().longValue() < 1) ) {
						// need aggregation time
						m_rule.setLastPageNumberCompleted(3);
						m_rule.setPageNumber("3");
						SessionUtil.setActionTakenPageAttr(request,
								Resource.getString("common_db_error", m_lang),
								Resource.getString("validateruleaction_need_aggregate_time", m_lang),
								"createrule.do");
						return false;
					}
					if (m_rule.getAggByComputer() && m_rule.getAggregate()) {	// Check aggregate by computer
						if (m_rule.getNumAggComputers() == null ||
								m_rule.getNumAggComputers().intValue() < 1) {
							m_rule.setLastPageNumberCompleted(3);
							m_rule.setPageNumber("3");
							SessionUtil.setActionTakenPageAttr(request,
									Resource.getString("common_db_error", m_lang),
									Resource.getString("validateruleaction_need_number_of_computers", m_lang),
									"createrule.do");
							return false;
						}
					}
					if (m_rule.getAggByEvents() && m_rule.getAggregate()) {	// check aggregate by events
						if (m_rule.getNumAggEvents() == null ||
								m_rule.getNumAggEvents().intValue() < 1) {
							m_rule.setLastPageNumberCompleted(3);
							m_rule.setPageNumber("3");
							SessionUtil.setActionTakenPageAttr(request,
									Resource.getString("common_db_error", m_lang),
									Resource.getString("validateruleaction_need_number_of_events", m_lang),
									"createrule.do");
							return false;
						}
					}
					// A throttle time is required only when throttling is on, and it must be at
					// least 1.
					if( m_rule.getThrottle() && ( m_rule.getThrottleTime() == null || 
							(m_rule.getThrottleTime().longValue() < 1))) {
								m_rule.setLastPageNumberCompleted(3);
								m_rule.setPageNumber("3");
								SessionUtil.setActionTakenPageAttr(request,
										Resource.getString("common_db_error", m_lang),
										Resource.getString("validateruleaction_need_throttle_time", m_lang),
										"createrule.do");
								return false;
					}
					if(m_editing || pageNumber != 3) {
						// Page 4 check: at least one notification target is required.
						Vector targets = m_rule.getNotificationTargets();
						if (targets == null || targets.size()<1) {
							m_rule.setLastPageNumberCompleted(4);
							m_rule.setPageNumber("4");
							SessionUtil.setActionTakenPageAttr(request,
									Resource.getString("common_db_error", m_lang),
									Resource.getString("validateruleaction_need_at_least_one_notification_target", m_lang),
									"createrule.do");
							return false;
						}
					}
				}
			}
		}
		// Every check that applied has passed, or none applied.
		return true;
	}
	
	/**
	 * Returns the session's "userRuleBean" attribute cast to UserRuleBean.
	 */
	private UserRuleBean getRule(HttpServletRequest request) throws MissingParameterException {
		UserRuleBean bean = (UserRuleBean) SessionUtil.getSessionAttribute(request, "userRuleBean");
		return bean;
	}
}
