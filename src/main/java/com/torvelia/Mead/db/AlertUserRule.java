/*
 * Maps a user notification rule to its table row and to the rows that hang off it. Rules are read
 * through getRules or getByQuery. setValues fills the scalar fields by column position, then
 * loadMappings reads the families, categories and targets. calculateProperties adds each target's
 * own values and the site name from the ePO connection. add and update stamp the dates and let
 * DatabaseObject write the row through prepareInsert or prepareUpdate, then saveMappings rewrites
 * the mapping rows keyed on m_id. validateRule checks the fields and mappings together before a
 * rule may be enabled.
 */
package com.torvelia.Mead.db;

import com.torvelia.Mead.RuleEngine.Rules.NotificationTarget.NotificationTargetBase;
import com.torvelia.Mead.RuleEngine.Rules.NotificationTarget.NotificationTargetFactory;
import com.torvelia.Mead.RuleEngine.Rules.NotificationTarget.NotificationTargetFactoryException;
import com.torvelia.Mead.RuleEngine.Rules.NotificationTarget.NotificationTargetSettings;
import com.torvelia.Mead.db.epo.EpoBranchNode;
import com.torvelia.Mead.util.Resource;
import com.torvelia.mcafee.common.db.DatabaseObject;
import com.torvelia.mcafee.common.db.DatabaseUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * A user notification rule: where and for which events it applies, how events are aggregated and
 * throttled, and the notification targets it fires. Rows of AlertUserRule, with the product
 * families, event categories and targets mapped to the rule in their own tables.
 */
public class AlertUserRule extends DatabaseObject {
	private static final Logger m_log = Logger.getLogger(AlertUserRule.class);

	public static final String TABLE_NAME = "AlertUserRule";

	/**
	 * Property numbers 1 to 25 are the table's columns, 26 to 28 the extra columns of the rule
	 * list query (QueryUtil), the rest are calculated. Entry 0 is a placeholder.
	 */
	public static final String[] PROPERTY_NAMES = { "",
		"AlertUserRuleId", "RuleName", "Enabled", "BranchNodeId", "BranchNodePath",	// 1-5
		"SiteId", "CreateDate", "ModifyDate", "Description", "Priority",		// 6-10
		"AnyAlertFamily", "AnyCategory", "ThreatText", "ThreatExp", "Aggregate",	// 11-15
		"AggregationTime", "AggByComputer", "NumAggComputers", "AggByEvents", "NumAggEvents",	// 16-20
		"Throttle", "ThrottleTime", "WorkstationOS", "ServerOS", "UnknownOS",		// 21-25
		"AlertFamilyName", "EventCategoryName", "NotificationType",			// 26-28
		"SiteNodeName", "AlertFamilyNames", "EventCategoryNames", "NotificationTargets",	// 29-32
		"AlertFamilies", "EventCategories", "ConfiguredThreatName"			// 33-35
	};

	/**
	 * Properties 1 to 25 are stored columns; 35 counts the calculated ones too, and
	 * getPropertyName accepts 0 to 35.
	 */
	private static final int NUM_COLUMNS = 25;
	private static final int NUM_PROPERTIES = 35;

	/**
	 * Properties 2 to 25, that is 24 names from RuleName to UnknownOS; the id is left out of the
	 * written columns and UPDATE_SQL uses it as the key.
	 */
	private static final String[] COLUMNS = Arrays.copyOfRange(PROPERTY_NAMES, 2, NUM_COLUMNS + 1);
	/**
	 * Built once from COLUMNS, so the placeholder order is the order prepareInsert binds:
	 * parameter n is property n + 1.
	 */
	private static final String INSERT_SQL = insertSql(TABLE_NAME, COLUMNS);
	private static final String UPDATE_SQL = updateSql(TABLE_NAME, COLUMNS, "AlertUserRuleId");

