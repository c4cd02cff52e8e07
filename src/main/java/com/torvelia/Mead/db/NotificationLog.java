/*
 * Holds one notification log row as an array of values indexed by property number, each kept in
 * the form KINDS gives for its column. setProperty and setValues both pass values through toKind,
 * so text, numbers, dates, collections and maps end up as Long, Integer, Timestamp or delimited
 * String. On write, prepareInsert binds properties 2 to 33 plus a numeric copy of the first
 * affected IP. On read, the list getters split the stored text back into vectors.
 */
package com.torvelia.Mead.db;

import com.torvelia.mcafee.common.db.DatabaseObject;
import com.torvelia.mcafee.common.util.IPFormatException;
import com.torvelia.mcafee.common.util.IPUtil;
import com.torvelia.mcafee.common.util.StringUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Vector;

/**
 * One row of the NotificationLog table: a notification sent for a rule, its status and the event
 * data it carried. Property numbers are the table's column positions.
 */
public class NotificationLog extends DatabaseObject {

	public static final String TABLE_NAME = "NotificationLog";

	/**
	 * Entry 0 is a placeholder so property numbers index the names directly.
	 */
	public static final String[] PROPERTY_NAMES = { "",
		"NotificationLogId",         // 1
		"NotificationType",          // 2
		"NotificationDetails",       // 3
		"NotificationRecipients",    // 4
		"Status",                    // 5
		"TimeNotificationSent",      // 6
		"Priority",                  // 7
		"NotificationRuleId",        // 8
		"NotificationRuleName",      // 9
		"SiteId",                    // 10
		"SiteNodeName",              // 11
		"BranchNodePath",            // 12
		"ReceivedProductFamilies",   // 13
		"ReceivedEventCategories",   // 14
		"FirstEventTime",            // 15
		"ReceivedNumComputers",      // 16
		"ReceivedNumEvents",         // 17
		"ConfiguredProductFamilies", // 18
		"ConfiguredEventCategories", // 19
		"ConfiguredNumComputers",    // 20
		"ConfiguredNumEvents",       // 21
		"ReceivedThreatNames",       // 22
		"SourceComputers",           // 23
		"AffectedComputerIPs",       // 24
		"AffectedComputerNames",     // 25
		"AffectedObjects",           // 26
		"AdditionalInformation",     // 27
		"MessageSubject",            // 28
		"MessageBody",               // 29
		"ActionOutput",              // 30
		"EventIDs",                  // 31
		"EventDescriptions",         // 32
		"ConfiguredThreatName"       // 33
	};

	/**
	 * Also the count of written columns: properties 2 to 33 plus IP_NUM_COLUMN make 33.
	 */
	public static final int NUM_PROPERTIES = 33;

	/**
	 * Kind of each property by number: L bigint, I int, T timestamp, S text.
	 */
	private static final String KINDS = " LSSSITILSLSSSSTIISSIISSSSSSSSSSSS";

	/**
	 * Column after the properties holding the first affected IP as a number, for IP range
	 * searches.
	 */
	private static final String IP_NUM_COLUMN = PROPERTY_NAMES[24] + "Num";

	/**
	 * Separates the entries of a list property in its text column.
	 */
	private static final String LIST_DELIMITER = "\n";

	private static final String[] COLUMNS = new String[NUM_PROPERTIES];
	private static final String INSERT_SQL;
	private static final String UPDATE_SQL;

	static {
		// Copies the 32 names from NotificationType on, then puts the IP number column last, so
		// its parameter is 33 in prepareInsert.
		System.arraycopy(PROPERTY_NAMES, 2, COLUMNS, 0, NUM_PROPERTIES - 1);
		COLUMNS[NUM_PROPERTIES - 1] = IP_NUM_COLUMN;
		INSERT_SQL = insertSql(TABLE_NAME, COLUMNS);
		// The id column is the key of the update, not one of the set columns.
		UPDATE_SQL = updateSql(TABLE_NAME, COLUMNS, PROPERTY_NAMES[1]);
	}

