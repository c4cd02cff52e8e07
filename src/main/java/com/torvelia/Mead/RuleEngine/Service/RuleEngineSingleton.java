package com.torvelia.Mead.RuleEngine.Service;

import com.torvelia.Mead.RuleEngine.MessageAdaptorInterface;
import com.torvelia.Mead.RuleEngine.Messages.GenericMessageAdaptor;
import com.torvelia.Mead.RuleEngine.RuleEngine;
import com.torvelia.Mead.RuleEngine.RuleInterface;
import com.torvelia.Mead.RuleEngine.Rules.RuleLogic;
import com.torvelia.Mead.db.AlertFamily;
import com.torvelia.Mead.db.EventCategory;
import com.torvelia.Mead.db.epo.EpoBranchNode;
import com.torvelia.Mead.server.ServerInitException;
import com.torvelia.Mead.util.MachineTypeParser;
import com.torvelia.Mead.util.Resource;
import com.torvelia.Utility.Cache.AlertAliasMappingCache;
import com.torvelia.Utility.Cache.EpoHostCache;
import com.torvelia.Utility.Cache.EventCategoryCache;
import com.torvelia.mcafee.common.db.Database;
import com.torvelia.mcafee.common.db.DatabaseUtil;
import com.torvelia.mcafee.common.db.epo.EpoHost;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.log4j.Logger;

public class RuleEngineSingleton
{

  // Static members
  private static Logger     m_log         = Logger.getLogger(RuleEngineSingleton.class);

  // Singleton member
  private static RuleEngineSingleton m_singleton   = null;
  private static boolean             m_isInitialized = false;
  
  //Member variables
  RuleEngine                 m_translationEngine;       // Translation engine
  RuleEngine                 m_ruleEngine;              // Rule engine
  String                     m_myName;                  // Name of this receiver (Used in logging)
  Hashtable                  m_globalData;              // A Hashtable containing anything the rules engine may need
  EventCategoryCache         m_eventCatCache    = null; // The event category cache
  AlertAliasMappingCache     m_alertFamilyCache = null; // The alert alias cache
  EpoHostCache            m_leafNodeCache    = null; // The EPO leaf node cache
  MachineTypeParser          m_machineTypeLookup= null; // The machine type parser
  Database                   m_mainDb   = null; // The main database
  Database                   m_epoDb    = null; // The epo database
  Vector                     m_lostAndFound     = null; // Used to hold the global lost & found
   

  // Static members
  public static final String AGENT_GUID_TAG    = "AgentGuid";
  public static final String TRANSLATION_FILE_TAG = "TranslationFile";
  public static final String TRANSLATION_ENGINE_TAG = "TranslationEngine";
  public static final String RULE_ENGINE_TAG = "RuleEngine";
  public static final String RULE_SERVICE_TAG = "ServiceName";
  public static final String SHOW_RULE_STATUS_TAG = "ShowRuleStatus";
  public static final String DEFAULT_NAME      = "RuleEngineService";
  public static final String MACHINE_TYPE_CONFIG = "MachineTypeConfig.xml";
  public static final String EVENT_ID_TAG = "EventID";
  public static final String PRODUCT_FAMILY_TAG = "ProductFamily";
  public static final String EVENT_CATEGORY_TAG = "EventCategory";
  public static final String LEAF_TYPE_TAG = "LeafType";
  public static final String UNKNOWN_LEAF_TAG = "Unknown Type";
  public static final String WORK_LEAF_TAG = "WorkStation";
  public static final String SERVER_LEAF_TAG = "Server";


  /**
   * protected Constructor of the singleton class.
   * <p>
   */
  protected RuleEngineSingleton()
  {
    // Initialize data
    m_myName = DEFAULT_NAME;
    
    // This table is passed to both engines on every message, so anything stored here is visible to
    // every rule.
    m_globalData = new Hashtable(); 
  }

