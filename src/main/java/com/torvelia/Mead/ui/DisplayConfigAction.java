package com.torvelia.Mead.ui;

import com.torvelia.Mead.db.AlertingConfig;
import com.torvelia.Mead.server.Server;
import com.torvelia.mcafee.common.db.DatabaseUtil;
import com.torvelia.mcafee.common.ui.ActionBeanBase;
import com.torvelia.mcafee.common.ui.MissingParameterException;
import com.torvelia.mcafee.common.ui.util.SessionUtil;

import java.sql.Connection;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * The class responsible for formatting the response to the user
 * when they display the configuration page.
 */
public class DisplayConfigAction extends ActionBeanBase
{
  // Initialize my logger
  private static final Logger m_log = Logger.getLogger( DisplayConfigAction.class );

  /**
   * Always forward. There is nothing to do here!
   *
   * @param request the page request
   * @return null
   */
  public String validate( HttpServletRequest request ) throws Exception
  {
    return null;
  }

  /**
   * Display the config page.
   *
   * @param request the page request
   * @param response the response to write to
   * @return the page to forward to when this method is complete.
   */
  public String execute( HttpServletRequest request, HttpServletResponse response )
    throws Exception
  {
    m_log.debug( "Exeucing DisplayConfigAction..." );

    // See if the configBean is already there.
    AlertingConfig config = null;
    try
    {
      // A config already in the session takes precedence, so the database is read only when the
      // session has none.
      config = (AlertingConfig) SessionUtil.getSessionAttribute( request, "configBean" );
      m_log.debug( "Config was found in the session." );
    }
    catch( MissingParameterException e )
    {
      // If the config data is not in the session, then it must be obtained from the
      // database and saved in the session.
      m_log.debug( "Failed to find the config in the session, loading from the DB, and saving." );
      // Absence is signalled by MissingParameterException, not by null. Caching the loaded config
      // means later requests skip the database.
      config = loadConfigFromDb();
      SessionUtil.setSessionAttribute( request, "configBean", config );
    }
    return "config.jsp";
  }

  /**
   * Load the alerting configuration from the database.
   *
   * @return AlertingConfig the loaded configuration
   * @throws SQLException if a database error occurs
   */
  private final AlertingConfig loadConfigFromDb() throws SQLException
  {
    AlertingConfig config;
    Connection conn = null;
    try
    {
      conn = Server.getDb().getConnection();
      config = AlertingConfig.loadConfig( conn, m_lang );
    }
    finally
    {
      // The connection is closed even if loadConfig throws. That exception then propagates and
      // nothing is stored in the session.
      DatabaseUtil.close( conn );
    }
    return config;
  }
}