	/**
	 * Stays -1 until the row is inserted or read; saveMappings and deleteUserRule key every
	 * related row on this value.
	 */
	private long m_id = -1;
	private String m_ruleName = null;
	private boolean m_enabled = true;
	private long m_branchNodeId = -1;
	private String m_branchNodePath = null;
	private long m_siteId = -1;
	private Timestamp m_createDate = null;
	private Timestamp m_modifyDate = null;
	private String m_description = null;
	private int m_priority = 0;
	protected boolean m_anyAlertFamily = false;
	protected boolean m_anyCategory = false;
	private String m_threatText = null;
	private String m_threatExp = null;
	private boolean m_aggregate = false;
	/**
	 * Boxed so a NULL column stays null instead of 0; setValues uses wasNull to tell them apart
	 * and prepareInsert writes null back as SQL NULL.
	 */
	private Long m_aggregationTime = null;
	private boolean m_aggByComputer = false;
	private Integer m_numAggComputers = null;
	private boolean m_aggByEvents = false;
	private Integer m_numAggEvents = null;
	private boolean m_throttle = false;
	private Long m_throttleTime = null;
	private boolean m_workstationOS = false;
	private boolean m_serverOS = false;
	private boolean m_unknownOS = false;

	/** AlertFamily objects mapped to the rule. */
	private Vector m_families = new Vector();
	/** EventCategory objects mapped to the rule. */
	private Vector m_categories = new Vector();
	/** NotificationTargetBase objects; ids below 0 are not saved yet. */
	protected Vector m_targets = new Vector();
	/** Set once families, categories and targets have been read for the rule. */
	private boolean m_loaded = false;
	/**
	 * Not a column: only calculateProperties fills it, from the ePO database, so a rule that was
	 * only loaded returns null for it.
	 */
	private String m_siteNodeName = null;

	// -----------------------------------------------------------------
	// Loading
	// -----------------------------------------------------------------

	/**
	 * Runs a prepared rule query (closing the statement) and reads each rule's families,
	 * categories and targets.
	 */
	public static Vector getByQuery(Connection db, PreparedStatement stmt, Class ruleClass, int start,
			int count, NotificationTargetFactory factory)
			throws SQLException, NotificationTargetFactoryException {
		// Each returned rule then costs one query for families, one for categories, one for
		// targets and a settings lookup per target.
		Vector rules = DatabaseObject.getByQuery(db, stmt, ruleClass, start, count);
		for (Iterator it = rules.iterator(); it.hasNext();) {
			((AlertUserRule)it.next()).loadMappings(db, factory);
		}
		return rules;
	}

	/**
	 * The where text is appended as given, so it must start with a space; at most one parameter is
	 * bound, and only when param is not null, so an empty where goes with a null param.
	 */
	private static Vector getRules(Connection db, String where, Object param, Class ruleClass,
			NotificationTargetFactory factory) throws SQLException, NotificationTargetFactoryException {
		PreparedStatement stmt = db.prepareStatement("select * from " + TABLE_NAME + where);
		try {
			if (param != null) {
				stmt.setObject(1, param);
			}
			return getByQuery(db, stmt, ruleClass, 0, -1, factory);
		} finally {
			// The statement is closed here as well, which covers a failure in setObject before
			// getByQuery runs.
			DatabaseUtil.close(stmt);
		}
	}

	public static Vector getAllUserRules(Connection db, Class ruleClass, NotificationTargetFactory factory)
			throws SQLException, NotificationTargetFactoryException {
		return getRules(db, "", null, ruleClass, factory);
	}

	public static Vector getAllUserRulesAndCalc(Connection db, Connection epoDb, Class ruleClass,
			NotificationTargetFactory factory) throws SQLException, NotificationTargetFactoryException {
		return calculateAll(getAllUserRules(db, ruleClass, factory), db, epoDb, factory);
	}

	public static Vector getAllEnabledUserRulesAndCalc(Connection db, Connection epoDb, Class ruleClass,
			NotificationTargetFactory factory) throws SQLException, NotificationTargetFactoryException {
		// Boolean.TRUE goes through setObject, so the driver maps it to the Enabled column's type.
		return calculateAll(getRules(db, " where Enabled=?", Boolean.TRUE, ruleClass, factory), db, epoDb, factory);
	}

	private static Vector calculateAll(Vector rules, Connection db, Connection epoDb,
			NotificationTargetFactory factory) throws SQLException, NotificationTargetFactoryException {
		for (Iterator it = rules.iterator(); it.hasNext();) {
			((AlertUserRule)it.next()).calculateProperties(db, epoDb, factory);
		}
		return rules;
	}

