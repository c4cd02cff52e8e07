package com.torvelia.Mead.db;

import com.torvelia.Mead.ui.util.PageState;
import com.torvelia.Mead.ui.util.PropDisplayFactory;
import com.torvelia.mcafee.common.condition.SexpException;
import com.torvelia.mcafee.common.db.DatabaseUtil;
import com.torvelia.mcafee.common.db.epo.EpoUser;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.apache.log4j.Logger;

/**
 * class: QueryUtil
 *
 * Description: class to hold settings db queries
 */
public class QueryUtil {
   private static final Logger  m_log = Logger.getLogger(QueryUtil.class);

   /**
    *
    * @param con a <code>Connection</code> value
    * @exception SQLException if an error occurs
    */
   public static final void clearAllTables(Connection con) throws SQLException  {
      DatabaseUtil.clearTable(con, "RuleToAFMapping");
      DatabaseUtil.clearTable(con, "RuleToCatMapping");
      DatabaseUtil.clearTable(con, "NotificationTargetSettings");
      DatabaseUtil.clearTable(con, "NotificationTarget");
      DatabaseUtil.clearTable(con, "AlertUserRule");
      DatabaseUtil.clearTable(con, "NotificationLog");
   }

   public static final int ORDER_MIN        = 1;

   public static final int ORDER_ASCENDING  = 1;
   public static final int ORDER_DESCENDING = 2;

   public static final int ORDER_MAX        = 2;

   /**
    * Creates a query with aggregation information for the AlertUserRule table.
    *
    * @param alertUserRuleId a number specifying the id for the rule we will query by.  If zero,
    *        site filtering is applied instead.
    * @param user  the account user who is requesting this page, used for site filtering.
    * @param config the configuration data for this server, used to check site filtering rules.
    *
    * @return a <code>String</code> The SQL query to get alert user rule data.
    */
   public static final String makeAlertUserRuleQuery(int  alertUserRuleId,
         EpoUser    user,
         AlertingConfig config) {

      String baseQuery =
         "select a.AlertUserRuleId, " +
         "max(a.[RuleName]) as RuleName, " +
         "a.Enabled as Enabled, " +
         "max(a.BranchNodeId) as BranchNodeId, " +
         " max(a.BranchNodePath) as BranchNodePath, " +
         "max(a.SiteId) as SiteId, " +
         "max(a.CreateDate) as CreateDate, " +
         "max(a.ModifyDate) as ModifyDate, " +
         "max(a.[Description]) as [Description], " +
         "max(a.Priority) as Priority, " +
         "a.AnyAlertFamily as AnyAlertFamily, " +
         "a.AnyCategory as AnyCategory, " +
         "max(a.ThreatText) as ThreatText, " +
         "max(a.ThreatExp) as ThreatExp, " +
         "a.Aggregate as Aggregate, " +
         "max(a.AggregationTime) as AggregationTime, " +
         "a.AggByComputer as AggByComputer, " +
         "max(a.NumAggComputers) as NumAggComputers, " +
         "a.AggByEvents as AggByEvents, " +
         "max(a.NumAggEvents) as NumAggEvents, " +
         "a.Throttle as Throttle, " +
         "max(a.ThrottleTime) as ThrottleTime,\t" +
         "a.WorkstationOS as WorkstationOS, " +
         "a.ServerOS as SeverOS, " +
         "a.UnknownOS as UnknownOS, " +
         "min(af.[Name]) as AlertFamilyName, " +
         "min(ec.[Name]) as EventCategoryName, " +
         "max(nt.RuleClassName) as NotificationType " +
         "from AlertUserRule as a " +
         "left join RuleToAFMapping as afm on a.AlertUserRuleId=afm.AlertUserRuleId " +
         "left join RuleToCatMapping as cm on a.AlertUserRuleId=cm.AlertUserRuleId " +
         "left join AlertFamily as af on af.AlertFamilyId=afm.AlertFamilyId " +
         "left join EventCategory as ec on ec.EventCategoryId=cm.EventCategoryId " +
         "left join NotificationTarget as nt on nt.AlertUserRuleId=a.AlertUserRuleId ";


      baseQuery = ( alertUserRuleId!=0 ?
                     baseQuery + " where " + AlertUserRule.PROPERTY_NAMES[6] + "=" + alertUserRuleId :
                     addSiteWhereClause(baseQuery, "a.", "SiteId", "SiteId", user, config) ) +
                     " group by a.AlertUserRuleId, a.Enabled, a.AnyAlertFamily, a.AnyCategory, a.Aggregate, a.AggByComputer, a.AggByEvents, a.Throttle, a.WorkstationOS, a.ServerOS, a.UnknownOS ";

      m_log.debug("Returing SQL: " + baseQuery);

      return baseQuery;
   }

   private static final String addSiteWhereClause(String query, String tablePrefix,
         String columnName, String globalColumn,
         EpoUser user, AlertingConfig config) {

      if (user == null || config == null) {
         return query;
      }

      StringBuffer  retVal = new StringBuffer(query);

      if (user.isSiteAccount()) {
         m_log.debug("User account is a site account, checking config restrictions.");
         if (!config.getAllowSiteToViewGlobal()) {
            m_log.debug("Site admins view is restricted.");
            if (query.indexOf("where") != -1) {
               retVal.append(" AND ");
            } else {
               retVal.append(" where ");
            }
            if (tablePrefix != null) {
               retVal.append(tablePrefix);
            }
            retVal.append(columnName).append("=").append(user.getRootNodeId());
         } else {
            m_log.debug("Site admins view is not restricted... getting site rules and global rules.");
            if (query.indexOf("where") != -1) {
               retVal.append(" AND (");
            } else {
               retVal.append(" where (" );
            }
            if (tablePrefix != null) {
               retVal.append(tablePrefix);
            }
            retVal.append(columnName).append("=").append(user.getRootNodeId());
            retVal.append(" OR ").append(globalColumn).append("=").append("2 )");

         }
      } else {
         m_log.debug("User account is not a site account, skipping restriction.");
      }

      return retVal.toString();
   }


