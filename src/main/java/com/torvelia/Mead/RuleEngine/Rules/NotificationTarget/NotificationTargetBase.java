package com.torvelia.Mead.RuleEngine.Rules.NotificationTarget;

import com.torvelia.Mead.RuleEngine.MessageAdaptorInterface;
import com.torvelia.Mead.RuleEngine.RuleListenerInterface;
import com.torvelia.Mead.RuleEngine.Rules.UserNotificationRule;
import com.torvelia.Mead.db.ActionStatusTypes;
import com.torvelia.Mead.db.AlertUserRule;
import com.torvelia.Mead.db.NotificationLog;
import com.torvelia.Mead.db.TokenList;
import com.torvelia.Mead.server.Server;
import com.torvelia.Mead.ui.util.EpoBranchNodePropDisplay;
import com.torvelia.Mead.util.Progress;
import com.torvelia.Mead.util.ProgressListener;
import com.torvelia.Mead.util.Resource;
import com.torvelia.mcafee.common.db.DatabaseObject;
import com.torvelia.mcafee.common.db.DatabaseUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Base of the notification targets of a rule: their settings, validation and progress reporting,
 * and the NotificationLog row written for every notification sent.
 */
public abstract class NotificationTargetBase extends DatabaseObject implements RuleListenerInterface, Progress, ProgressListener {
	private static final Logger m_log = Logger.getLogger(NotificationTargetBase.class);

	public static final String TABLE_NAME = "NotificationTarget";

	/** The bundle key of the last validation error, null when valid. */
	protected String m_validateError = null;

	private String m_type;
	private long m_id = -1;
	private NotificationTargetSettings m_settings = new NotificationTargetSettings();
	private boolean m_isSynchronous = false;
	/** The progress listeners by the thread that added them. */
	private Hashtable m_listeners = new Hashtable();

	public NotificationTargetBase(String type) {
		m_type = type;
		m_settings.setSettingNames(getSettingNames());
	}

	public String getType() {
		return m_type;
	}

	public abstract String[] getSettingNames();

	/**
	 * Sets m_validateError to the bundle key of the first problem, or null.
	 */
	public abstract void validate();

	/**
	 * Sends the notification.
	 *
	 * @param log the log row of this notification, already saved
	 * @param message receives the text of a failure
	 * @return 0 on success, a positive code on failure, -1 when the result comes later
	 */
	public abstract int invoke(MessageAdaptorInterface event, Hashtable context, NotificationLog log, StringBuffer message);

	public abstract void calculateProperties(Connection conn) throws SQLException;

	public Object getSetting(String name) {
		return m_settings.getProperty(name);
	}

	/**
	 * An empty value leaves the setting unset, as the targets' validation expects of an empty field.
	 */
	public void setSetting(String name, String value) {
		m_settings.setProperty(name, value == null || value.length() == 0 ? null : value);
	}

	public NotificationTargetSettings getNotificationTargetSettings() {
		return m_settings;
	}

	public void setNotificationTargetSettings(NotificationTargetSettings settings) {
		m_settings = settings;
	}

	public long getNotificationTargetId() {
		return m_id;
	}

	public void setNotificationTargetId(long id) {
		m_id = id;
		m_settings.setNotificationTargetId(id);
	}

	public boolean isValid() {
		return m_validateError == null;
	}

	public String getValidationErrorKey() {
		return m_validateError;
	}

	public boolean getIsSynchronous() {
		return m_isSynchronous;
	}

	public void setIsSynchronous(boolean synchronous) {
		m_isSynchronous = synchronous;
	}

	public String getTypeForDisplay(String lang) {
		return Resource.getString(getType(), lang);
	}

	/**
	 * What the target sends, as a bundle key or plain text.
	 */
	public String getUnLocalizedDetail() {
		return "";
	}

	public String getDetail(String lang) {
		return Resource.getString(getUnLocalizedDetail(), lang);
	}