  /**
   * Stops both rule engines and releases the singleton.
   */
  public void destroy()
  {
    // This is an instance method but it clears the static singleton. The flag is reset even when
    // no singleton exists, so the next init runs in full on a fresh instance from getService.
    if (m_singleton != null)
    {
          if (m_translationEngine != null)
          {
            m_translationEngine.stop();
            m_translationEngine = null;
          }

          if (m_ruleEngine != null)
          {
            m_ruleEngine.stop();
            m_ruleEngine = null;
          }

          m_singleton = null;
          m_log.info(Resource.getString("ruleenginesingleton_stopped"));
    }
    
    m_isInitialized = false;
  }

  /**
   * @return the singleton, created if necessary
   */
  public synchronized static RuleEngineSingleton getService()
  {
    // Create a singleton if one is not already created
    if (m_singleton == null)
    {
      m_log.debug("Rule engine singleton is null, creating a new one.");
      m_singleton = new RuleEngineSingleton();
    }
    
    // Return the singleton
    return m_singleton;
  }

  /**
   * @return Returns the service.
   */
  public final static RuleEngineSingleton getSingleton()
  {
    // Not synchronized and does not create an instance, so this returns null before getService is
    // called or after destroy.
    return m_singleton;
  }

  /**
   * @return a new message adaptor using the alert alias cache
   */
  public MessageAdaptorInterface getMessageAdaptor()
  {
    // A new adaptor is made on each call, bound to the alias cache current at that moment. A
    // reload replaces the cache but not adaptors already made.
    return new GenericMessageAdaptor(m_alertFamilyCache);
  }

  /**
   * Entry point when we receive an order to refresh rules
   * 
   * @throws Exception rethrow the exceptions raised from the called functions
   */
  public void reloadRules() throws Exception
  {
    // Process the user rules which could be in the database
    reloadUserRules();
  }

  /**
   * @throws Exception
   */
  private void reloadUserRules() throws Exception 
  {
    // Stop the rule engines if they've been started
    if (m_translationEngine != null)
    {
      m_translationEngine.stop();
    }

    if (m_ruleEngine != null)
    {
      m_ruleEngine.stop();
    }

    // Reload the user rules
    RuleInterface ri;
    Connection dbConn = null;
    Connection epoConn = null;
    try
    {
      // Create the DB connection and load the rules
      dbConn = m_mainDb.getConnection();
      epoConn = m_epoDb.getConnection();
      m_log.debug("Loading the rules from the database.");
      ri = RuleLogic.loadRules(dbConn, epoConn);

      // Set the rules
      m_log.debug("Done loading the user rules, setting them on the rule engine.");
      m_ruleEngine.doUpdate(ri);

      m_log.debug("User rules have been updated.");
    }
    catch (Exception ex)
    {
      // Log the error message
      m_log.error(Resource.getString("ruleenginesingleton_failed_to_load_user_rules"), ex);

      // On a refresh, start the rule engines again with the rules they had; then rethrow the exception
      if (m_isInitialized)
      {
        m_ruleEngine.start();
        m_translationEngine.start();
      }
      throw ex;
    }
    finally
    {
      // Close the DB connection
      DatabaseUtil.close(dbConn);
      DatabaseUtil.close(epoConn);
    }

    // Lastly, create the caches since the rules have been successfully loaded.  These are used
    // in many places during rule processing.
    m_log.debug("Setting up the caches.");
    m_alertFamilyCache = new AlertAliasMappingCache(m_mainDb);

    m_eventCatCache = new EventCategoryCache(m_mainDb, m_epoDb);

    m_leafNodeCache = new EpoHostCache(m_epoDb);

    //Get the root node, Global Lost&Found
    m_log.debug("Finding the global lost & found");
    // A new Vector is built on every reload, so lists that getAncestorList handed out earlier keep
    // their old contents.
    m_lostAndFound = new Vector();
    try
    {
      // dbConn was closed in the finally block above, so the variable is reused for a new EPO
      // connection.
      dbConn = m_epoDb.getConnection();
      // The list is filled in the order getAncestry returns the nodes.
      LinkedList path = EpoBranchNode.getAncestry(dbConn, EpoBranchNode.getGlobalLostAndFound(dbConn).getAutoId());
      Iterator pathIter = path.iterator();
      while(pathIter.hasNext())
      {
        EpoBranchNode node = (EpoBranchNode)pathIter.next();
        m_lostAndFound.add(new Long(node.getAutoId()));
      }
    }
    catch (SQLException ex)
    {
      //If it didn't work then just go with the two standard global nodes
      //  and hope for the best.
      m_log.debug("Failed to load the global L&F, setting it to a reasonable default.", ex);
      // The defaults are added only when the lookup throws SQLException. They are Longs, like the
      // IDs added in the loop.
      m_lostAndFound.add(new Long(2));
      m_lostAndFound.add(new Long(3));
    }
    finally
    {
      DatabaseUtil.close(dbConn);
    }
    m_log.debug("Global L&F    : "+m_lostAndFound);

    // Start the rule engines again
    m_log.debug("Starting the rule engines.");
    m_ruleEngine.start();
    m_translationEngine.start();
  }
  