   /**
    * Creates an SQL query based on a PageState object and if done from ePO, then an EpoUser object
    * for site restrictions.
    *
    * @param state a <code>PageState</code> object.
    * @param user an <code>EpoUser</code> for q request done from ePO, null otherwise.
    * @param config a <code>AlertingConfig</code> for the config for this server.  Used to check
    *        site restrictions.
    * @param num a count the number of fields to fetch.
    *
    * @return a <code>String</code> SQL formated query that could be used to query the server
    *         for notification log records.
    */
   public static final String makeNotificationLogQuery(PageState state,
                                                       EpoUser  user,
                                                       AlertingConfig config, int    num) {

      StringBuffer buf = new StringBuffer();
      buf.append("select ");
      if (num != 32) {
         for (int i=1; i<=num; i++) {
            buf.append(NotificationLog.PROPERTY_NAMES[i]);
            if (i < 17) {
               buf.append(",");
            }
         }
      } else {
         buf.append(" * ");
      }
      buf.append(" from ").append("NotificationLog").append(" ");

      buf.append(makeNoteLogWhereClause(state, user, config)).append(" ");


      try {
         buf.append(PropDisplayFactory.createPropDisplay(NotificationLog.class, null, null).getOrderByClause(state));
      } catch(Exception e) {
         m_log.debug("Failed to create propdisplay to find the sort order...", e);
      }


      m_log.debug("Returing SQL: " + buf);

      return buf.toString();
   }

   /**
    * For building the where clause in the query in the NoteLog page.
    * @param state  PageState is used for retrieving filter conditions.
    * @param user  the user who is logged in on Epo
    * @param config the configuration data for this server, used to check site filtering rules.
    * @return where clause specified by filters and user.
    */
   public static final String makeNoteLogWhereClause(PageState    state,
                                                     EpoUser      user,
                                                     AlertingConfig config) {
      String whereClause = "";

      int siteId = state.getSiteFilter();

      Timestamp now = new Timestamp(System.currentTimeMillis() - state.getTimeFilter());

      if (state.getSiteFilter() == PageState.CUSTOM_FILTER) {
         String customFilter = state.getSearchSexpStr();
         m_log.debug("customFilter=" + customFilter);

         String customFilterSQL = " where ";
         try {
            customFilterSQL += SexpQueryUtil.makeWhereSnippet(customFilter);
            m_log.debug("customFilterSQL=" + customFilterSQL);
         } catch(SexpException e) {
            m_log.error("Error creating notification log custom filter", e);
            customFilterSQL = " where 1=1 ";
         }

         whereClause += customFilterSQL;
         whereClause = addSiteWhereClause(whereClause, null, "SiteId", "SiteId", user, config);
         m_log.debug("Where clause after site restrictions: " + whereClause);

      } else if (siteId != 0) {
         whereClause =  "where " + NotificationLog.PROPERTY_NAMES[10] + "=" +
                       siteId;
      } else {
         whereClause = addSiteWhereClause(whereClause, null, "SiteId", "SiteId", user, config);
      }


      if (state.getTimeFilter() > 0) {
         String beginning;
         if (whereClause.indexOf("where") != -1) {
            beginning = whereClause + " AND ";
         } else {
            beginning = whereClause + " where ";
         }
         whereClause = beginning +
             "(TimeNotificationSent is null or TimeNotificationSent > '" + now + "')";
      }

      m_log.debug("NotificationLog where clause=" + whereClause);

      return whereClause;
   }


   /**
    *  For doing filtering of branchnodes for site admins only.
    *  @param user the user who is logged in on epo.
    *  @param config the configuration data for this server, used to check site filtering rules.
    *  @return the query used for doing filtering
    */
   public static final String makeBranchNodeFilterQuery(EpoUser user, AlertingConfig config) {
      String query = addSiteWhereClause("select * from BranchNode where (type=6 OR type=4) ",
                                        null,
                                        "AutoId",
                                        "AutoId", user,
                                        config);
      m_log.debug("Filter query is: " + query);

      return query;
   }

   /**
    * Get an SQL query to get all contact data for alerting.
    *
    * @return a <code>String</code> SQL query.
    */
   public static final String makeAllContactsQuery() {
      return "select * from " + "Contact" + " ";
   }

   /**
    * Get an SQL query to get all snmp server data for alerting.
    *
    * @return a <code>String</code> SQL query.
    */
   public static final String makeAllSnmpServersQuery() {
      return "select * from " + "SnmpServer" + " ";
   }

   /**
    * Get an SQL query to get all external tool data for alerting.
    *
    * @param type the application association to filter the tools by.
    *
    * @return a <code>String</code> SQL query.
    */
   public static final String makeAllExtToolsQuery(int type) {
      return "select * from " + "Tools"  + " where " + "AppAssociation" + "=" + type;
   }
}
