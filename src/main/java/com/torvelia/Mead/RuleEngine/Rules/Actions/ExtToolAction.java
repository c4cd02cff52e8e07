package com.torvelia.Mead.RuleEngine.Rules.Actions;

import com.torvelia.Mead.RuleEngine.MessageAdaptorInterface;
import com.torvelia.Mead.RuleEngine.Rules.MessageAdaptorMap;
import com.torvelia.Mead.RuleEngine.Rules.NotificationTarget.NotificationTargetBase;
import com.torvelia.Mead.db.ActionStatusTypes;
import com.torvelia.Mead.db.NotificationLog;
import com.torvelia.Mead.util.Resource;
import com.torvelia.mcafee.common.action.ActionStatusListener;
import com.torvelia.mcafee.common.action.eta.Runner;
import com.torvelia.mcafee.common.db.DatabaseObject;
import com.torvelia.mcafee.common.db.Tool;
import com.torvelia.mcafee.common.util.StringUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * A class representing the execution of an external program
 */
public class ExtToolAction extends NotificationTargetBase implements ActionStatusListener {
    private static final Logger m_log;
    private Tool m_tool   = null;
	/** Limits how long a subprocess can run **/ 
	private static int m_ttl;
    private int m_finalStatus = -1;
    private String m_output = "";
    public static final String TYPE = "exttool";
    
    /**
     * Sets the number of milliseconds that the external tool will process for
     * @param ttl the number of milliseconds
     */
	public static void setTTL(int ttl)
	{
		m_ttl = ttl;
	}
	
	public static int getTTL()
	{
		return m_ttl;
	}
	
    
    public static final String TOOL_TAG            = "toolSel",
            					TTL_TAG             = "toolTTL",
                                LANG_TAG = "VariableLanguage";
    public static final String[] SETTING_NAMES = new String[] {TOOL_TAG, TTL_TAG };
    
    /**
     * The constructor
     */
    public ExtToolAction() {
        super(TYPE);
    }
    /**
     * A method to get the type information of this action
     * @return a String
     */
    public String getType() {
    	return TYPE;
    }
    /**
     * A method to get the number of supported settings
     * @return an int
     */
    public int getNumSettings() {
        return SETTING_NAMES.length;
    }
    /**
     * A method to get the settings names
     * @return a String []
     */
    public String [] getSettingNames() {
        return SETTING_NAMES;
    }
    /**
     * A method to get a specific settings name
     * @param nIndex - the index of the name to return
     * @return a String
     */
    public String getSettingName(int nIndex) {
        return SETTING_NAMES[nIndex];
    }
    /**
     * Validate our settings
     */
    public void validate() {
        m_validateError = null;
        if ( getToolSel() == null ) {
            m_validateError = "exttoolaction_missing_tool";
        }
    }

    /**
     * Calculate any properties that are needed for the display/processing.
     * @param conn
     * @throws java.sql.SQLException
     */
    public void calculateProperties(Connection conn) throws SQLException {
    	m_tool = Tool.getByID(conn, Integer.parseInt(getToolSel()));
    }
    /**
     * The callback to set the results into this object
     * @param nStatus the exit status of the external tool
     * @param stdout the stdout of the external tool
     * @param stderr the stderr of the external tool
     * @param obj any object that is recognized by the action
     */
    public void setResults(
            final int nStatus,
            final String stdout,
            final String stderr,
            DatabaseObject obj) {
    	m_finalStatus = nStatus;
    	m_output = stdout;
        NotificationLog log = (NotificationLog)obj;
        
        if(log.getId() != -1)
        	updateStatus(log, nStatus, new StringBuffer(stdout));
    }
    /**
     * Enforces the time to live of a running tool: once the time is up
     * it interrupts the runner and waits for it to finish.
     */
    private class Controller implements Runnable {
    	private int m_ttl;
    	private Runner m_subThread = null;
        public void setSubThread(Runner subthread)
        {
        	m_subThread = subthread;
        }
        
        public Runner getSubThread()
        {
        	return m_subThread;
        }
        
