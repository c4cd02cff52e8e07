package com.torvelia.Mead.ui;

import com.torvelia.Mead.RuleEngine.Rules.NotificationTarget.NotificationTargetFactoryException;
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

abstract public class ModifyRuleAction extends TableActionBase
{
    private static final Logger m_log = Logger.getLogger( ModifyRuleAction.class );
    /**
     * Prefix shared by all rule checkbox names on the list page, for example "rule_" followed by
     * the rule id.
     */
    public static final String BCS     = "rule_";
    
    /**
     * The derived class should implement this method so that it knows how to
     * enable or disable a rule
     * 
     * @param ruleData the rule to change
     * @return true if the change was successful, false otherwise
     */
    public abstract boolean doChange( AlertUserRule ruleData ) throws Exception;

    /**
     * Return "rule_" so that all of the rule checkboxes have the same base name
     * which will be used to figure out which checkboxes were checked on the list
     * page.
     */
    public String getBaseCheckboxString(){
        return ModifyRuleAction.BCS;
    }
    
    /**
     * Opens a connection of its own and closes it before returning, so the rule is used outside
     * any open connection.
     */
    public static DatabaseObject getUserRule( long id )
        throws SQLException, NotificationTargetFactoryException,
               ClassNotFoundException
    {
        Connection conn = null;
        
        try {
            conn = Server.getDb().getConnection();
            
            return AlertUserRule.getUserRuleById( conn, id, AlertUserRule.class, Server.getNotificationTargetFactory() );
        } finally {
            DatabaseUtil.close( conn );
        }
    }
    /**
     * Return an actual rule from the id passed in.
     * 
     * @param id the id of this rule
     * @return the rule with this id
     */
    public DatabaseObject getDbo( long id )
        throws SQLException, NotificationTargetFactoryException,
               ClassNotFoundException
    {
        return ModifyRuleAction.getUserRule( id );
    }
    
    /**
     * Applies the change to all of the selected rules, saves them and
     * reloads the rules in the server.
     */
    public String execute( HttpServletRequest request, HttpServletResponse response )
        throws Exception
    {
        // m_dbos holds the selected rules; each is changed, updated and committed in turn.
        Iterator itr = m_dbos.iterator();
        AlertUserRule ruleData;
        Connection conn = null;
        
        try {
            conn = Server.getDb().getConnection();
            
            while( itr.hasNext() ) {
                ruleData = (AlertUserRule) itr.next();
                
                // The loop stops at the first rule that refuses the change; rules handled before
                // it are already committed.
                if( !doChange( ruleData ) ) {
                    m_log.error( Resource.getString( "modifyruleaction_failedtomodify" ) );
                    SessionUtil.setActionTakenPageAttr( request, "", Resource.getString( "modifyruleaction_failedtomodify",
                                                                                          m_lang ), "displayrulelist.do" );
                    Server.reloadRules();
                    return "actiontaken.jsp";
                }
                // Committing after every update keeps each rule's change even if a later rule
                // fails.
                ruleData.update( conn );
                //commit each rule as it is updated
                conn.commit();
            }
        } catch( SQLException e ) {
            // A database error also ends the loop; the rules committed before it are reloaded.
            m_log.error( Resource.getString( "common_db_error" ), e );
            SessionUtil.setActionTakenPageAttr(request, Resource.getString("common_db_error", m_lang ),
                                               e.getMessage(), "displayrulelist.do" );
            Server.reloadRules();
            return "actiontaken.jsp";
        } finally {
            // Exceptions other than SQLException pass through after the connection is closed.
            DatabaseUtil.close( conn );
        }
        //reload so that the rules in memory reflect the change
        Server.reloadRules();
        
        return "displayrulelist.do";
    }
}
