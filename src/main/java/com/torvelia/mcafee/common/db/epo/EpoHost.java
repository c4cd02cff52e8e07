package com.torvelia.mcafee.common.db.epo;

import com.torvelia.mcafee.common.db.DatabaseUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A computer of the management server (table LeafNode), found by its agent's GUID, with the path
 * of branch nodes it sits under.
 */
public class EpoHost {

	private long m_leafNodeId;
	private String m_osPlatform;
	private String m_nodePath;

	/**
	 * @return the computer, or null when no computer has the agent
	 */
	public static EpoHost getByAgentGUID(Connection conn, String agentGuid) throws SQLException {
		PreparedStatement stmt = conn.prepareStatement(
			"select AutoId, ParentId, OSPlatform from LeafNode where AgentGuid=?");
		try {
			stmt.setString(1, agentGuid);
			ResultSet rs = stmt.executeQuery();
			if (!rs.next()) {
				return null;
			}
			EpoHost host = new EpoHost();
			host.m_leafNodeId = rs.getLong(1);
			host.m_osPlatform = rs.getString(3);
			host.m_nodePath = getPath(conn, rs.getLong(2));
			return host;
		} finally {
			DatabaseUtil.close(stmt);
		}
	}

	/**
	 * @return the AutoIds of the branch node and its ancestors, from the top down, joined by
	 *         backslashes
	 */
	private static String getPath(Connection conn, long nodeId) throws SQLException {
		StringBuffer path = new StringBuffer(Long.toString(nodeId));
		PreparedStatement stmt = conn.prepareStatement("select ParentId from BranchNode where AutoId=?");
		try {
			while (true) {
				stmt.setLong(1, nodeId);
				ResultSet rs = stmt.executeQuery();
				if (!rs.next()) {
					break;
				}
				nodeId = rs.getLong(1);
				if (rs.wasNull()) {
					break;
				}
				path.insert(0, nodeId + "\\");
			}
		} finally {
			DatabaseUtil.close(stmt);
		}
		return path.toString();
	}

	public long getLeafNodeID() {
		return m_leafNodeId;
	}

	public String getNodePath() {
		return m_nodePath;
	}

	public String getOSPlatform() {
		return m_osPlatform;
	}
}