	public String getRecipients() {
		return null;
	}

	public String toString(String lang) {
		String recipients = getRecipients();
		return getTypeForDisplay(lang) + ": " + getDetail(lang) + (recipients != null ? " " + recipients : "");
	}

	// ---------------------------------------------------------------------------------------------
	// Rule listener: a matching rule hands each notification to its targets.
	// ---------------------------------------------------------------------------------------------

	public boolean onMessage(MessageAdaptorInterface event, Hashtable context) {
		return evaluate(event, context);
	}

	public void onTime(double time, Hashtable context) {
	}

	public int size() {
		return 1;
	}

	/**
	 * Sends one notification: writes its NotificationLog row in progress, invokes the target with
	 * its own copy of the context, then records the result.
	 *
	 * @return true when the notification was sent
	 */
	public boolean evaluate(MessageAdaptorInterface event, Hashtable context) {
		NotificationLog log = new NotificationLog();
		Object ruleObject = context.get(UserNotificationRule.RULE_OBJECT_TAG);
		AlertUserRule rule = ruleObject instanceof AlertUserRule ? (AlertUserRule)ruleObject : null;
		String[] tokens = TokenList.getTokenList(rule);
		for (int i = 0; i < tokens.length; i++) {
			Object value = context.get(tokens[i]);
			int column = TokenList.getColumnForToken(tokens[i]);
			if (value != null && column > 0) {
				try {
					log.setProperty(column, value);
				} catch (IllegalArgumentException e) {
					m_log.debug("Not logging " + tokens[i] + "=" + value, e);
				}
			}
		}
		setLogValue(log, "NotificationType", getType());
		setLogValue(log, "NotificationDetails", getUnLocalizedDetail());
		setLogValue(log, "NotificationRecipients", getRecipients());
		setLogValue(log, "TimeNotificationSent", new Timestamp(System.currentTimeMillis()));
		if (rule != null) {
			setLogValue(log, "NotificationRuleId", new Long(rule.getId()));
			setLogValue(log, "SiteId", new Long(rule.getSiteId()));
			setLogValue(log, "Priority", new Integer(rule.getPriority()));
		}
		saveLog(log, true);

		Hashtable targetContext = (Hashtable)context.clone();
		localizeDirectory(targetContext, TokenList.SITE_NODE_NAME_TOKEN);
		localizeDirectory(targetContext, TokenList.BRANCH_NODE_PATH_TOKEN);
		StringBuffer message = new StringBuffer();
		int status = invoke(event, targetContext, log, message);
		if (status != ActionStatusTypes.ACTION_IN_PROGRESS) {
			updateStatus(log, status, message);
		}
		return status == ActionStatusTypes.ACTION_SUCCESS;
	}

	/**
	 * Shows the Directory node in a site name or path as the pages do, in the language of this
	 * target's values.
	 */
	private void localizeDirectory(Hashtable context, String token) {
		Object value = context.get(token);
		if (value != null) {
			context.put(token, EpoBranchNodePropDisplay.localizeDirectory(value.toString(), getVariableLanguage()));
		}
	}

	/**
	 * The language of the values a notification carries: that of the target's progress.
	 */
	public String getVariableLanguage() {
		return getLanguage();
	}

	/**
	 * Records the result of a notification in its saved log row.
	 *
	 * @param status 0 on success, positive on failure
	 * @param output the output or failure text of the target
	 */
	public void updateStatus(NotificationLog log, int status, StringBuffer output) {
		setLogValue(log, "Status", new Integer(status));
		if (output != null && output.length() > 0) {
			setLogValue(log, "ActionOutput", output.toString());
		}
		if (log.getId() != -1) {
			saveLog(log, false);
		}
	}

	public void setLogMessageSubject(NotificationLog log, String subject) {
		setLogValue(log, "MessageSubject", subject);
	}

	public void setLogMessageBody(NotificationLog log, String body) {
		setLogValue(log, "MessageBody", body);
	}