	/**
	 * Values by property number, each of its column's kind; the id and status start at -1 (unsaved,
	 * in progress).
	 */
	private Object[] m_values = new Object[NUM_PROPERTIES + 1];

	public NotificationLog() {
		// Stored as Long and Integer to match kinds L and I, because the getters cast without
		// converting.
		m_values[1] = new Long(-1);
		m_values[5] = new Integer(ActionStatusTypes.ACTION_IN_PROGRESS);
	}

	/**
	 * Sets a property by number from a value of any form: lists and maps (their keys) become
	 * delimited text, numbers and dates take the column's kind.
	 */
	public void setProperty(int prop, Object value) {
		// The kind is read by property number: property 16 is I, so setProperty(16, " 3 ") stores
		// Integer 3.
		m_values[prop] = toKind(KINDS.charAt(prop), value);
	}

	private static Object toKind(char kind, Object v) {
		if (v == null) {
			return null;
		}
		switch (kind) {
			case 'L':
				// Numbers are narrowed with longValue, so 2.9 becomes 2; text is trimmed and
				// parsed, and text that is not a number throws NumberFormatException.
				return new Long(v instanceof Number ? ((Number)v).longValue() : Long.parseLong(v.toString().trim()));
			case 'I':
				return new Integer(v instanceof Number ? ((Number)v).intValue() : Integer.parseInt(v.toString().trim()));
			case 'T':
				if (v instanceof Timestamp) {
					return v;
				}
				if (v instanceof Date) {
					return new Timestamp(((Date)v).getTime());
				}
				// A number is taken as milliseconds since the epoch; text must be in the
				// yyyy-mm-dd hh:mm:ss form Timestamp.valueOf accepts, or IllegalArgumentException
				// is thrown.
				return v instanceof Number ? new Timestamp(((Number)v).longValue()) : Timestamp.valueOf(v.toString().trim());
			default:
				if (v instanceof Map) {
					// Only a map's keys are kept, so a map of name to count logs the names.
					v = ((Map)v).keySet();
				}
				// A collection becomes one string with the newline delimiter between entries, the
				// form getList splits back; anything else is stored as its toString.
				return v instanceof Collection ? StringUtil.getStringFromCollection((Collection)v, LIST_DELIMITER) : v.toString();
		}
	}

	public int getNumProperties() {
		return NUM_PROPERTIES;
	}

	public String getPropertyName(int prop) {
		return PROPERTY_NAMES[prop];
	}

	public String getInsertSql() {
		return INSERT_SQL;
	}

	public void prepareInsert(PreparedStatement stmt) throws SQLException {
		// Starts at property 2 because the id is not written, so property i is parameter i - 1.
		for (int i = 2; i <= NUM_PROPERTIES; i++) {
			Object v = m_values[i];
			if (v == null) {
				char kind = KINDS.charAt(i);
				// The SQL type for a null comes from the column's kind, since a null value carries
				// no type of its own.
				stmt.setNull(i - 1, kind == 'L' ? Types.BIGINT : kind == 'I' ? Types.INTEGER : kind == 'T' ? Types.TIMESTAMP : Types.VARCHAR);
			} else {
				stmt.setObject(i - 1, v);
			}
		}
		Long ipNum = null;
		Vector ips = getAffectedComputerIPs();
		if (ips != null) {
			try {
				ipNum = new Long(IPUtil.convert((String)ips.firstElement()));
			} catch (IPFormatException e) {
				// not an address: no number to search by
			}
		}
		// When there are no IPs or the first is not an address, the number column gets SQL NULL.
		if (ipNum == null) {
			stmt.setNull(NUM_PROPERTIES, Types.BIGINT);
		} else {
			stmt.setLong(NUM_PROPERTIES, ipNum.longValue());
		}
	}

