/*
 * Adapts EditDestinationActionBase to SNMP servers. It supplies the lookup by id, sets the return
 * page to createsnmpserver.jsp, and adds an edit-permission check after the base validation.
 */
package com.torvelia.Mead.ui;

import com.torvelia.Mead.db.destination.SnmpServer;
import com.torvelia.Mead.ui.util.SessionUtil;
import com.torvelia.mcafee.common.db.destination.DestinationTable;

import java.sql.Connection;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

public class EditSnmpServerAction
    extends EditDestinationActionBase
{
    public EditSnmpServerAction()
    {
        super();
        
        // Set after super() so this page replaces any default the base constructor sets.
        m_returnPage = "createsnmpserver.jsp";
    }
    
    protected DestinationTable getById( Connection conn, int snmpId ) throws SQLException
    {
        return SnmpServer.getById( conn, snmpId );
    }
    
    public String validate( HttpServletRequest request ) throws Exception
    {
        // The base result is ignored, so only an exception from it stops this method.
        super.validate( request );
        
        //is the user allowed to edit?
        if( !SessionUtil.canEdit( request, "displaysnmpservers.do" ) ) {
            return "actiontaken.jsp";
        }
        return null;
    }

}