  /**
   * @param p_config
   * @param p_engine
   * @param p_serviceName
   * @param p_tag
   * @param p_ruleTypeForLogging
   * @throws ServerInitException
   */
  private void loadRulesFromFile(ServletConfig p_config, RuleEngine p_engine,
                                 String p_serviceName, String p_tag, String p_ruleTypeForLogging)
    throws ServerInitException
  {
    // Get the file name of the rules to be loaded
    String s_rulesTag = p_serviceName + "." + p_tag;
    m_log.debug("Getting init parameter for "+s_rulesTag+" from the web.xml");

    String s_rules = 
      p_config.getServletContext().getInitParameter(s_rulesTag);
    m_log.debug("The file can be found at: "+s_rules);

    if (s_rules != null)
    {
      try
      {
        // Load the file containing the translation rules
        m_log.debug("Loading: "+s_rules+" for "+s_rulesTag);
        // The class loader resolves the name from the classpath root, not the servlet context.
        InputStream rulesStream = this.getClass().getClassLoader().getResourceAsStream(s_rules);
        if(rulesStream == null)
        {
          String msg = "Failed to find the translation rules file.";
          m_log.error(msg);
          throw new ServerInitException(msg);
        }
        p_engine.loadRules(rulesStream);
        m_log.debug(p_ruleTypeForLogging+" have been loaded: "+s_rules);
      }
      catch(Exception e)
      {
        // Error - cannot load rules from file
        m_log.error(Resource.formatString("ruleenginesingleton_failed_to_load_system_rules", new Object[] {p_ruleTypeForLogging, s_rules, e.getMessage()}), e);
        throw new ServerInitException(e.getMessage(), e);
      }
    }
    else
    {
      String msg = Resource.formatString("ruleenginesingleton_no_init_parameter", s_rulesTag);
      m_log.error(msg);
      throw new ServerInitException(msg);
    }

  }

