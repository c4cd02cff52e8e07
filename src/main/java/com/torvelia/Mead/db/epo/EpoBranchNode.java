package com.torvelia.Mead.db.epo;

import com.torvelia.Mead.util.Resource;
import com.torvelia.mcafee.common.db.DatabaseObject;
import com.torvelia.mcafee.common.db.DatabaseUtil;
import com.torvelia.mcafee.common.db.epo.EpoUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Represents a single node in the ePO node tree
 * A node can be a site, folder, leaf group, etc.
 * A leaf node will not appear as a child of this
 */
public class EpoBranchNode extends DatabaseObject {
  private static final Logger m_log = Logger.getLogger(EpoBranchNode.class);

  public static final int COL_ID = 1;
  public static final int COL_NODE_NAME = 2;
  public static final int COL_TYPE = 3;
  public static final int COL_PARENT_ID = 4;
  public static final int COL_POLICY_TIMESTAMP = 5;
  public static final int COL_THE_TIMESTAMP = 6;
  public static final int COL_THE_HIDDEN_TIMESTAMP = 7;
  public static final int COL_TASK_TIMESTAMP = 8;
  public static final int NUM_COLS = COL_TASK_TIMESTAMP;
  public static final int NUM_PROPS = NUM_COLS;
  /**
   * Index 0 is blank so the 1-based COL_ constants, which match JDBC column numbers, index the
   * array directly.
   */
  public static String[] PROP_NAMES = new String[] {
    "",
    "AutoId",    // 1 
    "NodeName",  // 2
    "Type",      // 3       
    "ParentId",  // 4
    "PolicyTimestamp",      // 5          
    "TheTimestamp", 	      // 6
    "TheHiddenTimestamp",   // 7      
    "TaskTimestamp"         // 8 
  };

  public static final String TABLE_NAME = "BranchNode";
  public static final String UNIQUE_SQL = "select * from " + TABLE_NAME + " where AutoId=?";
  // Node type 7 is the top of the tree, the directory node (type 4) sits below it
  private static final String ROOT_NODE_QUERY = "select AutoId from " + TABLE_NAME +
    " where " + PROP_NAMES[COL_TYPE] + "=" + 7;

  private long m_id = -1;            /* Unique ID of this node */
  private String m_nodeName = "";    /* Name of this node (User-visible)*/
  /**
   * Type defaults to 3 and ids to -1 until set or read from a row.
   */
  private int m_type = 3;            /* Type of node  */
  private long m_parentId = -1;      /* ID of parent node */

  /**
   * This is applied when creating or altering a new object
   */
  public void prepareInsert(PreparedStatement insertStmt) throws SQLException {
    // Placeholders 1 to 3 are shared by the insert and update SQL. Update adds AutoId as
    // placeholder 4.
    insertStmt.setString(1, m_nodeName);
    insertStmt.setInt(2, m_type);
    insertStmt.setLong(3, m_parentId);
  }

  public void prepareUpdate(PreparedStatement updateStmt) throws SQLException {
    updateStmt.setLong(4, m_id);
    prepareInsert(updateStmt);
  }

  public String getInsertSql() {
    // AutoId is not supplied, so the database assigns it. The other timestamp columns get fixed
    // values, and TheTimestamp gets @@DBTS.
    return "insert into " + TABLE_NAME + " values(?,?,?, 0x0, @@DBTS, null, 0x0)";
  }

  public String getUpdateSql() {
    // Only TheTimestamp is refreshed on update. The other timestamp columns keep their values.
    return "update " + TABLE_NAME +
           " set NodeName=?, Type=?, ParentId=?, " +
           "TheTimestamp=@@DBTS where AutoId=?" ;
  }

  public String getPropertyName(int col) {
    // col must be 0 to NUM_PROPS, or the array index throws.
    return PROP_NAMES[col];
  }

  public int getNumProperties() { return NUM_PROPS; }

  public int getNumColumns() { return NUM_COLS; }

  public void setUniqueID(int id) throws SQLException {
    m_id = id;
  }

  /**
   * Columns must be in table order. A two-column result of AutoId and NodeName is accepted, and
   * type and parent keep their previous values.
   */
  public void setValues(ResultSet rs) throws SQLException {
    m_id = rs.getLong(COL_ID);
    m_nodeName = rs.getString(COL_NODE_NAME);
    // Type and parent are only read when the result set contains them
    if (rs.getMetaData().getColumnCount() > 2) {
      m_type = rs.getInt(COL_TYPE);
      m_parentId = rs.getLong(COL_PARENT_ID);
    }
  }