	/**
	 * Returns the rule with the given id, or null if there is none.
	 */
	public static <T extends AlertUserRule> T getUserRuleById(Connection db, long id, Class<T> ruleClass,
			NotificationTargetFactory factory) throws SQLException, NotificationTargetFactoryException {
		Vector rules = getRules(db, " where AlertUserRuleId=?", new Long(id), ruleClass, factory);
		// Only the first matching rule is returned if the query yields more than one.
		return rules.isEmpty() ? null : ruleClass.cast(rules.firstElement());
	}

	public static Vector getUserRuleByName(Connection db, String name, Class ruleClass,
			NotificationTargetFactory factory) throws SQLException, NotificationTargetFactoryException {
		// Names are matched exactly and the result may hold no rule or several, so callers get the
		// whole vector.
		return getRules(db, " where RuleName=?", name, ruleClass, factory);
	}

	/**
	 * Reads the families, categories and targets (with their settings) mapped to this rule.
	 */
	private void loadMappings(Connection db, NotificationTargetFactory factory)
			throws SQLException, NotificationTargetFactoryException {
		// Both vectors are replaced rather than appended to, so anything added before a reload is
		// dropped.
		m_families = AlertFamily.getAFByRuleId(db, m_id);
		m_categories = EventCategory.getCatByRuleId(db, m_id);
		// Cleared in place because m_targets is the same vector getNotificationTargets hands out.
		m_targets.clear();
		// Ordered by id so the targets come back in ascending id order.
		PreparedStatement stmt = db.prepareStatement(
				"select NotificationTargetId, RuleClassName from NotificationTarget where AlertUserRuleId=? order by NotificationTargetId");
		try {
			stmt.setLong(1, m_id);
			ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				// The stored class name picks the target type; a factory failure ends the load
				// with m_loaded still false.
				NotificationTargetBase target = factory.create(rs.getString(2));
				target.setNotificationTargetId(rs.getLong(1));
				NotificationTargetSettings.getSettingsForTarget(db, target);
				m_targets.add(target);
			}
		} finally {
			DatabaseUtil.close(stmt);
		}
		// Set last, so a failure anywhere above leaves the rule marked unloaded and
		// calculateProperties reads the mappings again.
		m_loaded = true;
	}

	/**
	 * Reads the families, categories and targets if they have not been read yet (targets added
	 * since are kept), lets each target calculate its own properties, and looks up the name of
	 * the rule's site node in the ePO database.
	 */
	public void calculateProperties(Connection db, Connection epoDb, NotificationTargetFactory factory)
			throws SQLException, NotificationTargetFactoryException {
		// A rule loaded through getRules already has its mappings, so targets added since then
		// with addNotificationTarget survive this call.
		if (!m_loaded) {
			loadMappings(db, factory);
		}
		for (Iterator it = m_targets.iterator(); it.hasNext();) {
			((NotificationTargetBase)it.next()).calculateProperties(db);
		}
		// The site lives in the ePO database, not the alerting one, hence the separate connection.
		EpoBranchNode site = EpoBranchNode.getById(epoDb, m_siteId);
		m_siteNodeName = site == null ? null : site.getNodeName();
	}

	// -----------------------------------------------------------------
	// Saving
	// -----------------------------------------------------------------

	/**
	 * Adds the rule with its families, categories and targets to the alerting database.
	 */
	public void add(Connection db, Connection epoDb) throws SQLException {
		add(db);
	}

	/**
	 * Updates the rule with its families, categories and targets in the alerting database.
	 */
	public void update(Connection db, Connection epoDb) throws SQLException {
		update(db);
	}

	public void add(Connection db) throws SQLException {
		// Both dates take the same instant because prepareInsert writes both columns on insert.
		m_createDate = new Timestamp(System.currentTimeMillis());
		m_modifyDate = m_createDate;
		super.add(db, true);
		// Must follow the insert: every mapping row is keyed on m_id, which has to hold the new
		// rule's id by then.
		saveMappings(db);
	}

	public void update(Connection db) throws SQLException {
		// Only the modify date moves; prepareInsert still writes CreateDate from the field, so the
		// rule should have been read from the table for the stored date to be kept.
		m_modifyDate = new Timestamp(System.currentTimeMillis());
		super.update(db);
		saveMappings(db);
	}

	/**
	 * Replaces the family and category mappings, adds the targets not saved yet and saves the
	 * settings of every target.
	 */
	private void saveMappings(Connection db) throws SQLException {
		long[] id = {m_id};
		// Families and categories are deleted and inserted again from the vectors, so the rows
		// match the vectors and a family added twice is inserted twice. Example: a rule with
		// families A and B and category C ends with two RuleToAFMapping rows and one
		// RuleToCatMapping row, whatever was there before.
		execute(db, "delete from RuleToAFMapping where AlertUserRuleId=?", id);
		for (Iterator it = m_families.iterator(); it.hasNext();) {
			execute(db, "insert into RuleToAFMapping (AlertUserRuleId, AlertFamilyId) values(?, ?)",
					new long[] {m_id, ((AlertFamily)it.next()).getId()});
		}
		execute(db, "delete from RuleToCatMapping where AlertUserRuleId=?", id);
		for (Iterator it = m_categories.iterator(); it.hasNext();) {
			execute(db, "insert into RuleToCatMapping (AlertUserRuleId, EventCategoryId) values(?, ?)",
					new long[] {m_id, ((EventCategory)it.next()).getId()});
		}
		// Targets are never deleted here: one removed from m_targets keeps its NotificationTarget
		// row, and only deleteUserRule clears them.
		for (Iterator it = m_targets.iterator(); it.hasNext();) {
			NotificationTargetBase target = (NotificationTargetBase)it.next();
			// A negative id marks a target not yet in the table; it gets a row and takes the
			// generated key, so for example id -1 becomes the new NotificationTargetId.
			if (target.getNotificationTargetId() < 0) {
				PreparedStatement stmt = db.prepareStatement(
						"insert into NotificationTarget (AlertUserRuleId, RuleClassName) values(?, ?)",
						Statement.RETURN_GENERATED_KEYS);
				try {
					stmt.setLong(1, m_id);
					// getType is stored as RuleClassName, the name loadMappings later hands back
					// to the factory.
					stmt.setString(2, target.getType());
					stmt.executeUpdate();
					ResultSet keys = stmt.getGeneratedKeys();
					keys.next();
					target.setNotificationTargetId(keys.getLong(1));
				} finally {
					DatabaseUtil.close(stmt);
				}
			}
			NotificationTargetSettings settings = target.getNotificationTargetSettings();
			// Copied on each save because a new target's id is known only after the insert above.
			settings.setNotificationTargetId(target.getNotificationTargetId());
			settings.add(db);
		}
	}

	/**
	 * Binds params[i] as a long to parameter i + 1, in order, and runs one update.
	 */
	private static void execute(Connection db, String sql, long[] params) throws SQLException {
		PreparedStatement stmt = db.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				stmt.setLong(i + 1, params[i]);
			}
			stmt.executeUpdate();
		} finally {
			DatabaseUtil.close(stmt);
		}
	}

	/**
	 * Deletes the rule with its mappings, targets and target settings.
	 */
	public static void deleteUserRule(Connection db, AlertUserRule rule) throws SQLException {
		long[] id = {rule.getId()};
		// Settings go first: they are found through the NotificationTarget rows, which the next
		// statement deletes. The rule row goes last.
		execute(db, "delete from NotificationTargetSettings where NotificationTargetId in "
				+ "(select NotificationTargetId from NotificationTarget where AlertUserRuleId=?)", id);
		execute(db, "delete from NotificationTarget where AlertUserRuleId=?", id);
		execute(db, "delete from RuleToAFMapping where AlertUserRuleId=?", id);
		execute(db, "delete from RuleToCatMapping where AlertUserRuleId=?", id);
		execute(db, "delete from " + TABLE_NAME + " where AlertUserRuleId=?", id);
	}

	public String getInsertSql() {
		return INSERT_SQL;
	}

	public void prepareInsert(PreparedStatement stmt) throws SQLException {
		// Parameter numbers are one less than the column's property number, since the id is not
		// written: RuleName is property 2 and parameter 1.
		setParam(stmt, 1, m_ruleName, 255);
		stmt.setBoolean(2, m_enabled);
		setParam(stmt, 3, m_branchNodeId);
		setParam(stmt, 4, m_branchNodePath, 1024);
		setParam(stmt, 5, m_siteId);
		stmt.setTimestamp(6, m_createDate);
		stmt.setTimestamp(7, m_modifyDate);
		setParam(stmt, 8, m_description, 1024);
		stmt.setInt(9, m_priority);
		stmt.setBoolean(10, m_anyAlertFamily);
		stmt.setBoolean(11, m_anyCategory);
		setParam(stmt, 12, m_threatText, 255);
		setParam(stmt, 13, m_threatExp, 50);
		stmt.setBoolean(14, m_aggregate);
		// Nullable values use setObject with an explicit SQL type so a null field is written as
		// SQL NULL.
		stmt.setObject(15, m_aggregationTime, Types.BIGINT);
		stmt.setBoolean(16, m_aggByComputer);
		stmt.setObject(17, m_numAggComputers, Types.INTEGER);
		stmt.setBoolean(18, m_aggByEvents);
		stmt.setObject(19, m_numAggEvents, Types.INTEGER);
		stmt.setBoolean(20, m_throttle);
		stmt.setObject(21, m_throttleTime, Types.BIGINT);
		stmt.setBoolean(22, m_workstationOS);
		stmt.setBoolean(23, m_serverOS);
		stmt.setBoolean(24, m_unknownOS);
	}

	public String getUpdateSql() {
		return UPDATE_SQL;
	}

	public void prepareUpdate(PreparedStatement stmt) throws SQLException {
		prepareInsert(stmt);
		// The 24 column values take parameters 1 to 24, so the id for the key lands on parameter
		// 25, which is NUM_COLUMNS.
		stmt.setLong(NUM_COLUMNS, m_id);
	}

	public void setUniqueID(int id) throws SQLException {
		// Takes the id as int and widens it into the long field.
		m_id = id;
	}

	/**
	 * Reads columns 1 to 25 by position, so the rule list query (QueryUtil) fills a rule too.
	 */
	public void setValues(ResultSet rs) throws SQLException {
		// Positions follow PROPERTY_NAMES, so any query feeding this must list the 25 table
		// columns first and in that order.
		m_id = rs.getLong(1);
		m_ruleName = rs.getString(2);
		m_enabled = rs.getBoolean(3);
		m_branchNodeId = rs.getLong(4);
		m_branchNodePath = rs.getString(5);
		m_siteId = rs.getLong(6);
		m_createDate = rs.getTimestamp(7);
		m_modifyDate = rs.getTimestamp(8);
		m_description = rs.getString(9);
		m_priority = rs.getInt(10);
		m_anyAlertFamily = rs.getBoolean(11);
		m_anyCategory = rs.getBoolean(12);
		m_threatText = rs.getString(13);
		m_threatExp = rs.getString(14);
		m_aggregate = rs.getBoolean(15);
		// getLong returns 0 for a NULL column, so wasNull is checked right after to keep null
		// apart from a stored 0; a NULL AggregationTime reads 0, wasNull is true, and the field
		// becomes null.
		long aggregationTime = rs.getLong(16);
		m_aggregationTime = rs.wasNull() ? null : new Long(aggregationTime);
		m_aggByComputer = rs.getBoolean(17);
		int numAggComputers = rs.getInt(18);
		m_numAggComputers = rs.wasNull() ? null : new Integer(numAggComputers);
		m_aggByEvents = rs.getBoolean(19);
		int numAggEvents = rs.getInt(20);
		m_numAggEvents = rs.wasNull() ? null : new Integer(numAggEvents);
		m_throttle = rs.getBoolean(21);
		long throttleTime = rs.getLong(22);
		m_throttleTime = rs.wasNull() ? null : new Long(throttleTime);
		m_workstationOS = rs.getBoolean(23);
		m_serverOS = rs.getBoolean(24);
		m_unknownOS = rs.getBoolean(25);
	}

	public int getNumProperties() {
		return NUM_PROPERTIES;
	}

	public String getPropertyName(int prop) {
		// No range check: a number outside 0 to 35 throws ArrayIndexOutOfBoundsException, and 0
		// gives the empty placeholder.
		return PROPERTY_NAMES[prop];
	}

	/**
	 * A rule may be enabled when it has a name, families, categories and an OS type to match,
	 * positive aggregation and throttle values where those are on, and at least one target.
	 */
	public boolean validateRule() {
		// Example: with aggregation on, time 60000, and aggregation by computer with
		// NumAggComputers 0, the rule fails, since isPositive needs at least 1; with aggregation
		// off, the same 0 and even a null time pass. The any flags stand in for empty family or
		// category lists.
		return m_ruleName != null && m_ruleName.trim().length() > 0
			&& (m_anyAlertFamily || !m_families.isEmpty())
			&& (m_anyCategory || !m_categories.isEmpty())
			&& (m_workstationOS || m_serverOS || m_unknownOS)
			&& (!m_aggregate || (isPositive(m_aggregationTime)
				&& (!m_aggByComputer || isPositive(m_numAggComputers))
				&& (!m_aggByEvents || isPositive(m_numAggEvents))))
			&& (!m_throttle || isPositive(m_throttleTime))
			&& !m_targets.isEmpty();
	}

	private static boolean isPositive(Number n) {
		// longValue lets Integer and Long counts share one check; null counts as not positive.
		return n != null && n.longValue() >= 1;
	}

	// -----------------------------------------------------------------
	// Families, categories and targets
	// -----------------------------------------------------------------

	/**
	 * Maps the family of the given name to the rule; an unknown name is skipped.
	 */
	public void addAlertFamily(Connection db, String name) throws SQLException {
		AlertFamily family = AlertFamily.getByName(db, name);
		// An unknown name is only logged, so the caller gets no error and the rule may end up with
		// fewer families than asked; duplicates are not checked.
		if (family == null) {
			m_log.error("No product family named " + name);
		} else {
			m_families.add(family);
		}
	}

	/**
	 * Maps the category of the given name to the rule; an unknown name is skipped.
	 */
	public void addEventCategory(Connection db, String name) throws SQLException {
		EventCategory category = EventCategory.getByName(db, name);
		if (category == null) {
			m_log.error("No event category named " + name);
		} else {
			m_categories.add(category);
		}
	}

	public void clearAlertFamilies() {
		m_families.clear();
	}

	public void clearEventCategories() {
		m_categories.clear();
	}

	public Vector getAlertFamilies() {
		// Returns the live vector: changes made through it are what saveMappings writes.
		return m_families;
	}

	public Vector getEventCategories() {
		return m_categories;
	}

	public Vector getAlertFamilyNames() {
		// A new vector of names in mapping order; changing it does not touch the rule.
		Vector names = new Vector();
		for (Iterator it = m_families.iterator(); it.hasNext();) {
			names.add(((AlertFamily)it.next()).getName());
		}
		return names;
	}

	public Vector getEventCategoryNames() {
		Vector names = new Vector();
		for (Iterator it = m_categories.iterator(); it.hasNext();) {
			names.add(((EventCategory)it.next()).getName());
		}
		return names;
	}

	public Vector getNotificationTargets() {
		return m_targets;
	}

	public void addNotificationTarget(NotificationTargetBase target) {
		// No check on the id; the next add or update inserts this target as new only if its id is
		// below 0.
		m_targets.add(target);
	}

	/**
	 * Replaces the target that has the same id.
	 */
	public void updateNotificationTarget(NotificationTargetBase target) {
		// Every entry with the same id is replaced, and a target whose id matches none is not
		// added.
		for (int i = 0; i < m_targets.size(); i++) {
			if (((NotificationTargetBase)m_targets.get(i)).getNotificationTargetId() == target.getNotificationTargetId()) {
				m_targets.set(i, target);
			}
		}
	}

	/**
	 * The threat condition for display, e.g. "contains Trojan", or "any threat name".
	 */
	public String getConfiguredThreatName(String lang) {
		// Null and the stored value any both mean no threat condition. Otherwise the expression is
		// looked up for the language and the text is appended after a space, with null text giving
		// the word null.
		if (m_threatExp == null || m_threatExp.equals("any")) {
			return Resource.getString("common_any_threatname", lang);
		}
		return Resource.getDataString(m_threatExp, lang) + " " + m_threatText;
	}

	// -----------------------------------------------------------------
	// Properties
	// -----------------------------------------------------------------

	public long getId() { return m_id; }
	/**
	 * setId changes the key used for update and for every mapping row, so it must match the stored
	 * row.
	 */
	public void setId(long id) { m_id = id; }
	public long getAlertUserRuleId() { return m_id; }
	public String getRuleName() { return m_ruleName; }
	public void setRuleName(String name) { m_ruleName = name; }
	public boolean getEnabled() { return m_enabled; }
	public void setEnabled(boolean enabled) { m_enabled = enabled; }
	public long getBranchNodeId() { return m_branchNodeId; }
	public void setBranchNodeId(long id) { m_branchNodeId = id; }
	public String getBranchNodePath() { return m_branchNodePath; }
	public void setBranchNodePath(String path) { m_branchNodePath = path; }
	public long getSiteId() { return m_siteId; }
	public void setSiteId(long id) { m_siteId = id; }
	/**
	 * Null until calculateProperties has run.
	 */
	public String getSiteNodeName() { return m_siteNodeName; }
	public Timestamp getCreateDate() { return m_createDate; }
	public Timestamp getModifyDate() { return m_modifyDate; }
	public String getDescription() { return m_description; }
	public void setDescription(String description) { m_description = description; }
	public int getPriority() { return m_priority; }
	public void setPriority(int priority) { m_priority = priority; }
	public Boolean getAnyAlertFamily() { return Boolean.valueOf(m_anyAlertFamily); }
	/**
	 * The Boolean setters unbox, so passing null throws NullPointerException.
	 */
	public void setAnyAlertFamily(Boolean any) { m_anyAlertFamily = any.booleanValue(); }
	public Boolean getAnyCategory() { return Boolean.valueOf(m_anyCategory); }
	public void setAnyCategory(Boolean any) { m_anyCategory = any.booleanValue(); }
	public String getThreatText() { return m_threatText; }
	public void setThreatText(String text) { m_threatText = text; }
	public String getThreatExp() { return m_threatExp; }
	public void setThreatExp(String exp) { m_threatExp = exp; }
	public Boolean getAggregate() { return Boolean.valueOf(m_aggregate); }
	public void setAggregate(Boolean aggregate) { m_aggregate = aggregate.booleanValue(); }
	public Long getAggregationTime() { return m_aggregationTime; }
	public void setAggregationTime(Long ms) { m_aggregationTime = ms; }
	public Boolean getAggByComputer() { return Boolean.valueOf(m_aggByComputer); }
	public void setAggByComputer(Boolean byComputer) { m_aggByComputer = byComputer.booleanValue(); }
	public Integer getNumAggComputers() { return m_numAggComputers; }
	public void setNumAggComputers(Integer num) { m_numAggComputers = num; }
	public Boolean getAggByEvents() { return Boolean.valueOf(m_aggByEvents); }
	public void setAggByEvents(Boolean byEvents) { m_aggByEvents = byEvents.booleanValue(); }
	public Integer getNumAggEvents() { return m_numAggEvents; }
	public void setNumAggEvents(Integer num) { m_numAggEvents = num; }
	public Boolean getThrottle() { return Boolean.valueOf(m_throttle); }
	public void setThrottle(Boolean throttle) { m_throttle = throttle.booleanValue(); }
	public Long getThrottleTime() { return m_throttleTime; }
	public void setThrottleTime(Long ms) { m_throttleTime = ms; }
	public Boolean getWorkstationOS() { return Boolean.valueOf(m_workstationOS); }
	public void setWorkstationOS(Boolean on) { m_workstationOS = on.booleanValue(); }
	public Boolean getServerOS() { return Boolean.valueOf(m_serverOS); }
	public void setServerOS(Boolean on) { m_serverOS = on.booleanValue(); }
	public Boolean getUnknownOS() { return Boolean.valueOf(m_unknownOS); }
	public void setUnknownOS(Boolean on) { m_unknownOS = on.booleanValue(); }
}
