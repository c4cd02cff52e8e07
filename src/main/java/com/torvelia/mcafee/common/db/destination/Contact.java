/*
 * Reads, deletes and counts the uses of rows of the Contact table, whose third column holds an
 * email address. getAll and getById build Contact objects through DatabaseObject.getByQuery, and
 * DestinationTable fills and reads the address through setEmailAddress and the EmailAddress
 * property, which it finds by the third column's name. countContactUses does its matching in Java
 * over the recipient settings of all email targets.
 */
package com.torvelia.mcafee.common.db.destination;

import com.torvelia.Mead.RuleEngine.Rules.Actions.SMTPAction;
import com.torvelia.Mead.util.Resource;
import com.torvelia.mcafee.common.db.DatabaseObject;
import com.torvelia.mcafee.common.db.DatabaseUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * A contact: a name and an email address that email targets name as "@id" in their recipients.
 */
public class Contact extends DestinationTable {

	public static final String TABLE_NAME = "Contact";
	/**
	 * Must stay equal to the property name, since DestinationTable builds "set" + this name to
	 * find setEmailAddress and reads the property by it.
	 */
	public static final String THIRD_COLUMN_NAME = "EmailAddress";

	private String m_emailAddress = "";

	public static Contact[] getAll(Connection conn) throws SQLException {
		Vector v = DatabaseObject.getByQuery(conn, "select * from " + TABLE_NAME, Contact.class);
		return (Contact[])v.toArray(new Contact[0]);
	}

	/**
	 * @return the contact, or null
	 */
	public static Contact getById(Connection conn, long id) throws SQLException {
		PreparedStatement stmt = conn.prepareStatement("select * from " + TABLE_NAME + " where ContactId=?");
		stmt.setLong(1, id);
		Vector v = DatabaseObject.getByQuery(conn, stmt, Contact.class, 1, 1);
		return v.isEmpty() ? null : (Contact)v.firstElement();
	}

	public static void deleteFromDatbase(Connection conn, long id) throws SQLException {
		PreparedStatement stmt = conn.prepareStatement("delete from " + TABLE_NAME + " where ContactId=?");
		try {
			stmt.setLong(1, id);
			stmt.executeUpdate();
		} finally {
			DatabaseUtil.close(stmt);
		}
	}

	/**
	 * @return the number of email targets whose recipients name the contact
	 */
	public static int countContactUses(Connection conn, long id) throws SQLException {
		// Reads every email target's recipient list and matches in Java, because a contact appears
		// there only as "@" plus its id inside a joined list.
		PreparedStatement stmt = conn.prepareStatement("select s.[Value] from NotificationTarget as n"
			+ " inner join NotificationTargetSettings as s on n.NotificationTargetId=s.NotificationTargetId"
			+ " where n.RuleClassName=? and s.[Name]=?");
		int count = 0;
		try {
			stmt.setString(1, SMTPAction.TYPE);
			stmt.setString(2, SMTPAction.RECIPIENTS_TAG);
			ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				String recipients = rs.getString(1);
				// A target whose recipient setting is null counts as naming no contact.
				String[] list = recipients == null ? new String[0] : recipients.split(SMTPAction.RECIPIENT_LIST_SEPARATOR);
				for (int i = 0; i < list.length; i++) {
					// Trimming lets " @12" match id 12, while "@123" does not; the break makes a
					// target that lists @12 twice count only once.
					if (list[i].trim().equals("@" + id)) {
						count++;
						break;
					}
				}
			}
		} finally {
			DatabaseUtil.close(stmt);
		}
		return count;
	}

	public String getTable() {
		return TABLE_NAME;
	}

	public String getThirdColumnName() {
		return THIRD_COLUMN_NAME;
	}

	public String getThirdColumnLabel(String language) {
		return Resource.getString("createcontact_email", language);
	}

	public String getEmailAddress() {
		return m_emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		m_emailAddress = emailAddress;
	}
}