  /**
   * Retrieve all parents, and their parents, etc.
   * @param conn
   * @param child which child should we find ancestors for
   * @return list of EpoBranchNodes, in order from root to child.  Empty if the child has no parent
   */
  private static final LinkedList recurseAncestry(Connection conn, EpoBranchNode child) throws SQLException {
    // Runs one query per level. Recursion depth equals the distance to the type-4 node, which ends
    // up first in the list.
    LinkedList ancestors = null;
    Vector v;
    if (child != null) {
      String sql = "select b.* from " + TABLE_NAME + " as b" +
                   " inner join " + TABLE_NAME + " as c on " +
                   "b." + PROP_NAMES[COL_ID] + "=" + "c." + PROP_NAMES[COL_PARENT_ID] +
                   " where c." + PROP_NAMES[COL_ID] + "=" + child.getAutoId();
      v = getByQuery(conn, sql, EpoBranchNode.class);
      if (v.size() < 1) {
        // end of recursion, no parent found: the list starts at the topmost node
        return new LinkedList();
      }
      else if (v.size() > 1) {
        throw new SQLException(Resource.getString("db_morethan_one"));
      }
      EpoBranchNode node = (EpoBranchNode)v.firstElement();
      m_log.debug("Found parent node: " + node.getAutoId());
      // A type-4 parent stops the walk and starts the list.
      if (node.getType() == 4) {
        ancestors = new LinkedList();
        ancestors.add(node);
      }
      else {
        m_log.debug("Not the root node, recursing.");
        ancestors = recurseAncestry(conn, node);
        ancestors.addLast(node);
      }
    }
    return ancestors;
  }

  /**
   * Return the list of BranchNodes that this child is under,
   * in order from root to leaf, accounting for directories etc.
   *
   * @param conn
   * @param leafNodeId of which node to find ancestors of
   * @return Null if no leafNode found with that id, otherwise the list
   */
  public static final LinkedList getAncestry(Connection conn, long leafNodeId) throws SQLException {
    m_log.debug("Finding ancestry for node: " + leafNodeId);
    // Must have a leaf node to begin
    LinkedList ancestry = null;
    EpoBranchNode child = getById(conn, leafNodeId);
    if (child != null) {
      // A type-4 node is its own top, so only it is returned.
      if (child.getType() == 4) {
        ancestry = new LinkedList();
      }
      else {
        ancestry = recurseAncestry(conn, child);
      }
      // The requested node is always the last element.
      ancestry.addLast(child);
    }
    return ancestry;
  }

  /**
   * getAncestry, but then converts to a string with "/" as separator
   * @param conn
   * @param leafNodeId of which node to find ancestors of
   * @return Empty string if no leafNode found with that id, otherwise the path
   */
  public static final String getAncestryAsString(Connection conn, long leafNodeId) throws SQLException {
    LinkedList ancestry = EpoBranchNode.getAncestry(conn, leafNodeId);
    return ancestryToString(ancestry);
  }

  public static final String ancestryToString(LinkedList ancestry) {
    String path = "";
    if (ancestry != null) {
      StringBuffer pathBuf = new StringBuffer();
      Iterator iter = ancestry.iterator();
      // Skip the root node
      if (ancestry.size()>1) iter.next();
      if (iter.hasNext()) {
        pathBuf.append(((EpoBranchNode)iter.next()).getNodeName());
        while (iter.hasNext()) {
          EpoBranchNode a = (EpoBranchNode)iter.next();
          pathBuf.append("/").append(a.getNodeName());
        }
      }
      path = pathBuf.toString();
    }
    return path;
  }

  public static final LinkedList getAncestryByGuid(Connection conn, String guid) throws SQLException {
    LinkedList ancestry = null;
    String query = "select b.* from BranchNode as b inner join LeafNode as l" +
      " on l.ParentId=b.AutoId" +
      " where AgentGuid=?";
    PreparedStatement stmt = null;
    try {
      stmt = conn.prepareStatement(query);
      stmt.setString(1, guid);
      ResultSet rs = stmt.executeQuery();
      // Only take the first leaf node
      if (rs.next()) {
        // Column 1 of b.* is AutoId of the branch node holding the leaf, so the ancestry ends at
        // that branch node, not at the leaf.
        long leafNodeId = rs.getLong(1);
        ancestry = getAncestry(conn, leafNodeId);
      }
    }
    finally {
      DatabaseUtil.close(stmt);
    }
    return ancestry;
  }

  /**
   * @param conn
   * @param id
   * @return The object that this refers to, null if not found
   * @throws SQLException
   */
  public static final EpoBranchNode getById(Connection conn, long id) throws SQLException {
    PreparedStatement stmt = conn.prepareStatement(UNIQUE_SQL);
    stmt.setLong(1, id);
    Vector v = getByQuery(conn, stmt, EpoBranchNode.class, 1, 1);
    if (v.size() < 1) return null;
    else if (v.size() > 1) {
      throw new SQLException(Resource.getString("db_morethan_one"));
    }
    return (EpoBranchNode)v.firstElement();
  }

