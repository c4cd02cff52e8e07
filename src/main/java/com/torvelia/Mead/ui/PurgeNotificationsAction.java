package com.torvelia.Mead.ui;

import com.torvelia.Mead.db.NotificationLog;
import com.torvelia.Mead.server.Server;
import com.torvelia.Mead.util.Resource;
import com.torvelia.mcafee.common.db.DatabaseUtil;
import com.torvelia.mcafee.common.db.epo.EpoUser;
import com.torvelia.mcafee.common.servlet.util.UserUtil;
import com.torvelia.mcafee.common.ui.ActionBeanBase;
import com.torvelia.mcafee.common.ui.util.SessionUtil;
import com.torvelia.mcafee.common.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * The Delete Notifications Action deletes all notifications that are older than
 * a specific date
 */
public class PurgeNotificationsAction extends ActionBeanBase
{
    /**
     * Log4j logger
     */
    private static final Logger m_log = Logger.getLogger(PurgeNotificationsAction.class);

    /**
     * The user that initiated the purge
     */
    private EpoUser m_user = null;

    /**
     * How many millis in the past to delete. 
     * Only notifications that are older than the current time minus the specified milliseconds will
     * be purged
     */
    private Long m_purgePeriod = null;
    

    /**
     * Default ctor
     */
    public PurgeNotificationsAction()
    {
    }

    /**
     * Validate the input parameters in the http request
     * 
     * @param p_request
     *            http request
     */
    public String validate(HttpServletRequest p_request) throws Exception
    {
        if( m_purgePeriod == null )
        {
            SessionUtil.setActionTakenPageAttr( p_request, 
                                                Resource.getString( "purgenotifications_no_time", m_lang ), 
                                                Resource.getString( "purgenotifications_unable_to_continue", m_lang ), 
                                                "displaynotificationlist.do" );
            return "actiontaken.jsp";
        }
        m_user = UserUtil.getEpoUser( p_request );
        return null;
    }

    /**
     * Executes the action to delete notifications that are older than the
     * purge period
     * 
     * @param p_request
     *            http request
     * @param p_response
     *            http response
     * @return page to redirect to
     */
    public String execute( HttpServletRequest p_request, HttpServletResponse p_response ) throws Exception
    {
        String returnPage = "displaynotificationlist.do";
        Timestamp purgeDate = new Timestamp( System.currentTimeMillis() - m_purgePeriod.longValue() );
        m_log.debug( "Purge date: " + purgeDate.getTime() );
        m_log.info( Resource.formatString( "purgenotifications_purging", new Object[] 
        {
            StringUtil.formatDateTime( purgeDate ), m_user.getUserName() } ) );

        Connection conn = null;
        PreparedStatement statement = null;

        try
        {
            conn = Server.getDb().getConnection();

            // delete using prepared statement

            // SQL statements to delete notifications
            StringBuffer deleteSQL = new StringBuffer();
            deleteSQL.append( "delete from " ).append( "NotificationLog" ).append( " where " );

            // add where clause column name
            deleteSQL.append( NotificationLog.PROPERTY_NAMES[ 6 ] ).append( " < ?" );
            m_log.debug( "Deleting using SQL: " + deleteSQL.toString() );

            statement = conn.prepareStatement( deleteSQL.toString() );
            statement.setTimestamp( 1, purgeDate );

            // execute statement
            int recordsAffected = statement.executeUpdate();

            m_log.debug( recordsAffected + " rows were affected" );

            conn.commit();
        }
        catch( SQLException e )
        {
            m_log.error( Resource.getString( "purgenotifications_failed" ), e );

            SessionUtil.setActionTakenPageAttr( p_request, 
                                                Resource.getString( "purgenotifications_failed", m_lang ), 
                                                e.getMessage(), 
                                                returnPage );
            returnPage = "actiontaken.jsp";            
        }
        finally
        {
            DatabaseUtil.close( statement );
            DatabaseUtil.close( conn );
        }

        return returnPage;
    }

    public Long getPurgePeriod()
    {
        return m_purgePeriod;
    }

    public void setPurgePeriod( Long p_purgePeriod )
    {
        m_purgePeriod = p_purgePeriod;
    }
}