    	public Controller(int ttl)
    	{
    		m_ttl = ttl;
    		
    	}
    	public void run()
    	{
    		try{
    			Thread.sleep(m_ttl);
    			if ( m_subThread != null) { 
    				m_subThread.interrupt();
    				m_subThread.join(60000);
    			}
    			
    		}
    		catch(InterruptedException x)
    		{
    			// in the normal execution this is ok
    		}		
    	}
    }
    /**
     * Invoke this particular action. Run the external application with
     * the proper substitued parameters.
     */
    public int invoke(
            final MessageAdaptorInterface msgAdapter,
            final Hashtable hshData,
            NotificationLog nLog, StringBuffer sbMessage)
    {
        // first we must substitute the paramters here
        MessageAdaptorMap map = new MessageAdaptorMap(msgAdapter, hshData);
        String myTool = "";
        
        if ( m_tool != null)
        	myTool = m_tool.toString();
        m_log.debug(myTool);

        // this will do all of the substitution
        myTool = StringUtil.substitute(myTool, map);
        
        m_log.debug(myTool); // now the parameters are there.
       	nLog.setNotificationDetails(myTool);
        // save the details, in case of anything major happens
       	
       	 
       		// must get through substitution first for this to work out...
        
           	int myTTL = Integer.parseInt((String)getSetting(TTL_TAG));
           	sendFormattedStep(getListenersForThread(), 1 /* numstepsise */, 3 /* seplevel */,
        			0 /* cacheid */, "exttoolaction_settingttl",
        			new Object[] { new Float(myTTL / 1000f) /* seconds */}, true);
            endStep(1 /* stepnum */, 0 /* status */, "common_success");
            
            Controller controller = new Controller(myTTL);
            sendFormattedStep(getListenersForThread(), 2 /* numstepsise */, 3 /* seplevel */,
        			0 /* cacheid */, "exttoolaction_executing",
        			new Object[] { myTool }, true);
            Thread mainThread;
            if (this.getIsSynchronous()) {
                mainThread = Thread.currentThread();
            } else {
                mainThread = new Thread(controller);
            }
            Runner runner = new Runner(myTool, mainThread, nLog);
            runner.addActionStatusListener(this);
            controller.setSubThread(runner);
            runner.start();
            
        if (this.getIsSynchronous())
            controller.run();
        else {
		    mainThread.start();
		    /* the runner records the result in the log when the tool ends */
		    return ActionStatusTypes.ACTION_IN_PROGRESS;
        }
		/* in synchronous mode, wait for the process to complete or time out */
	

	/* now create the results step */

            if (m_finalStatus > 0) {
                sendFormattedStep(getListenersForThread(), 2 /* numstepsise */,
                        2 /* seplevel */, m_finalStatus, "common_failed",
                        new Object[] { m_output }, false);
            } else {
                endStep(2 /* stepnum */, m_finalStatus, "common_success");
                startStep(3 /* stepnum */, 3 /* seplevel */, "notificationlogpropdisplay_ActionOutput" /* desc */);

                /* add the actionoutput step */
                sendFormattedStep(getListenersForThread(), 2 /* numsteps */,
                        3 /* seplevel */, m_finalStatus,
                        "exttoolaction_complete", new Object[] { m_output },
                        false);

            }
            return m_finalStatus;

        
    }

    /**
     * Get the tool that is selected for this action.
     * @return string of tool id.
     */
    public String getToolSel() {
    	return (String) getSetting(TOOL_TAG);
    }
    /**
     * Set the tool id that is selected for this action
     * @param id the id of tool that we want to run
     */
    public void setToolSel(final String id) {
        setSetting(TOOL_TAG, id);
    }



    /**
     * Get the Variable Language selected for this action.
     * @return string of variable language to use.
     */
    public String getVariableLanguage() {
        return (String) getSetting(LANG_TAG);
    }
    /**
     * Set the variable language selected for this action.
     * @param lang the string of variable language to use.
     */
    public void setVariableLanguage(String lang) {
        setSetting(LANG_TAG, lang);
    }

    /**
     * Gets the type for display to users.
     * @param sLocale language for display
     * @return string of localized type
     */
    public String getTypeForDisplay(String sLocale) {
        return Resource.getString("exttoolaction_type",sLocale);
    }
    /**
     * Get tool's string
     * @return string value of the tool
     */
    public String getUnLocalizedDetail() {
    	return m_tool!=null?m_tool.toString():"";
    }
    
    static {
    	m_log = Logger.getLogger(ExtToolAction.class);
    }
}
