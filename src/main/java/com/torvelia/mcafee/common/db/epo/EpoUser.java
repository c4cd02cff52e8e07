package com.torvelia.mcafee.common.db.epo;

import com.torvelia.mcafee.common.db.DatabaseUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A login of the management server (table UserTable): its password and its role. A site account
 * is bound to the site node it administers (or reviews); the others are global.
 */
public class EpoUser {

	private String m_userName;
	private String m_password;
	private boolean m_reviewer;

	/**
	 * AutoId of the site's branch node; null for a global account.
	 */
	private Long m_rootNodeId;

	/**
	 * @return the user, or null when there is no such login
	 */
	public static EpoUser getByName(Connection conn, String name) throws SQLException {
		PreparedStatement stmt = conn.prepareStatement(
			"select UserName, Password, Reviewer, SiteNodeId from UserTable where UserName=?");
		try {
			stmt.setString(1, name);
			ResultSet rs = stmt.executeQuery();
			if (!rs.next()) {
				return null;
			}
			EpoUser user = new EpoUser();
			user.m_userName = rs.getString(1);
			user.m_password = rs.getString(2);
			user.m_reviewer = rs.getBoolean(3);
			long site = rs.getLong(4);
			user.m_rootNodeId = rs.wasNull() ? null : new Long(site);
			return user;
		} finally {
			DatabaseUtil.close(stmt);
		}
	}

	public boolean validateLogin(String password) {
		return m_password != null && m_password.equals(password);
	}

	public String getUserName() {
		return m_userName;
	}

	public boolean isSiteAccount() {
		return m_rootNodeId != null;
	}

	public boolean isReviewer() {
		return m_reviewer;
	}

	public Long getRootNodeId() {
		return m_rootNodeId;
	}

	/**
	 * @return true for a global account, and for a site account whose site is siteId
	 */
	public boolean isAdminForThisSite(long siteId) {
		return !isSiteAccount() || m_rootNodeId.longValue() == siteId;
	}
}
