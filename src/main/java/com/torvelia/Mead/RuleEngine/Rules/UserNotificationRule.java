/*
 * Turns stored user alert notification rules into rule-engine rules. The two static loaders fetch
 * rows through inherited database lookups, cast them to this class and attach each rule's
 * notification targets as true-rule listeners. evaluate checks a message against the enabled flag,
 * branch node ancestry, categories, alert families, leaf type and threat expression. On a match it
 * copies the stored aggregation and throttle settings onto the RuleLogic instance before passing
 * the message to aggregateTrueEvent; otherwise it runs the false rules. Most other methods
 * delegate to the RuleLogic created in the constructor, and the setter overrides keep stored
 * fields and RuleLogic settings in step.
 */
package com.torvelia.Mead.RuleEngine.Rules;

import com.torvelia.Mead.RuleEngine.MessageAdaptorInterface;
import com.torvelia.Mead.RuleEngine.RuleInterface;
import com.torvelia.Mead.RuleEngine.RuleListenerInterface;
import com.torvelia.Mead.RuleEngine.Rules.NotificationTarget.NotificationTargetBase;
import com.torvelia.Mead.RuleEngine.Rules.NotificationTarget.NotificationTargetFactoryException;
import com.torvelia.Mead.db.AlertUserRule;
import com.torvelia.Mead.server.Server;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Mead Rule Engine rule built from a user defined alert notification rule.
 */
public class UserNotificationRule extends AlertUserRule implements RuleLogicInterface {
	/**
	 * Holds the getEnabled() value seen on the previous onTime call, so that a change from enabled
	 * to disabled resets RuleLogic once. It starts true, so a rule that is already disabled at the
	 * first tick is also reset.
	 */
	boolean lastEnabledState = true;

	private static final Logger m_log = Logger.getLogger( UserNotificationRule.class );
	/**
	 * Class.toString() yields "class " followed by the fully qualified class name.
	 */
	static public final String RULE_OBJECT_TAG = UserNotificationRule.class.toString();
	/**
	 * Replaced in the constructor with a RuleLogic bound to this rule; every delegating method
	 * below depends on it being set.
	 */
	RuleLogic ruleLogic = null;

	public static final UserNotificationRule[] getAllEnabledUserNotificationRules(Connection con, Connection connCalc) throws SQLException, ClassNotFoundException, NotificationTargetFactoryException {

		// Passing an empty typed array lets toArray allocate a UserNotificationRule[] of the right
		// size, and if the lookup returns null the method returns this empty array instead of
		// null.
		UserNotificationRule rules[] = new UserNotificationRule[] {};
		Vector tmpRules;
		Vector vecTargets;
		Iterator iter;
		
		// Passing this class makes the inherited loader build UserNotificationRule instances,
		// which the array cast below relies on.
		tmpRules = getAllEnabledUserRulesAndCalc(con, connCalc, UserNotificationRule.class, Server.getNotificationTargetFactory());
		
		if( tmpRules != null ) {
			rules = (UserNotificationRule[])tmpRules.toArray(rules);
		}
		
		for( int i = 0; i < rules.length; i++ ) {
		
			//-----------------------------------------------------------------
			// Add the notification targets as true rules for this rule.
			//-----------------------------------------------------------------
			if((vecTargets = rules[i].getNotificationTargets()) != null) {
				for(iter = vecTargets.iterator(); iter.hasNext();) {
					rules[i].addTrueRule((NotificationTargetBase)iter.next());
				}
			}
		}
		
		return rules;
		
	}
	
	/**
	 * Same steps as getAllEnabledUserNotificationRules but loads disabled rules too; evaluate
	 * still rejects them through its getEnabled check.
	 */
	public static final UserNotificationRule[] getAllUserNotificationRules(Connection con, Connection connCalc) throws SQLException, ClassNotFoundException, NotificationTargetFactoryException {
		UserNotificationRule rules[] = new UserNotificationRule[] {};
		Vector tmpRules;
		Vector vecTargets;
		Iterator iter;
		
		tmpRules = getAllUserRulesAndCalc(con, connCalc, UserNotificationRule.class, Server.getNotificationTargetFactory());
		
		if( tmpRules != null ) {
			rules = (UserNotificationRule[])tmpRules.toArray(rules);
		}
		
		for( int i = 0; i < rules.length; i++ ) {
		
			//-----------------------------------------------------------------
			// Add the notification targets as true rules for this rule.
			//-----------------------------------------------------------------
			if((vecTargets = rules[i].getNotificationTargets()) != null) {
				for(iter = vecTargets.iterator(); iter.hasNext();) {
					rules[i].addTrueRule((NotificationTargetBase)iter.next());
				}
			}
		}
		
		return rules;
		
	}