	public String getUpdateSql() {
		return UPDATE_SQL;
	}

	public void prepareUpdate(PreparedStatement stmt) throws SQLException {
		prepareInsert(stmt);
		// The update key follows the 33 set columns.
		stmt.setLong(NUM_PROPERTIES + 1, getId());
	}

	public void setUniqueID(int id) throws SQLException {
		// Stored as Long because getLong casts the slot to Long.
		m_values[1] = new Long(id);
	}

	public void setValues(ResultSet rs) throws SQLException {
		for (int i = 1; i <= NUM_PROPERTIES; i++) {
			// Reads columns 1 to 33 by position and converts each to its kind, so driver types
			// such as BigDecimal or java.util.Date values are normalized.
			m_values[i] = toKind(KINDS.charAt(i), rs.getObject(i));
		}
	}

	private long getLong(int prop) {
		// A missing id, rule id or site id reads as -1, the same value an unsaved row starts with.
		return m_values[prop] == null ? -1 : ((Long)m_values[prop]).longValue();
	}

	private Integer getInt(int prop) {
		return (Integer)m_values[prop];
	}

	private String getText(int prop) {
		return (String)m_values[prop];
	}

	private Vector getList(int prop) {
		String s = getText(prop);
		// Splits on the delimiter, so an empty string gives one empty entry and trailing empty
		// entries are dropped; null stays null.
		return s == null ? null : new Vector(Arrays.asList(s.split(LIST_DELIMITER)));
	}

	public long getId() { return getLong(1); }
	public long getNotificationLogId() { return getLong(1); }
	public String getNotificationType() { return getText(2); }
	public String getNotificationDetails() { return getText(3); }
	public void setNotificationDetails(String details) { setProperty(3, details); }
	public String getNotificationRecipients() { return getText(4); }
	/**
	 * Status is set in the constructor, so it is present unless set to null later.
	 */
	public int getStatus() { return getInt(5).intValue(); }
	public Timestamp getTimeNotificationSent() { return (Timestamp)m_values[6]; }
	/**
	 * A missing priority reads as 0.
	 */
	public int getPriority() { return m_values[7] == null ? 0 : getInt(7).intValue(); }
	public long getNotificationRuleId() { return getLong(8); }
	public String getNotificationRuleName() { return getText(9); }
	public long getSiteId() { return getLong(10); }
	public String getSiteNodeName() { return getText(11); }
	public String getBranchNodePath() { return getText(12); }
	public Vector getReceivedProductFamilies() { return getList(13); }
	public Vector getReceivedEventCategories() { return getList(14); }
	public Timestamp getFirstEventTime() { return (Timestamp)m_values[15]; }
	public Integer getReceivedNumComputers() { return getInt(16); }
	public Integer getReceivedNumEvents() { return getInt(17); }
	public Vector getConfiguredProductFamilies() { return getList(18); }
	public Vector getConfiguredEventCategories() { return getList(19); }
	public Integer getConfiguredNumComputers() { return getInt(20); }
	public Integer getConfiguredNumEvents() { return getInt(21); }
	public Vector getReceivedThreatNames() { return getList(22); }
	public Vector getSourceComputers() { return getList(23); }
	public Vector getAffectedComputerIPs() { return getList(24); }
	public Vector getAffectedComputerNames() { return getList(25); }
	public Vector getAffectedObjects() { return getList(26); }
	public Vector getAdditionalInformation() { return getList(27); }
	public String getMessageSubject() { return getText(28); }
	public String getMessageBody() { return getText(29); }
	public String getActionOutput() { return getText(30); }
	public Vector getEventIDs() { return getList(31); }
	public Vector getEventDescriptions() { return getList(32); }
	public String getConfiguredThreatName() { return getText(33); }

	/**
	 * The threat condition of the rule as it was logged, already in the target's language.
	 */
	public String getConfiguredThreatName(String lang) { return getText(33); }
}
