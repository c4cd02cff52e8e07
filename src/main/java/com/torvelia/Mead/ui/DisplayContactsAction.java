package com.torvelia.Mead.ui;

import com.torvelia.Mead.server.Server;
import com.torvelia.mcafee.common.db.DatabaseUtil;
import com.torvelia.mcafee.common.db.destination.Contact;
import com.torvelia.mcafee.common.db.destination.DestinationTable;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Overridden to return the contents of the contact table, the correct return page
 * and to perform various operations that have to be done for contacts that are not
 * applicable to other destination types.
 */
public class DisplayContactsAction extends DisplayDestinationsActionBase
{
  /**
   * Set the return page
   */
  public DisplayContactsAction()
  {
    // This is the page execute forwards to for the contact list.
    m_returnPage = "contacts.jsp";
  }
  
  /**
   * Get the label to use for the third column
   *
   * @param localeKey the locale to get information for
   * @return the internationalized text for the third column
   */
  public String getThirdColumnLabel( String localeKey )
  {
    return new Contact().getThirdColumnLabel( localeKey );
  }
  
  /**
   * Counts the number of actions that use a contact.
   *
   * @param id the ID of the contact
   * @return the number of uses of the contact
   * @throws SQLException if a database error occurs
   */
  public int countActionsWithUse( long id ) throws SQLException
  {
    int count = 0;
    
    Connection conn = null;
    try
    {
      conn = Server.getDb().getConnection();
      // Each call opens its own connection, which is closed in finally even if counting fails.
      count = Contact.countContactUses( conn,id );
    }
    finally
    {
      DatabaseUtil.close( conn );
    }
    return count;
  }

  /**
   * Returns the contacts as an array.
   *
   * @return The table data as an array of DestinationTable objects (Contacts)
   * @throws SQLException is a database error occurs
   */
  public DestinationTable[] getTableData() throws SQLException
  {
    DestinationTable[] contactData = null;
    
    Connection conn = null;

    try
    {
      conn = Server.getDb().getConnection();
      // If getAll throws, the connection is still closed before the exception propagates.
      contactData = Contact.getAll( conn );
    }
    finally
    {
      DatabaseUtil.close( conn );
    }
    return contactData;
  }
}