  /**
   * @param conn
   * @return An array of all nodes that are sites
   */
  public static final EpoBranchNode[] getSiteList(Connection conn) throws SQLException {
    // Starting from an empty array means no rows still yields an empty array, not null.
    EpoBranchNode[] sites = new EpoBranchNode[0];
    Vector v = getByQuery(conn,
                          "select * from " + TABLE_NAME + " where " +
                          PROP_NAMES[COL_TYPE] + "=" + 6,
                          EpoBranchNode.class);
    if (v != null) sites = (EpoBranchNode[])v.toArray(sites);
    return sites;
  }

  private static final String makeFindParentSql(int parentType, String parentSql) {
    return "select * from " + TABLE_NAME +
           " where " + PROP_NAMES[EpoBranchNode.COL_TYPE] + "=" + parentType +
           " AND " + PROP_NAMES[EpoBranchNode.COL_PARENT_ID] + "=(" + parentSql + ")";
  }

  /**
   * Find a branch node of type "root"
   * which is used as the parent of the entire "Directory"
   * @param conn
   * @throws SQLException
   * @return the (singular) root node
   */
  public static final EpoBranchNode getDirectoryRoot(Connection conn) throws SQLException {
    EpoBranchNode rootNode = null;
    // Matches a type-4 node whose parent is the type-7 node from ROOT_NODE_QUERY.
    Vector v = getByQuery(conn, makeFindParentSql(4, ROOT_NODE_QUERY), EpoBranchNode.class);
    if (v.size() == 0) {
      return null;
    } else if (v.size() > 1) {
      throw new SQLException(Resource.getString("db_morethan_one"));
    } else {
      rootNode = (EpoBranchNode)v.firstElement();
    }
    return rootNode;
  }

  /**
   * Find the root node associated with this user.  For global admins, this is
   * the single root node above the directory.  For site-specific admins,
   * this is the site node.
   */
  public static final EpoBranchNode getNodeForUser(Connection conn, EpoUser user) throws SQLException {
    EpoBranchNode result = null;
    // Site accounts are rooted at their own node, looked up by id, and get null if it is missing.
    if (!user.isSiteAccount()) {
      result = getDirectoryRoot(conn);
    }
    else {
      result = EpoBranchNode.getById(conn, user.getRootNodeId());
    }
    return result;
  }

  /**
   * @param conn
   * @throws SQLException
   * @return Lost and Found node for the entire directory
   */
  public static final EpoBranchNode getGlobalLostAndFound(Connection conn) throws SQLException {
    // No directory root means no lost-and-found node, so null is returned.
    EpoBranchNode rootNode = getDirectoryRoot(conn);
    EpoBranchNode lostAndFoundNode = null;

    if (rootNode != null) {
      // Only a type-5 node directly under the directory root matches.
      Vector v = getByQuery(conn, "select * from " + TABLE_NAME + " where " +
                            PROP_NAMES[COL_TYPE] + "=" + 5 +
                            " AND " + PROP_NAMES[COL_PARENT_ID] + "=" + rootNode.getAutoId(),
                            EpoBranchNode.class);
      if (v.size() == 0) {
        return null;
      } else if (v.size() > 1) {
        throw new SQLException(Resource.getString("db_morethan_one"));
      } else {
        lostAndFoundNode = (EpoBranchNode)v.firstElement();
      }
    }

    return lostAndFoundNode;
  }

  /**
   * A Long argument compares by id. Any other object falls back to DatabaseObject equality.
   */
  public boolean equals(Object o) {
    if (o instanceof Long) {
      return ((Long)o).longValue() == m_id;
    }
    return super.equals(o);
  }

  /**
   * setAutoId and setId write the same field.
   */
  public void setAutoId(long id) {
    m_id = id;
  }

  /**
   * @param id Unique ID of this node
   */
  public void setId(long id) {
    m_id = id;
  }

  /**
   * @return Unique ID of this node
   */
  public long getId() {
    return m_id;
  }

  /**
   * @return Unique ID of this node
   */
  public long getAutoId() {
    return m_id;
  }

  /**
   * @param name Name of this node (User-visible)
   */
  public void setNodeName(String name) {
    m_nodeName = name;
  }

  /**
   * @return Name of this node (User-visible)
   */
  public String getNodeName() {
    String name = m_nodeName;
    // Type-4 nodes always display as "{Directory}", whatever name is stored.
    if (m_type == 4) name = "{Directory}";
    return name;
  }

  /**
   * @param type Type of node
   */
  public void setType(int type) {
    m_type = type;
  }

  /**
   * @return Type of node
   */
  public int getType() {
    return m_type;
  }

  /**
   * @param parentId ID of parent node
   */
  public void setParentId(long parentId) {
    m_parentId = parentId;
  }

  /**
   * @return ID of parent node
   */
  public long getParentId() {
    return m_parentId;
  }

}
