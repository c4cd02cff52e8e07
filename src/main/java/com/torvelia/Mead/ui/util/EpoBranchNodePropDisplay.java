package com.torvelia.Mead.ui.util;

import com.torvelia.Mead.db.epo.EpoBranchNode;
import com.torvelia.Mead.util.Resource;
import com.torvelia.mcafee.common.util.IPFormatException;
import com.torvelia.mcafee.common.util.StringUtil;

import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Branch nodes of the directory tree; only the node name is localized.
 */
public class EpoBranchNodePropDisplay extends PropDisplay {
    /**
     * This methods will localize any instances of   "Directory" in the 
     * input string.  All other non-keyword portions of the string will be 
     * kept as they are.
     * Example:
     *         input string:                 Directory\myDirectory
     *         return value for US user:     Directory\myDirectory
     *         return value for some other locale:                    LocalizedDirectory\myDirectory
     * @param dirString the input string
     * @param lang the language to check for
     * @return the modified string
     */
    final static public String localizeDirectory(String dirString,
                                                 final String lang) {
        // Only the key "Directory" is mapped. Any other key the substitution passes in is replaced
        // by an empty string.
        return StringUtil.substitute(dirString,
                new StringUtil.Map() {
                    public String get(String key) {
                        if (key.equals("Directory")) {
                            return Resource.getString("AlertUserRulepropdisplay_directory", lang);
                        } else {
                            return "";
                        }
                    }
                });
    }

    /**
     * @see com.torvelia.Mead.ui.util.PropDisplay#getTruncatedProperty(int)
     */
    public String getTruncatedProperty(int propID)
            throws NoSuchMethodException, IPFormatException,
            IllegalAccessException, InvocationTargetException {
        // Node names are shown in full even in truncated views.
        return getFullProperty(propID);
    }

    /**
     * @see com.torvelia.Mead.ui.util.PropDisplay#getFullProperty(int)
     */
    public String getFullProperty(int propID)
            throws NoSuchMethodException, IPFormatException,
            IllegalAccessException, InvocationTargetException {
        String val = null;
        // Returns null, not a "not available" text, when m_dbo is not an EpoBranchNode.
        if ((m_dbo != null) && (m_dbo instanceof EpoBranchNode)) {
            EpoBranchNode epoBranchNode = (EpoBranchNode) m_dbo;
            switch (propID) {
                case EpoBranchNode.COL_NODE_NAME:
                    val = localizeDirectory(epoBranchNode.getNodeName(), m_lang);
                    break;
                default:
                    val = super.getFullProperty(propID, true);
                    break;
            }
        }
        return val;
    }

    public EpoBranchNodePropDisplay(String lang) {
        super(lang);
    }

    /**
     * @see com.torvelia.Mead.ui.util.PropDisplay#calculateProperties(java.sql.Connection, java.sql.Connection)
     */
    public void calculateProperties(Connection c, Connection indicesCon) throws SQLException {

    }

    /**
     * @see com.torvelia.Mead.ui.util.PropDisplay#isPropertyDisplayable(int)
     */
    public boolean isPropertyDisplayable(int propID) {
        // Only ids 0 to 7 are shown.
        if (propID < 8) return true;
        else return false;
    }

    /**
     * Return the node name column as the default sort column
     * @see com.torvelia.Mead.ui.util.PropDisplay#getDefaultSortCol()
     */
    public int getDefaultSortCol() {
        return EpoBranchNode.COL_NODE_NAME;
    }

    /**
     * @see com.torvelia.Mead.ui.util.PropDisplay#getOrderByClause(com.torvelia.Mead.ui.util.PageState)
     */
    public String getOrderByClause(PageState state) {
        // Always sorts by node name and ignores the page's sort column and direction.
        return "order by NodeName";
    }

    /**
     * @see com.torvelia.Mead.ui.util.PropDisplay#getTableName()
     */
    public String getTableName() {
        return "BranchNode";
    }

    /**
     * @see com.torvelia.Mead.ui.util.PropDisplay#getIdColumnName()
     */
    public String getIdColumnName() {
        // Taken from the property-name table, so the id column stays the same as entry 1 of that
        // table.
        return EpoBranchNode.PROP_NAMES[EpoBranchNode.COL_ID];
    }

    /**
     * @see com.torvelia.Mead.ui.util.PropDisplay#getSelectColumns()
     */
    public String getSelectColumns() {
        return "*";
    }

    public Class getDBClass() {
        return EpoBranchNode.class;
    }
}