	/**
	 * Evaluate the threat names of the message against the
	 * threat expression and text of this rule.
	 * @return true if the rule evaluates to true
	 */
	private boolean evaluateThreat(MessageAdaptorInterface mai, Hashtable context ) {
		// Both the rule text and the message's threat names are lowercased, so every comparison is
		// case-insensitive. For example, "startswith" with text "Worm" and threat names "worm.abc"
		// gives true.
		String threatExp;
		String threatText;
		String msgThreatNames;

		threatExp = getThreatExp();
		threatText = getThreatText();

		if( threatText != null ) {
			threatText = threatText.toLowerCase();
		}
		
		msgThreatNames = (String)mai.getValue("ReceivedThreatNames");
		if( msgThreatNames != null ) {
			msgThreatNames = msgThreatNames.toLowerCase();
		}

		// Any missing piece counts as a match, so absent threat data never blocks a rule that
		// passes the other checks.
		if( threatText == null ) {
			m_log.debug("Threat text is <NULL> and should never be");
			return true;
		}

		if( threatExp == null ) {
			m_log.debug("Threat expression is <NULL> and should never be");
			return true;
		}

		if( msgThreatNames == null ) {
			m_log.debug("Threat value is missing for this event:\n" + mai);
			return true;
		}

		if( threatExp.equals("any") ) {
			return true;
		}
		
		if( threatExp.equals("contains") ) {
			return (msgThreatNames.indexOf(threatText) >= 0);
		}
		
		if( threatExp.equals("doesnotcontain") ) {
			return (msgThreatNames.indexOf(threatText) < 0);
		}
		
		if( threatExp.equals("startswith") ) {
			return (msgThreatNames.startsWith(threatText));
		}
		
		if( threatExp.equals("endswith") ) {
			return (msgThreatNames.endsWith(threatText));
		}
		
		if( threatExp.equals("is") ) {
			return (msgThreatNames.equals(threatText));
		}
		
		if( threatExp.equals("isnot") ) {
			return !(msgThreatNames.equals(threatText));
		}
		
		// An unrecognised operator also returns true, leaving the threat filter open.
		m_log.debug("Invalid threat operator " + threatExp);

		return true;
	}
	
	/**
	 * Returns true if the message matches the criteria of this rule
	 */
	public boolean evaluate(MessageAdaptorInterface mai, Hashtable context ) {
		boolean retVal = false;
		
		String leafType = (String)mai.getValue("LeafType");
		
		// Mapping a missing leaf type to "Unknown Type" lets the getUnknownOS() option match
		// messages that carry no LeafType.
		if ( leafType == null ) leafType = "Unknown Type";
		
		if( m_log.isDebugEnabled() ) {
			m_log.debug("Evaluating rule: " + this.toString());
			m_log.debug("Is this rule in the ancestor list of the message: " + mai.getAncestorList().contains(new Long(this.getBranchNodeId())));
		}
		
		// The branch node id is boxed as a Long because the ancestor list's contains compares with
		// equals, and a branch node id of -1 never matches. Category and family each pass on their
		// "any" flag or a non-empty intersection. Because && binds tighter than ||, the three OS
		// alternatives each pair a flag with one leaf type. evaluateThreat comes last, so it runs
		// only when everything before it holds.
		if((getEnabled() == true )
			&& (getBranchNodeId() != -1)
			&& (mai.getAncestorList().contains(new Long(getBranchNodeId())))
			&& ((getAnyCategory() == true) || ((mai.intersect(getEventCategoryNames()).isEmpty()) == false))
			&& ((getAnyAlertFamily() == true) || ((mai.intersect(getAlertFamilyNames()).isEmpty()) == false))
			&& ((getWorkstationOS() && leafType.equals("WorkStation"))
			|| (getServerOS() && leafType.equals("Server"))
			|| (getUnknownOS()) && leafType.equals("Unknown Type"))
			&& evaluateThreat(mai, context)) {

			if( m_log.isDebugEnabled() ) {
				m_log.debug("Rule " + getRuleName() + " evalutes to TRUE, firing.");
			}

			m_log.debug("calling setEveryEvent()");
			// Settings are pushed from the stored fields on each match, so a rule loaded without
			// going through the setter overrides still aggregates correctly. An aggregate value of
			// true turns every-event mode off.
			ruleLogic.setEveryEvent( !getAggregate() );
			
			m_log.debug("calling setTimePeriod()");
			Long val = getAggregationTime();
			// Nulls fall back to defaults: aggregation and throttle time 0, event and computer
			// counts 1.
			if (null == val) val = new Long(0);
			ruleLogic.setTimePeriod(val);
			
			m_log.debug("calling setAggreateByEvents()");
			ruleLogic.setAggregateByEvents( getAggByEvents() );
			
			m_log.debug("calling setEventsExceed()");
		    Integer numAggEvents = getNumAggEvents();
			if (numAggEvents == null)
				numAggEvents = new Integer(1);
			ruleLogic.setEventsExceed( numAggEvents.longValue() );

			m_log.debug("calling setAggregateByComputers()");
			ruleLogic.setAggregateByComputers( getAggByComputer() );
			
			m_log.debug("calling setComputersExceed()");
			Integer numAggComputers = getNumAggComputers();
			if (numAggComputers == null)
				numAggComputers = new Integer(1);
			ruleLogic.setComputersExceed(numAggComputers.longValue());
			
			m_log.debug("calling getThrottle()");
			ruleLogic.setThrottle(getThrottle());
			
			m_log.debug("calling setThrottleTimePeriod()");
			val = getThrottleTime();
			if( val == null ) {
				val = new Long(0);
			}
			ruleLogic.setThrottleTimePeriod(val);
			
			m_log.debug("calling aggregateTrueEvent()");
			// RuleLogic decides from the settings above whether and when the true rules are
			// notified; evaluate returns true whether or not they fire.
			ruleLogic.aggregateTrueEvent( mai, context );
			
			m_log.debug("Return from Aggregation");
			
			retVal = true;
		} else {
			if( m_log.isDebugEnabled() ) {
				m_log.debug("Rule " + getRuleName() + " evalutes to FALSE, doing FALSE rules.");
			}

			// The return value of doFalseRules is ignored, and evaluate returns false.
			ruleLogic.doFalseRules( mai, context );
		}
			
		return retVal;
	}

