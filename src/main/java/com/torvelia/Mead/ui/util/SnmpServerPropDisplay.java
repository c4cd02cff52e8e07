package com.torvelia.Mead.ui.util;

import com.torvelia.Mead.db.destination.SnmpServer;

/**
 * SNMP servers: shown as contacts are, from their own table.
 */
public class SnmpServerPropDisplay extends ContactPropDisplay {
    public SnmpServerPropDisplay(String lang) {
        super(lang);
    }

    public String getTableName() {
        return SnmpServer.TABLE_NAME;
    }

    public Class getDBClass() {
        return SnmpServer.class;
    }
}
