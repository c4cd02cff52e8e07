/*
 * Sends one SNMP trap per notification to the server whose id is stored in this target's settings.
 * calculateProperties must run before validate and invoke, since both read the server it loads;
 * while that is null, validate sets the missing-server key and invoke fails with status 1. invoke
 * turns each token of the rule into a variable binding and reports the send as progress step 1 of
 * 1 to the current thread's listeners. It returns 2 when sending throws IOException.
 */
package com.torvelia.Mead.RuleEngine.Rules.Actions;

import com.torvelia.Mead.RuleEngine.MessageAdaptorInterface;
import com.torvelia.Mead.RuleEngine.Rules.MessageAdaptorMap;
import com.torvelia.Mead.RuleEngine.Rules.NotificationTarget.NotificationTargetBase;
import com.torvelia.Mead.RuleEngine.Rules.UserNotificationRule;
import com.torvelia.Mead.db.ActionStatusTypes;
import com.torvelia.Mead.db.AlertUserRule;
import com.torvelia.Mead.db.NotificationLog;
import com.torvelia.Mead.db.TokenList;
import com.torvelia.Mead.db.destination.SnmpServer;
import com.torvelia.Mead.util.Resource;
import com.torvelia.Utility.SNMPTrapClient;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * A notification target that sends an SNMP trap to a configured SNMP server.
 */
public class SNMPAction extends NotificationTargetBase {
	private static final Logger m_log = Logger.getLogger(SNMPAction.class);

	public static final String TYPE = "snmp";
	/** The setting holding the id of the SnmpServer row to send to. */
	public static final String SERVER_TAG = "SNMPServer";
	/**
	 * The base constructor calls getSettingNames before this class's instance fields are set, so
	 * the names must come from this static array.
	 */
	public static final String[] SETTING_NAMES = new String[] { SERVER_TAG };

	public static final String ENTERPRISE_OID = "1.3.6.1.4.1.3401.12.2.1.4.1.1.27";
	public static final int SPECIFIC_TRAP = 1;
	/** Each token goes in a variable binding whose last number is its NotificationLog column. */
	public static final String VARIABLE_OID_PREFIX = "1.3.6.1.4.1.3401.12.2.1.4.1.1.1.";

	private SnmpServer m_server = null;

	public SNMPAction() {
		super(TYPE);
	}

	public String[] getSettingNames() {
		return SETTING_NAMES;
	}

	public String getSNMPServer() {
		return (String)getSetting(SERVER_TAG);
	}

	public void setSNMPServer(String serverId) {
		setSetting(SERVER_TAG, serverId);
	}

	/**
	 * Looks up the configured server.
	 */
	public void calculateProperties(Connection conn) throws SQLException {
		// An unset setting leaves the server null; an id that is not a number makes Long.parseLong
		// throw NumberFormatException.
		m_server = getSNMPServer() == null ? null : SnmpServer.getById(conn, Long.parseLong(getSNMPServer()));
	}

	public void validate() {
		m_validateError = null;
		if (m_server == null) {
			m_validateError = "snmpaction_missing_server";
		}
	}

	/**
	 * Sends one trap carrying the rule's tokens to the configured server.
	 */
	public int invoke(MessageAdaptorInterface msgAdapter, Hashtable hshData, NotificationLog dbLog, StringBuffer sbMessage) {
		if (m_server == null) {
			sbMessage.append(Resource.getString("snmpaction_missing_server", getLanguage()));
			// The base class's evaluate writes this failure code and the message text into the
			// saved log row.
			return 1;
		}
		MessageAdaptorMap map = new MessageAdaptorMap(msgAdapter, hshData);
		Object rule = hshData.get(UserNotificationRule.RULE_OBJECT_TAG);
		String[] tokens = TokenList.getTokenList(rule instanceof AlertUserRule ? (AlertUserRule)rule : null);
		String notAvail = Resource.getString("propdisplay_not_available", getLanguage());
		// Opens step 1 of 1 with the address; it is closed below by endStep on success or with
		// status 2 on failure.
		sendFormattedStep(getListenersForThread(), 1, 1, 0, "snmpaction_sending", new Object[] { m_server.getAddress() }, true);
		try {
			SNMPTrapClient client = new SNMPTrapClient(m_server.getAddress(), ENTERPRISE_OID, SPECIFIC_TRAP);
			for (int i = 0; i < tokens.length; i++) {
				String value = map.get(tokens[i]);
				// The binding's OID is the prefix plus the token's log column, so a token in
				// column 5 gets the prefix followed by 5. An empty value is sent as the localized
				// "not available" text.
				client.addVarBinding(VARIABLE_OID_PREFIX + TokenList.getColumnForToken(tokens[i]), value.length() > 0 ? value : notAvail);
			}
			m_log.debug("Sending a trap to " + m_server.getAddress());
			client.send();
			endStep(1, 0, "common_success");
		} catch (IOException e) {
			sendFormattedStep(getListenersForThread(), 1, 1, 2, "common_failed", new Object[] { e.getMessage() }, false);
			// The logged text uses the bundle's default formatting, while the text appended for
			// the log row uses the progress language.
			m_log.error(Resource.formatString("snmpaction_send_failed", e.getMessage()), e);
			sbMessage.append(Resource.formatString("snmpaction_send_failed", e.getMessage(), getLanguage()));
			return 2;
		}
		return ActionStatusTypes.ACTION_SUCCESS;
	}

	public String getTypeForDisplay(String lang) {
		return Resource.getString("snmpaction_type", lang);
	}

	/**
	 * The address of the server.
	 */
	public String getUnLocalizedDetail() {
		// Empty until the server is loaded.
		return m_server != null ? m_server.getAddress() : "";
	}

	/**
	 * The name of the server.
	 */
	public String getRecipients() {
		return m_server != null ? m_server.getName() : null;
	}
}