  /**
   * One-time initialization of the rule engines
   * 
   * @param config servlet init config
   * @param mainDb the main database
   * @param epoDb the epo database
   * @throws Exception thrown if something goes wrong with the initialization
   */
  public synchronized void init(ServletConfig config, Database mainDb, Database epoDb )
    throws Exception
  {
    m_log.debug("Entering init...");
    // The databases are replaced on every call, even when the one-time initialization below is
    // skipped.
    this.m_mainDb = mainDb;
    this.m_epoDb = epoDb;
    
    //Only do this initialization if isn't already completed
    if(!m_isInitialized)
    {
      m_log.debug("Starting one-time initialization...");
      
      // Get the service name
      String s_serviceName = 
        config.getServletContext().getInitParameter(
          m_myName + "." + RULE_SERVICE_TAG);
      m_log.debug("Retrieved service name from servlet's context.");
      if (s_serviceName != null)
      {
        m_myName = s_serviceName;
      }
      m_log.debug("Service name is:"+m_myName);

      // Get the show rule configuration parameter from the servlet config
      String s_showRuleStatus =
        config.getServletContext().getInitParameter(
          m_myName + "." + SHOW_RULE_STATUS_TAG);
      m_log.debug("Retrieved ShowRuleStatus from servlet's context.");
      
      m_log.debug("Service name is:"+m_myName);

      // Initialize the translation table rules
      m_log.debug("Starting to read translation rules for the Translation Engine...");
      m_translationEngine = new RuleEngine(m_myName + " Translation Engine");
      m_log.debug("Created new RuleEngine, loading translation rules from file.");
      loadRulesFromFile(config, m_translationEngine, m_myName, TRANSLATION_FILE_TAG, "Translation Rules");
      m_log.debug("Finished reading translation rules for the Translation Engine.");

      // Initialize the rule engines to listen to the translated error codes
      // instead of the received error codes
      m_log.debug("Starting to Read Event Rules for the Event Engine...");
      // No file is loaded for this engine; its rules come from the database in reloadUserRules.
      m_ruleEngine = new RuleEngine(m_myName + " Rule Engine");
      m_log.debug("Finished Read Event Rules for the Event Engine.");

      // Store both rule engines in the global data so section lookups can be made
      m_globalData.put(RULE_ENGINE_TAG, m_ruleEngine);
      m_globalData.put(TRANSLATION_ENGINE_TAG, m_translationEngine);

      // Load all the enabled rules
      m_log.debug("Starting to load rules...");
      reloadUserRules();
      m_log.debug("Finished loading rules.");

      // Get the Machine Type configuration file
      m_log.debug("Loading " + MACHINE_TYPE_CONFIG + " config and setting up to classify.");
      m_machineTypeLookup = MachineTypeParser.MachineTypeParserFactory(MACHINE_TYPE_CONFIG);
      m_log.debug("Finished loading and parsing " + MACHINE_TYPE_CONFIG + " config file.");

      // Finish by marking ourselves as initialized
      m_isInitialized = true;
      m_log.debug("One-time initialization complete.");
    }
    else
    {
      m_log.debug("Init has already completed... skipping.");
    }
  }

  
  /**
   * An event has come in, process it
   * 
   * @param p_message the event message
   * @param p_servletRequest   the servlet request
   * @param p_servletResponse  the servlet response
   */
  public void processMessage(String p_message, ServletRequest p_servletRequest, ServletResponse p_servletResponse)
  {
    MessageAdaptorInterface messageAdaptor;

    // Do not do anything if there are no rules
    if (m_ruleEngine.size() > 0)
    {
      m_log.debug("Translate the received event");
      // Translate event
      messageAdaptor = getMessageAdaptor();
      messageAdaptor.setMessage(p_message, System.currentTimeMillis());
      messageAdaptor.setValue("SERVLET_REQUEST", p_servletRequest);
      messageAdaptor.setValue("SERVLET_RESPONSE", p_servletResponse);
      m_translationEngine.onMessage(messageAdaptor, m_globalData);
    }
  }

  
  /**
   * Adds event category, product family, ancestry and leaf type to the adaptor, then submits it to
   * the rule engine. The caches and the machine type parser must already be set by init.
   */
  public void processRules(MessageAdaptorInterface adaptor)
  {
    m_log.debug("Prepare event for rule engine");
    
    String eventID = (String) adaptor.getValue(EVENT_ID_TAG);
    // With no EventID, the category lookup falls back to ID 0.
    Integer eventIDint = new Integer(0);
    m_log.debug("Event ID is "+eventID);
    if(eventID != null)
    {
      // Integer.decode accepts hex and octal forms: "0x10" and "#10" give 16, "010" gives 8. A
      // non-numeric ID throws NumberFormatException, which is not caught in this method.
      eventIDint = java.lang.Integer.decode(eventID);
    }
    m_log.debug("Event ID Integer is "+eventIDint);
    // Look up the event category in the cache
    String eventCategory = null;
    EventCategory rEventCategory = m_eventCatCache.get(eventIDint);
    if(rEventCategory !=null)
    {
      eventCategory = rEventCategory.getName();
      m_log.debug("Event category is "+eventCategory);
    }
    else
    {
      m_log.debug("Event category is null");
    }
    
    // Set the event categories in the message
    adaptor.setValue(EVENT_CATEGORY_TAG, eventCategory);
    adaptor.setValue(eventCategory, EVENT_CATEGORY_TAG);
    if (rEventCategory != null)
    {
      adaptor.setValue("ReceivedEventCategories", rEventCategory.getName());
    }

    // Look up the alert alias in the local cache
    AlertFamily rProductAlias = null;
    
    rProductAlias = m_alertFamilyCache.getAlertFamily(adaptor);
    if (rProductAlias != null)
    {
      String productFamily = rProductAlias.getName();
      m_log.debug("Product family is "+productFamily);
      // As with the event category, the family name is stored both as a key and as a value.
      adaptor.setValue(productFamily, PRODUCT_FAMILY_TAG );
      adaptor.setValue(PRODUCT_FAMILY_TAG, productFamily);
      adaptor.setValue("ReceivedProductFamilies", rProductAlias.getName());
    }

    //Set the ancestry for the leaf node
    String agentGuid = (String)adaptor.getValue(AGENT_GUID_TAG);
    try
    {
      m_log.debug("Agent GUID is "+agentGuid);
      // Any exception from the lookup, including a host whose node path is null, falls back to the
      // global lost & found.
      adaptor.setAncestorList(getAncestorList(agentGuid));
    }
    catch(Exception ex)
    {
      m_log.debug("Failed to look-up directory path, setting to global lost&found.");
      adaptor.setAncestorList(m_lostAndFound);
    }

    //Set the machine type (0 = workstation, 1 = server)
    EpoHost host = m_leafNodeCache.get(agentGuid);
    switch(m_machineTypeLookup.classifyObject(host))
    {
      case 1:
        {
          m_log.debug("System "+agentGuid+" is classified as server");
          adaptor.setValue(LEAF_TYPE_TAG, SERVER_LEAF_TAG );
          break;
        }
      case 0:
        {
          m_log.debug("System "+agentGuid+" is classified as workstation");
          adaptor.setValue(LEAF_TYPE_TAG, WORK_LEAF_TAG );
          break;
        }
      // Any result other than 0 or 1 maps to "Unknown Type". The missing break is harmless because
      // this is the last case.
      default:
        {
          m_log.debug("System "+agentGuid+" is classified as unknown");
          adaptor.setValue(LEAF_TYPE_TAG, UNKNOWN_LEAF_TAG);
        }
    }

    if (m_log.isDebugEnabled())
    {
      // log the event
      m_log.debug("Submiting event to rule engine:\n-------------------------------\n" + adaptor + "\n" + "-------------------------------\n");
    }
    
    // Submit event to the rule engine
    m_ruleEngine.onMessage(adaptor, m_globalData);
    m_log.debug("Rule engine is done");
  }
  
  /**
   * @return Returns the ruleEngine.
   */
  public RuleEngine getRuleEngine()
  {
    return m_ruleEngine;
  }

  /**
   * @return Returns the translationEngine.
   */
  public RuleEngine getTranslationEngine()
  {
    return m_translationEngine;
  }
  
  public Collection getAncestorList(String p_agentGuid)
    throws Exception
  {
    List ancestry = null;
    EpoHost host = m_leafNodeCache.get(p_agentGuid);
    if (host != null)
    {
      String path = host.getNodePath();
      // The pattern "\\\\" is the regex \\, which matches one backslash, so a node path "1\5\9"
      // gives the elements "1", "5" and "9".
      String[] pathElements = path.split("\\\\");
      // Arrays.asList returns a fixed-size list backed by the array, so callers cannot add to or
      // remove from it.
      ancestry = Arrays.asList(pathElements);
    }
    else
    {
      // This returns the shared lost & found Vector itself, so a caller that changes it changes
      // the global list for every later event.
      ancestry = m_lostAndFound;
    }
    m_log.debug("Setting the ancestry for this node to: "+ancestry);
    return ancestry;
  }

}
