package com.torvelia.Mead.ui;

import com.torvelia.Mead.db.AlertFamily;
import com.torvelia.Mead.db.EventCategory;
import com.torvelia.Mead.server.Server;
import com.torvelia.Mead.util.Resource;
import com.torvelia.mcafee.common.db.DatabaseUtil;
import com.torvelia.mcafee.common.servlet.util.UserUtil;
import com.torvelia.mcafee.common.ui.ActionBeanBase;
import com.torvelia.mcafee.common.ui.InvalidParameterException;
import com.torvelia.mcafee.common.ui.util.SessionUtil;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Loads a rule from the database into the session so createrule.jsp can edit it.
 */
public class EditRuleAction extends ActionBeanBase
{
    private int m_ruleId = -1;
    private static final Logger m_log = Logger.getLogger( EditRuleAction.class );
    
    public String validate( HttpServletRequest request ) throws Exception
    {
        String id = request.getParameter( "ruleId" );
        // Non-numeric, zero and negative ids are refused before parseInt, so parseInt here cannot
        // fail.
        if ( !SessionUtil.isIntegerGT( id, 0 ) ) {
            throw new InvalidParameterException( Resource.getString( "editruleaction_missing_rule_id", m_lang ) );
        }
        
        m_ruleId = Integer.parseInt( id );
        return null;
    }
    
    public String execute( HttpServletRequest request, HttpServletResponse response ) throws Exception
    {
        // Two databases are used: the rule store and the ePO database that calculateProperties
        // also needs.
        Connection conn = null, epoConn = null;
        
        try {
            conn = Server.getDb().getConnection();
            epoConn = Server.getEpoDb().getConnection();
            
            UserRuleBean myRule = UserRuleBean.getById( conn, m_ruleId );

            // The rule may have been deleted since the list page was shown.
            if( myRule == null ) {
                m_log.debug( "Could not find rule id:" + m_ruleId + " to edit in database." );
                SessionUtil.setActionTakenPageAttr(request, Resource.getString("common_db_error", m_lang ),
                                                   Resource.getString( "editruleaction_rule_not_found",
                                                                       m_lang ), "displayrulelist.do" );
                return "actiontaken.jsp";
            }

            //this builds all of the Target objects so that I can
            //access their properties.
            myRule.calculateProperties( conn, epoConn, Server.getNotificationTargetFactory() );
            
            // Both helpers change the bean they receive and return it, so the nesting only sets
            // two properties on the same object.
            myRule = createCategorySelectionString(createProductSelectionString( myRule ));
            myRule.setLanguageId( UserUtil.getLanguageForUser( request ) );
          
            // The edit actions for single targets read the rule back from this session key.
            SessionUtil.setSessionAttribute( request, "userRuleBean", myRule );
        } finally {
            // Both connections are closed on every path, including the early return and
            // exceptions.
            DatabaseUtil.close( conn );
            DatabaseUtil.close( epoConn );
        }
        
        return "createrule.jsp";
    }
    
    /**
     * Creates a colon seperated string of alert family names and sets it as
     * the product selection of the rule.
     * 
     * @param theRule the rule to create the string for
     * @return the rule passed in with the product selection bean property set
     */
    private final UserRuleBean createProductSelectionString( UserRuleBean theRule )
    {
        // Names are joined with colons in collection order. For families A, B and C the result is
        // "A:B:C", for one family it is just "A", and for none it is "".
        AlertFamily families[] = (AlertFamily[]) theRule.getAlertFamilies().toArray( new AlertFamily[0] );
    
        StringBuffer selections = new StringBuffer();
        if( families.length > 0 ) {
            selections.append( families[ 0 ].getName() );
        }
    
        for( int i = 1; i < families.length; i++ ) {
            selections.append( ":" ).append( families[ i ].getName() );
        }
    
        theRule.setProductSelection( selections.toString() );
        
        return theRule;
    }

    /**
    * Creates a colon seperated string of event category names and sets it as
    * the category selection of the rule.
    *
    * @param theRule the rule to create the string for
    * @return the rule passed in with the category selection bean property set
    */
   private final UserRuleBean createCategorySelectionString( UserRuleBean theRule )
   {
       // Same joining as for families: categories X and Y give "X:Y", and an empty set gives "".
       EventCategory categories[] = (EventCategory[]) theRule.getEventCategories().toArray( new EventCategory[0] );

       StringBuffer selections = new StringBuffer();
       if( categories.length > 0 ) {
           selections.append( categories[ 0 ].getName() );
       }

       for( int i = 1; i < categories.length; i++ ) {
           selections.append( ":" ).append( categories[ i ].getName() );
       }

       theRule.setCategorySelection( selections.toString() );

       return theRule;
   }
}
