package com.torvelia.Mead.RuleEngine;

import com.torvelia.Mead.RuleEngine.Rules.RuleBase;
import com.torvelia.Mead.util.Resource;

import java.beans.ExceptionListener;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
* Main class for Rule Engine.
*/
public class RuleEngine implements RuleEngineInterface, ExceptionListener
{
	private static final Logger m_log = Logger.getLogger(RuleEngine.class);

	/**
	* ID of this ruleEngine.
	*/
	String engineName;
	/**
	* Flag that is raised when RuleEngine is about to close.
	*/
	boolean shuttingDown = false;
	/**
	* An Hashtable designed for holding data global to other classes in this engine.
	*/
	Hashtable globalContext;
	/**
	* A Timer used to generate time based events.
	*/
	Thread timerThread;

	/**
	 * Pause between ticks. onTime runs before each pause, so if it takes 200 ms the ticks land
	 * about 1.2 s apart.
	 */
	final long SLEEP_MSEC = 1000;

	RuleInterface rules;

	/**
	* Function that initialises RuleEngine to default values.
	* @param name The ID of the new instance of rule engine.
	*/
	private void initEngine(String name)
	{
		engineName = name;
		// first create ruleBase
		rules = new RuleBase();
		globalContext = new Hashtable();
	}

	public RuleEngine()
	{
		initEngine("RuleEngine");
	}

	public RuleEngine(String name)
	{
		initEngine(name);
	}

	/**
	* Create a timer thread. Thread that creates time events.
	*/
	private void doTimer()
	{
		m_log.debug("Starting timer thread");
		// The loop ends when sleep is interrupted. An interrupt that arrives during onTime is
		// kept, and the next sleep throws at once.
		timerThread =
			new Thread()
			{
				public void run()
				{
					try
					{
						setName(engineName + " timer");
						m_log.debug("Timer thread has started");
						while (!shuttingDown)
						{
							double time = System.currentTimeMillis();
							onTime(time, globalContext);
							Thread.sleep(SLEEP_MSEC);
						}
					}
					catch (InterruptedException iex)
					{
						m_log.debug("Timer thread has been stopped");
					}
				}
			};
		timerThread.start();
	}
	public static void main(String[] args)
	{
		RuleEngine engine = new RuleEngine("Default");
		m_log.debug("RuleEngine is loading default rules...");
		engine.loadRules("rules.xml");
		m_log.debug("RuleEngine is starting");
		engine.start();
		m_log.debug("RuleEngine is stopping");
		engine.stop();
	}
	/**
	* Return the size of the rule base, less one.
	*/
	public int size()
	{
		// An empty rule base gives -1.
		return rules.size() - 1;
	}
	/**
	* Load the rule set from a stream.
	*/
	public void loadRules(InputStream iStream)
	{
		// A null result from the loader keeps the current rule set.
		RuleInterface ri = RuleBase.loadRules(iStream, this);
		if (ri != null) rules = ri;
	}
	/**
	* Load the rule set from a file.
	*/
	public void loadRules(String fileName)
	{
		RuleInterface ri = RuleBase.loadRules(fileName, this);
		if (ri != null) rules = ri;
	}
	/**
	* Save the rule set to a stream.
	*/
	public void saveRules(OutputStream oStream)
	{
		RuleBase.saveRules(oStream, rules);
	}
	/**
	* Save the rule set to a file.
	*/
	public void saveRules(String fileName)
	{
		RuleBase.saveRules(fileName, rules);
	}
	/**
	* Add a false rule to the rule base.
	*/
	public void addFalseRule(RuleListenerInterface rli)
	{
		rules.addFalseRule(rli);
	}
	/**
	* Add a true rule to the rule base.
	*/
	public void addTrueRule(RuleListenerInterface rli)
	{
		rules.addTrueRule(rli);
	}
	/**
	* True if the rules in this RuleBase are active, else false.
	*/
	public boolean isStarted()
	{
		return rules.isStarted();
	}
	/**
	* Remove a false rule from the rule base.
	*/
	public void removeFalseRule(RuleListenerInterface rli)
	{
		rules.removeFalseRule(rli);
	}
	/**
	* Remove a true rule from the rule base.
	*/
	public void removeTrueRule(RuleListenerInterface rli)
	{
		rules.removeTrueRule(rli);
	}
	/**
	* Start all the rules in the rule base.
	*/
	public void start()
	{
		// The timer starts before the rules do; onTime drops any tick that arrives before
		// isStarted is true.
		doTimer();
		rules.start();
	}
	/**
	* Stop all the rules in the rule base.
	*/
	public void stop()
	{
		// isStarted is read from the rules, so this check has to come before rules.stop().
		if (isStarted() && timerThread != null) timerThread.interrupt();

		rules.stop(); 
	}
	/**
	* This event occurs when a message has been received by RuleEngine.
	*/
	public boolean onMessage(MessageAdaptorInterface message, Hashtable context)
	{
		m_log.debug("Starting onMessage for RuleEngine.");
		if (isStarted())
		{
			m_log.debug("calling onMessage for the rules themselved.");
			return rules.onMessage(message, context);
		}
		m_log.debug("RuleEngine is not started, returning false.");
		return false;
	}

