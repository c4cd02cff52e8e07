package com.torvelia.Mead.ui;

import com.torvelia.Mead.db.AlertUserRule;
import com.torvelia.Mead.server.Server;
import com.torvelia.Mead.util.Resource;
import com.torvelia.mcafee.common.db.DatabaseObject;
import com.torvelia.mcafee.common.db.DatabaseUtil;
import com.torvelia.mcafee.common.ui.util.SessionUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * An action to delete a rule from the database then return to the rule list.
 */
public class DeleteRuleAction extends TableActionBase
{
  // Initialize my logger
  private static final Logger m_log = Logger.getLogger( DeleteRuleAction.class );

  /**
   * Gets the base string from which this delete key originates, which in this case is "rule_"
   *
   * @return the base delete checkbox string
   */
  public String getBaseCheckboxString()
  {
    // This is the prefix of the checkbox names that select which rules to delete.
    return "rule_";
  }

  /**
   * Get the AlertUserRule for the rule specified.
   *
   * @param id the rule obtained from a checked request paramter
   * @return the AlertUserRule the id specified
   * @throws Exception if a database error occurs
   */
  public DatabaseObject getDbo( long id ) throws Exception
  {
    // execute casts every entry of m_dbos to AlertUserRule, so this must return that type.
    return ModifyRuleAction.getUserRule( id );
  }

  /**
   * Delete the rule, reset the rules in the server and return to the rule list
   *
   * @param request the page request
   * @param response the page response
   * @return the page to forward to
   * @throws Exception if an error occurs and the page is not to be forwarded or redirected
   */
  public String execute( HttpServletRequest request, HttpServletResponse response )
    throws Exception
  {
    m_log.debug( "Deleting selected rules." );
    // If nothing was selected, no rule is deleted, but the session bean is still removed and the
    // rules are still reloaded.
    Iterator dboIteration = m_dbos.iterator();
    Connection conn = null;
    try
    {
      conn = Server.getDb().getConnection();

      // For each of the dbos that we know about delete them.
      while( dboIteration.hasNext())
      {
        AlertUserRule userRuleToDelete = (AlertUserRule) dboIteration.next();
        m_log.debug( "Deleting rule: " + userRuleToDelete.getId());
        AlertUserRule.deleteUserRule( conn, userRuleToDelete );
        // Each deletion is committed on its own, so rules deleted before a later failure stay
        // deleted.
        conn.commit();
      }
      // Remove the rule bean
      SessionUtil.removeSessionAttribute( request, "userRuleBean" );
    }
    catch( SQLException e )
    {
      // On a database error the rules are not reloaded and the rule bean stays in the session. The
      // user is shown the action-taken page, which links back to the rule list.
      m_log.error( Resource.getString( "common_db_error" ), e );
      SessionUtil.setActionTakenPageAttr( request, Resource.getString( 
                                                                             "common_db_error", 
                                                                             m_lang ), e.getMessage(), 
                                          "displayrulelist.do" ); 
      return "actiontaken.jsp";
    }
    finally
    {
      // This runs on success and on the early return from the catch block.
      DatabaseUtil.close( conn );
    }

    // Reset the rules in the server.
    Server.reloadRules();

    // Return to displayRuleList
    return "displayrulelist.do";
  }
}
