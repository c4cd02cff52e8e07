package com.torvelia.Mead.ui;

import com.torvelia.Mead.db.destination.SnmpServer;
import com.torvelia.Mead.ui.util.SessionUtil;

import java.sql.Connection;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

/**
 * Action to delete an SNMP server target from the database and return to the list of SNMP targets.
 */
public class DeleteSnmpServerAction extends DeleteDestinationActionBase
{
  /**
   * Create a new action to delete and SNMP server target.
   */
  public DeleteSnmpServerAction()
  {
    // This is the page to return to once the server is deleted.
    m_returnPage = "displaysnmpservers.do";
  }

  /**
   * Delete the SNMP server with the ID specified from the database.
   *
   * @param conn the database connection to use
   * @param id the ID of the SNMP server to lookup
   * @throws SQLException if a database error occurs
   */
  protected void deleteFromDatabase( Connection conn, long id ) throws SQLException
  {
    SnmpServer.deleteFromDatbase( conn, id );
  }

  /**
   * Validate the request and return to actiontaken.jsp if the user cannot edit the SNMP server
   * list.
   *
   * @param request the page request
   * @throws Exception if a database error occurs or the ID is missing from the request
   * @return actiontaken.jsp if the user cannot edit, null otherwise
   */
  public String validate( HttpServletRequest request ) throws Exception
  {
    // The base result is discarded, so only an exception from the base validation stops the action
    // here.
    super.validate( request );
    if ( !SessionUtil.canEdit( request, "displaysnmpservers.do" ))  
    {
      // Users who cannot edit the SNMP server list get the action-taken page instead of a
      // deletion.
      return "actiontaken.jsp";
    }
    return null;
  }
}