	public String getRuleID()
	{
		return rules.getRuleID();
	}

	public Object getRuleIDAsObject()
	{
		return rules.getRuleIDAsObject();
	}

	public void updateMessage(RuleInterface r)
	{
		rules.updateMessage(r);
	}

	public void doUpdate(RuleInterface ri)
	{
		m_log.debug("Updating rules in RuleEngine.");
		// Settings are copied by rule ID into the old tree before the base is replaced. Swapping
		// first would make the source and the destination the same tree.
		updateRules(rules, ri);

		setRules(ri);
		m_log.debug("Done updating rule, calling setRules.");
	}

	public String getRuleText()
	{
		return null;
	}

	public void setRuleText(String ruleText)
	{
	}

	public RuleInterface getRules()
	{
		return rules;
	}

	public void setRules(RuleInterface newRules)
	{
		rules = newRules;
	}
	/**
	* This event occurs when Clock has ticked
	*/
	public void onTime(double time, Hashtable context)
	{
		if (isStarted())
		{
			// send time to logic
			rules.onTime(time,context);
		}
	}
	/**
	* Return the list of all the false rules.
	*/
	public List getFalseRules()
	{
		return getRules().getFalseRules();
	}
	/**
	* Return the list of all the true rules.
	*/
	public List getTrueRules()
	{
		return getRules().getTrueRules();
	}

	public void exceptionThrown(Exception e)
	{
		m_log.error(Resource.getString("ruleengine_load_failed"), e);
	}

	/**
	 * Walks the tree depth-first, true children before false children. A repeated ID overwrites
	 * the earlier entry. A child that is not a RuleInterface stops the rest of that node's
	 * children, but entries already added stay. There is no visited check, so the graph must be
	 * acyclic.
	 */
	public static HashMap collectAllRules(java.util.HashMap dict, RuleInterface rule)
	{
		String ruleId = rule.getRuleID();                    
		
		//-- Visit the node --//
		m_log.debug( "collect rule..." + ruleId);
		
		dict.put(ruleId, rule);

		//-- Visit all Children --//
   		try
		{
			for (Iterator i = rule.getTrueRules().iterator(); i.hasNext(); ) 
			{
				collectAllRules(dict, (RuleInterface) i.next());
			}
			
			for (Iterator i = rule.getFalseRules().iterator(); i.hasNext(); ) 
			{
				collectAllRules(dict, (RuleInterface) i.next());
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}		
		

		return dict;
	}
	
	
	public static HashMap collectAllRules(RuleInterface baseRule)
	{
		HashMap dict = new HashMap();
		
		dict = collectAllRules(dict, baseRule);
		
		return dict;
	}

	/**
	 * Only IDs found in both trees are updated. For example, source {A,B} and destination {B,C}
	 * update only B. The order follows the HashMap and is unspecified.
	 */
	static void updateRules(RuleInterface srcRule, RuleInterface dstRule)
	{
		RuleInterface sRule = null;
		RuleInterface dRule = null;	

		m_log.debug("Get Source rules..." + srcRule);

		//-- Get All Source Rules --//
		HashMap srcDict = RuleEngine.collectAllRules(srcRule);
			
		
		m_log.debug("Get Destination rules..." + dstRule);
		HashMap dstDict = RuleEngine.collectAllRules(dstRule);
		

		Iterator iterator = null;

		m_log.debug("Get key iterATOR...");
		try
		{

			iterator = srcDict.keySet().iterator();

			m_log.debug("Got the key iterator ");

			while (iterator.hasNext())
			{
				String curRuleId = (String) iterator.next();
		
				sRule = (RuleInterface) srcDict.get(curRuleId);

				dRule = (RuleInterface) dstDict.get(curRuleId);			
				
				m_log.debug("Process rule " + curRuleId);	
	
				if (sRule != null && dRule != null)
				{
					sRule.updateRule(dRule);
				}
			}
		}
		catch (RuntimeException e)
		{
			e.printStackTrace();
		}
	}

    /**
     * Does nothing for the engine itself.
     */
	public void updateRule(RuleInterface dstRule) 
	{}
}