	private static void setLogValue(NotificationLog log, String name, Object value) {
		log.setProperty(TokenList.getColumnForToken(name), value);
	}

	/**
	 * Adds or updates the log row.
	 */
	private static void saveLog(NotificationLog log, boolean add) {
		Connection conn = null;
		try {
			conn = Server.getDb().getConnection();
			if (add) {
				log.add(conn);
			} else {
				log.update(conn);
			}
		} catch (SQLException e) {
			m_log.error("Failed to write the notification log", e);
		} finally {
			DatabaseUtil.close(conn);
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Progress: listeners are kept per thread, so a test run from a page sees only its own steps.
	// ---------------------------------------------------------------------------------------------

	public void addProgressListener(ProgressListener listener) {
		synchronized (m_listeners) {
			Vector listeners = (Vector)m_listeners.get(Thread.currentThread());
			if (listeners == null) {
				listeners = new Vector();
				m_listeners.put(Thread.currentThread(), listeners);
			}
			listeners.add(listener);
		}
	}

	public void removeProgressListener(ProgressListener listener) {
		synchronized (m_listeners) {
			Vector listeners = (Vector)m_listeners.get(Thread.currentThread());
			if (listeners != null) {
				listeners.remove(listener);
				if (listeners.isEmpty()) {
					m_listeners.remove(Thread.currentThread());
				}
			}
		}
	}

	/**
	 * The progress listeners added by the current thread.
	 */
	public Vector getListenersForThread() {
		Vector listeners = (Vector)m_listeners.get(Thread.currentThread());
		return listeners == null ? new Vector() : new Vector(listeners);
	}

	/**
	 * The language of the first listener of this thread, else the server's.
	 */
	public String getLanguage() {
		Vector listeners = getListenersForThread();
		if (listeners.isEmpty()) {
			return Server.getDefaultLocale();
		}
		return ((ProgressListener)listeners.firstElement()).getLanguage();
	}

	/**
	 * Passes a step on to this thread's listeners; the text may be a bundle key.
	 */
	public void startStep(int step, int total, String text) {
		for (Iterator it = getListenersForThread().iterator(); it.hasNext();) {
			ProgressListener listener = (ProgressListener)it.next();
			listener.startStep(step, total, Resource.getString(text, listener.getLanguage()));
		}
	}

	/**
	 * Passes the end of a step on to this thread's listeners; the text may be a bundle key.
	 */
	public void endStep(int step, int status, String text) {
		for (Iterator it = getListenersForThread().iterator(); it.hasNext();) {
			ProgressListener listener = (ProgressListener)it.next();
			listener.endStep(step, status, Resource.getString(text, listener.getLanguage()));
		}
	}

	/**
	 * Formats a bundle text in each listener's language and sends it as the start or the end of a
	 * step.
	 */
	public void sendFormattedStep(Vector listeners, int step, int total, int status, String key, Object[] args, boolean starting) {
		for (Iterator it = listeners.iterator(); it.hasNext();) {
			ProgressListener listener = (ProgressListener)it.next();
			String text = Resource.formatString(key, args, listener.getLanguage());
			if (starting) {
				listener.startStep(step, total, text);
			} else {
				listener.endStep(step, status, text);
			}
		}
	}

	/**
	 * Deletes a target and its settings.
	 */
	public static void deleteNotificationTarget(Connection conn, NotificationTargetBase target) throws SQLException {
		String[] tables = { NotificationTargetSettings.TABLE_NAME, TABLE_NAME };
		for (int i = 0; i < tables.length; i++) {
			PreparedStatement stmt = conn.prepareStatement("delete from " + tables[i] + " where NotificationTargetId=?");
			try {
				stmt.setLong(1, target.getNotificationTargetId());
				stmt.executeUpdate();
			} finally {
				DatabaseUtil.close(stmt);
			}
		}
	}
}
