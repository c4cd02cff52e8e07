/*
 * Opens one notification target of the rule being edited so it can be edited as an SNMP trap,
 * using the same steps as EditExtToolAction. The id comes from setNotificationTargetId and must
 * not be -1. execute finds the target in the session's UserRuleBean, stores it under snmpTarget,
 * and forwards to createsnmptrap.jsp.
 */
package com.torvelia.Mead.ui;

import com.torvelia.Mead.RuleEngine.Rules.NotificationTarget.NotificationTargetBase;
import com.torvelia.Mead.util.Resource;
import com.torvelia.mcafee.common.ui.ActionBeanBase;
import com.torvelia.mcafee.common.ui.util.SessionUtil;

import java.security.InvalidParameterException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class EditSnmpTrapAction extends ActionBeanBase
{
    /**
     * Stays -1 unless the setter is called, and validate then throws.
     */
    private long m_notificationTargetId = -1;
    private static final Logger m_log = Logger.getLogger( EditRuleAction.class );

    /**
     * -1, the unset id, is refused. The id is turned into text because the check takes a string.
     */
    public String validate( HttpServletRequest request ) throws Exception
    {
        if ( !SessionUtil.isLongNE( Long.toString( m_notificationTargetId ), -1L ) ) {
            // This is java.security.InvalidParameterException, an unchecked exception, so it
            // passes out through the throws Exception clause.
            throw new InvalidParameterException( Resource.getString( "editsnmptrapaction_missing_rule_id", m_lang ) );
        }
        return null;
    }
    
    public String execute( HttpServletRequest request, HttpServletResponse response ) throws Exception
    {
        // Reads the rule bean that EditRuleAction.execute stored under userRuleBean.
        UserRuleBean rule = (UserRuleBean) SessionUtil.getSessionAttribute( request, "userRuleBean" );
        
        NotificationTargetBase ent = rule.getNotificationById( m_notificationTargetId );
        // No target with this id exists in the rule, so the user is sent to actiontaken.jsp with
        // validaterule.do as the way back.
        if ( ent == null ) {
            m_log.debug( "Could not find notification id:" + m_notificationTargetId + " in current rule." );
            SessionUtil.setActionTakenPageAttr(request, Resource.getString("common_db_error", m_lang ),
                                               Resource.getString( "editruleaction_rule_not_found",
                                                               m_lang ), "validaterule.do" );
            return "actiontaken.jsp";
        }
        
        // Kept under snmpTarget, separate from the exttoolTarget key used for external tools.
        SessionUtil.setSessionAttribute( request, "snmpTarget", ent ); 
        return "createsnmptrap.jsp";
    }
    
    public long getNotificationTargetId()
    {
        return m_notificationTargetId;
    }
    
    public void setNotificationTargetId( long id )
    {
        m_notificationTargetId = id;
    }
}
