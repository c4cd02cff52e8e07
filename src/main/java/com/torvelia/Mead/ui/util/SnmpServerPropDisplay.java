package com.torvelia.Mead.ui.util;

import java.sql.Connection;

/**
 * SNMP servers: every property shows, nothing extra is calculated, and no order clause is supplied.
 */
public class SnmpServerPropDisplay extends PropDisplay {
    public SnmpServerPropDisplay(String lang) {
        super(lang);
    }

    public void calculateProperties(Connection c, Connection indicesCon) throws Exception {
    }

    public boolean isPropertyDisplayable(int propID) {
        return true;
    }

    public int getDefaultSortCol() {
        return 2;
    }

    public String getOrderByClause(PageState state) {
        return "";
    }

    public String getTableName() {
        return "SnmpServer";
    }

    public String getIdColumnName() {
        return "Id";
    }

    public String getSelectColumns() {
        return "*";
    }

    private static Class snmpServerClass;

    public Class getDBClass() {
        return (snmpServerClass == null) ? snmpServerClass = classForName("com.torvelia.Mead.db.destination.SnmpServer") : snmpServerClass;
    }

    /**
     * Used to throw NoClassDefFoundError instead of ClassNotFoundException
     */
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