    public UserNotificationRule() {
    	// Each instance owns its own RuleLogic, so aggregation state is not shared between rules.
    	ruleLogic = new RuleLogic(this);
    }
    
    public void start() {
    	ruleLogic.start();
    }
    
    public void stop() {
    	ruleLogic.stop();
    }
    
    public boolean isStarted() {
    	return ruleLogic.isStarted();
    }
    
    public void addTrueRule(RuleListenerInterface rli) {
    	ruleLogic.addTrueRule(rli);
    }
    public void removeTrueRule(RuleListenerInterface rli) {
    	ruleLogic.removeTrueRule(rli);
    }
    public List getTrueRules() {
    	return ruleLogic.getTrueRules();
    }
    public void addFalseRule(RuleListenerInterface rli) {
    	ruleLogic.addFalseRule(rli);
    }
    public void removeFalseRule(RuleListenerInterface rli) {
    	ruleLogic.removeFalseRule(rli);
    }
    public List getFalseRules() {
    	return ruleLogic.getFalseRules();
    }
    
    public int size() {
    	return ruleLogic.size();
    }
    
    public void doUpdate(RuleInterface ri) {
    	ruleLogic.doUpdate(ri);
    }
    
    public String getRuleID() {
    	// Concatenates the class name with the alert user rule id, e.g.
    	// "com.torvelia.Mead.RuleEngine.Rules.UserNotificationRule42" for id 42. hashCode is
    	// derived from this string.
    	return getClass().getName()+ getAlertUserRuleId();
    }
    
    public Object getRuleIDAsObject() {
    	// Uses the inherited getId() value boxed as a Long, not the alert user rule id used by
    	// getRuleID.
    	return new Long(super.getId());
    }
    
    public void updateMessage(RuleInterface ri) {
    	ruleLogic.updateMessage(ri);
    }
    
    public boolean onMessage(MessageAdaptorInterface mai, Hashtable context) {
    	return ruleLogic.onMessage(mai, context);
    }
    
    public void onTime(double time, Hashtable context) {
    	// The reset happens only on the tick where the rule goes from enabled to disabled; later
    	// ticks while it stays disabled skip it. The tick is still forwarded to RuleLogic either
    	// way.
    	if(lastEnabledState && !getEnabled()) {
    		ruleLogic.reset();
    	}
    	lastEnabledState = getEnabled();
    	
    	ruleLogic.onTime(time, context);
    }
    
    public String getRuleText() {
    	return ruleLogic.getRuleText();
    }
    
    public void setRuleText(String ruleText) {
    	ruleLogic.setRuleText(ruleText);
    }
    
    public void updateRule(RuleInterface ri) {
    	// The argument must be a UserNotificationRule, because the cast throws ClassCastException
    	// otherwise. Only its RuleLogic is passed on, not its stored rule fields.
    	ruleLogic.updateRule(((UserNotificationRule)ri).ruleLogic);
    }
    
