package com.torvelia.Mead.ui;

import com.torvelia.Mead.RuleEngine.MessageAdaptorInterface;
import com.torvelia.Mead.RuleEngine.Rules.NotificationTarget.NotificationTargetBase;
import com.torvelia.Mead.RuleEngine.Rules.UserNotificationRule;
import com.torvelia.Mead.RuleEngine.Service.RuleEngineSingleton;
import com.torvelia.Mead.db.AlertUserRule;
import com.torvelia.Mead.db.TokenList;
import com.torvelia.Mead.server.Server;
import com.torvelia.Mead.util.Resource;
import com.torvelia.mcafee.common.db.DatabaseUtil;
import com.torvelia.mcafee.common.ui.util.SessionUtil;

import java.io.BufferedWriter;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * This class is responsible for invoking the test action on the notification target.  It pieces together the collected rule for 
 * testing an then calls into the notification target directly with a flag to process the event sync and send back the results
 * as progress to the screen. 
 */

public class TestNotTargetAction extends ActionTesterBase
{
    private static final Logger m_log = Logger.getLogger(TestNotTargetAction.class);
    public static final String BEAN_ID = "userRuleBean";
    
    //
    // variables to handle the system.
    //
    int m_index = -1;
    AlertUserRule m_rule = null;
    NotificationTargetBase m_target = null;
    
    //
    // Logs the error and sets up the action taken page with the localized title and message.
    //
    public String setError(HttpServletRequest request, String title, String error) {
    	
    	m_log.error(Resource.getString(title) + "\n" + Resource.getString(error));
    	title = Resource.getString(title, m_lang);
    	error = Resource.getString(error, m_lang);

        SessionUtil.setActionTakenPageAttr( request, title, error, "createrule.do");
        return("actiontaken.jsp");
    }

    public String validate(HttpServletRequest request) throws Exception
	{
    	
    	m_rule = UserRuleBean.getFromInternalSessionMap(request.getParameter("SESSIONID"));
    	
    	if ( m_rule == null )
    		return setError(request, "testnottargetaction_validationfailed", "testnottargetaction_nouserrule");
    	
    	Vector targets
    		= m_rule.getNotificationTargets();

    	if ( targets.size() == 0 )
    		return setError(request, "testnottargetaction_validationfailed", "testnottargetation_notargets");

    	if ( m_index == -1 )
    		return setError(request, "testnottargetaction_validationfailed", "testnottargetaction_indexnotset");
    	
    	m_target = (NotificationTargetBase)targets.get(m_index);
    	
        //
        // Set the target to be synchronous so we can track progress on the screen.
        //
        m_target.setIsSynchronous(true);

    	return(null);
	}

    public String execute(HttpServletRequest request, HttpServletResponse response)
        throws Exception
    {
        m_log.debug("Calculating properties on the rule.");
        
        //
        // Calculate the properties on the rule as they might be new.
        //
        Connection db = null;
        Connection epoDb = null;
        
        try
        {
            db = Server.getDb().getConnection();
            epoDb = Server.getEpoDb().getConnection();
        
            m_rule.calculateProperties(db, epoDb, Server.getNotificationTargetFactory());
        }
        finally
        {
            DatabaseUtil.close(db);
            DatabaseUtil.close(epoDb);
        }
        
        m_log.debug("Testing notification target: "+m_target);
        
        //
        // Setup a fake message adapter with no data in it.
        //
        m_log.debug("Setting up an empty event message and associating with the rule.");
        MessageAdaptorInterface m = RuleEngineSingleton.getSingleton().getMessageAdaptor();
        m.setMessage("",System.currentTimeMillis());                
        
        m_log.debug("Invoking test.");
        
        //
        // Setup the listeners and eval the rule.
        //
        setupProgressListeners(m_target, response);
        try
        {
            m_target.evaluate(m, generateFakeContext());
        }
        finally
        {
            removeProgressListeners(m_target);
        }
        
        //
        // Put the bottom of the web page.
        //
  	    addPopupBottom(new BufferedWriter(response.getWriter()));
  	    
        //
        // Forward to the bottom of the popup page.
        //
        return("popup_bottom.jsp");
    }

    private Hashtable generateFakeContext() {
        m_log.debug("Generating fake context."); 
        //
        // Create the fake context for use in the call.
        //
        Hashtable context = new Hashtable();
        
        String [] tokens = TokenList.getTokenList(m_rule);
        for ( int i = 0; i < tokens.length; i ++ )
        {
            Object prop = null;
            
            try {
                prop = m_rule.getProperty(tokens[i]);
            }
            catch ( Exception e ) {
                m_log.debug("Couldn't find property in the rule for: "+tokens[i]+" setting to default");
                prop = new String("test-"+tokens[i]+"-test");
            }
            
            m_log.debug("Adding: "+tokens[i]+" - Value: "+prop);
            
            context.put(tokens[i], prop);
        }
        
        //
        // Put the rule into the context.
        //
        m_log.debug("Adding the rule to the context.");
        context.put(UserNotificationRule.RULE_OBJECT_TAG,m_rule);
        
        //
        // Generate a fake time for the event.
        //
        context.put("FirstEventTime", new Timestamp(System.currentTimeMillis()));
        m_log.debug("Adding event 9999 as a HashMap to the test context.");
        HashMap eventIds = new HashMap();
        eventIds.put("9999",null);
        context.put("EventIDs",eventIds);
        
        return(context);
    }
    
    public void setNotificationIndex(int index) {
        m_index = index;
    }
    
    public int getNotificationIndex() {
        return(m_index);
    }
}
