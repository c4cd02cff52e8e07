package com.torvelia.Mead.ui;

import com.torvelia.Mead.db.destination.SnmpServer;
import com.torvelia.Mead.server.Server;
import com.torvelia.mcafee.common.db.DatabaseUtil;
import com.torvelia.mcafee.common.db.destination.DestinationTable;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * Class that implements the display from SnmpServers action.
 */
public class DisplaySnmpServersAction extends DisplayDestinationsActionBase
{
    private static final Logger m_log = Logger.getLogger(DisplaySnmpServersAction.class.getName());
    /**
     * The page list is rendered by snmpservers.jsp.
     */
    public DisplaySnmpServersAction()
    {
        m_returnPage = "snmpservers.jsp";
    }

    /**
     * Returns the (already localized) column 3 header.
     */
    public String getThirdColumnLabel(String langCode)
    {
        // A blank SnmpServer is built only to obtain the localized label.
        SnmpServer server = new SnmpServer();
        return server.getThirdColumnLabel(langCode);
    }

    /**
     * Returns the number of notification targets of the subclassed type which
     * use this destination.
     *
     * @param id The PK of the destination
     * @return A count of the number of uses of the destination.
     */
    public int countActionsWithUse(long id) throws SQLException
    {
        int result = 0;
        Connection con = null;
        try
        {
            con = Server.getDb().getConnection();
            // A notification target matches if it is an snmp target, and uses the server.
            String tableList = "NotificationTarget as n left join NotificationTargetSettings as s on n.NotificationTargetId=s.NotificationTargetId";
            // The server id is stored as text in the settings Value column, so the long id is
            // compared as a quoted string.
            String where = "where n.RuleClassName='snmp' and s.Name='SNMPServer' and s.Value='" + id + "'";
            result = DatabaseUtil.countRows(con, tableList, where);
        }
        catch (SQLException e)
        {
            // On failure the error is logged and passed on, so the server is not treated as unused.
            m_log.debug("Failed to count SNMP server uses.", e);
            throw e;
        }
        finally
        {
            DatabaseUtil.close(con);
        }
        return result;
    }

    /**
     * Returns all the rows in the snmp server table.
     */
    public DestinationTable[] getTableData() throws SQLException
    {
        Connection con = null;
        try
        {
            // The finally block closes the connection once getAll has returned its array.
            con = Server.getDb().getConnection();
            return SnmpServer.getAll(con);
        }
        finally
        {
            DatabaseUtil.close(con);
        }
    }

}