    public boolean hasAccumulatedData() {
    	return ruleLogic.hasAccumulatedData();
    }
    
    public boolean doFalseRules(MessageAdaptorInterface mai,Hashtable context) {
    	return ruleLogic.doFalseRules(mai, context);
    }
    
    public boolean doTrueRules(MessageAdaptorInterface mai,Hashtable context) {
    	return ruleLogic.doTrueRules(mai, context);
    }
    
    public boolean aggregateTrueEvent(MessageAdaptorInterface mai,Hashtable context) {
    	return ruleLogic.aggregateTrueEvent(mai, context);
    }

	// *********************************************************************
	// Rule string generator overrides.
	// *********************************************************************
	public String toString() {
		StringBuffer buf = new StringBuffer();
		
		buf.append("***********************************************************\n");
		buf.append("Rule " + getRuleName() + " Description: " + getDescription() + "\n");
		buf.append("  Enabled = " + getEnabled() + "\n");
		buf.append("  Node ID = " + getBranchNodeId() + "\n");
		// booleanValue() is called on getAnyCategory() and getAnyAlertFamily(), so both must be
		// non-null here. evaluate calls toString when debug logging is on.
		buf.append("  " + (getAnyCategory().booleanValue() == true ? "ANY category\n" : "  Categories " + getEventCategoryNames() + "\n"));
		buf.append("  " + (getAnyAlertFamily().booleanValue() == true ? "ANY family\n" : "  Families " + getAlertFamilyNames() + "\n"));
		
		return buf.toString();
	}

	// *********************************************************************
	// Rule wrapper overrides
	// *********************************************************************

	//----------------------------------------------------------------------------------------------
	// Setters
	//----------------------------------------------------------------------------------------------
	public void setComputersExceed(long computersExceed) {
		// These setters change only RuleLogic, leaving the stored rule fields as they are.
		ruleLogic.setComputersExceed(computersExceed);
	}

	public void setEventsExceed(long eventsExceed) {
		ruleLogic.setEventsExceed(eventsExceed);
	}

	public void setEveryEvent(boolean everyEvent) {
		ruleLogic.setEveryEvent(everyEvent);
	}

	public void setThrottle(boolean throttle) {
		ruleLogic.setThrottle(throttle);
	}

	public void setThrottleTimePeriod(long throttlePeriod) {
		ruleLogic.setThrottleTimePeriod(throttlePeriod);
	}
	
	public void setTimePeriod(long timePeriod) {
		ruleLogic.setTimePeriod(timePeriod);
	}

	//----------------------------------------------------------------------------------------------
	// Setters overrides
	//----------------------------------------------------------------------------------------------
	public void setAggByComputer(Boolean byComputer) {
		// Each override stores the value in the superclass first, then unboxes it into RuleLogic,
		// so a null argument is stored and then throws NullPointerException.
		super.setAggByComputer(byComputer);
		this.setAggregateByComputers(byComputer.booleanValue());
	}

	public void setAggByEvents(Boolean byEvents) {
		super.setAggByEvents(byEvents);
		this.setAggregateByEvents(byEvents.booleanValue());
	}

	public void setAggregate(Boolean aggregate) {
		super.setAggregate(aggregate);
		// Aggregation and every-event mode are opposites: aggregate true sets every-event false.
		this.setEveryEvent(!aggregate.booleanValue());
	}

	public void setAggregationTime(Long aggregationTime) {
		super.setAggregationTime(aggregationTime);
		this.setTimePeriod(aggregationTime.longValue());
	}
	
	public void setNumAggComputers(Integer numAggComputers) {
		super.setNumAggComputers(numAggComputers);
		// The int is widened to long for setComputersExceed.
		this.setComputersExceed(numAggComputers.intValue());
	}
	
	public void setNumAggEvents(Integer numAggEvents) {
		super.setNumAggEvents(numAggEvents);
		this.setEventsExceed(numAggEvents.longValue());
	}

	//----------------------------------------------------------------------------------------------
	// Overrides
	//----------------------------------------------------------------------------------------------
	public void setAggregateByComputers(boolean byComputers) {
		ruleLogic.setAggregateByComputers(byComputers);
	}
	
	public void setAggregateByEvents(boolean byEvents) {
		ruleLogic.setAggregateByEvents(byEvents);
	}
	
	
	//***********************************************************************
	// HashCode
	//***********************************************************************
	
	public int hashCode() {
		// Two rules with the same class name and alert user rule id produce equal hash codes.
		return getRuleID().hashCode();
	}
}
