package com.torvelia.Mead.server;

import com.torvelia.Mead.RuleEngine.Rules.Actions.ExtToolAction;
import com.torvelia.Mead.RuleEngine.Rules.HandleDesktopFireWall;
import com.torvelia.Mead.RuleEngine.Rules.NotificationTarget.ActionEnvironment;
import com.torvelia.Mead.RuleEngine.Rules.NotificationTarget.NotificationTargetFactory;
import com.torvelia.Mead.RuleEngine.Rules.NotificationTarget.NotificationTargetFactoryException;
import com.torvelia.Mead.RuleEngine.Service.RuleEngineSingleton;
import com.torvelia.Mead.db.AlertingConfig;
import com.torvelia.Mead.db.MappingUtil;
import com.torvelia.Mead.db.SchemaVersion;
import com.torvelia.Mead.util.Resource;
import com.torvelia.Utility.Cache.AlertAliasMappingCache;
import com.torvelia.Utility.Cache.AliasCache;
import com.torvelia.Utility.Cache.EpoHostCache;
import com.torvelia.Utility.Cache.EventCategoryCache;
import com.torvelia.mcafee.common.db.Database;
import com.torvelia.mcafee.common.db.DatabaseUtil;
import com.torvelia.mcafee.common.db.Queries;
import com.torvelia.mcafee.common.db.Tool;
import com.torvelia.mcafee.common.util.ResourceException;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Appender;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * Server provides a static Singleton style facade to basic server functions such as initialization, cleanup and
 * look-up of information.
 * 
 */
public class Server {

    /**
     * Logger
     */
    private static final Logger m_log = Logger.getLogger(Server.class.getName());

    /**
     * Log4j File name.
     */
    public static final String DEFAULT_LOG_FILENAME = "c:/alerting.log";

    /**
     * Log4j log configuration file name.
     */
    public static final String LOG_CONFIG_FILENAME = "log_config.xml";;

    /**
     * Server properties (configuration) filename.
     */
    public static final String SERVER_CONFIG_FILENAME = "Alerting.properties";

    /**
     * Local loop IP
     */
    public static final String LOCAL_IP = "127.0.0.1";

    /**
     * Handle to Alerting database.
     */
    private static Database m_db = null;

    /**
     * Handle to ePO database.
     */
    private static Database m_epoDb = null;

    /**
     * Flag indicating whether or not to log details about all events.
     */
    private static boolean m_logAllEvents = false;

    /**
     * Flag indicating whether or not to log details about error events.
     */
    private static boolean m_logErrorEvents = false;

    /**
     * Has server been initialized yet?
     */
    private static boolean m_sInitialized = false;

    /**
     * Initialization failed?
     */
    private static boolean m_sInitFailed = false;

    /**
     * Initialization error string
     */
    private static String m_initErrorString = "";

    /**
     * Tomcat port number
     */
    private static String m_tomcatPort = "";

    /**
     * ePO Install Directory
     */
    private static String m_ePOInstallDir = "";

    /**
     * Agent HTTP port
     */
    private static String m_agentHttpPort = "8080";
     
    /**
     * Cache of Tools that can be used to take action.
     */
    private static Tool[] m_tools = null;

    /**
     * Cache of configuration info.
     */
    private static AlertingConfig m_config = null;

    /**
     * Cached NotificationTargetFactory
     */
    private static NotificationTargetFactory m_notificationTargetFactory = null;

    /**
     * Configured locale.
     */
    private static String m_defaultLocale = null;

    /**
     * Local host.
     */
    private static InetAddress m_localHost = null;

    /**
     * AlertAliasMapping caching lifetime.
     */
    private static int m_aamCacheLifetime;

    /**
     * ePOHost caching lifetime.
     */
    private static int m_epoHostCacheLifetime;

    /**
     * EventCategory caching lifetime.
     */
    private static int m_ecCacheLifetime;

    /**
     * Allow servlets to serve get requests.
     */
    private static boolean m_allowServletGet = false;

    /**
     * Perform one time static initialization.
     */
    public static synchronized void init() throws Exception {
        // Only a fully successful run sets m_sInitialized, so after a failure the next call
        // retries the whole sequence from the start.
        if (m_sInitialized) {
            return;
        }

        // The failure flag is raised before any step runs and cleared only after every step
        // succeeds, so an exception from any step leaves initFailed() true.
        m_sInitFailed = true;
        try {
            // Logging comes first so that the debug and error messages of every later step reach
            // an appender.
            initLogging();

            m_log.debug("Starting to load our config file...");
            Properties props = loadProperties();

            m_log.debug("Starting to read the general properties...");
            // Sets the locale used by later Resource messages and resolves the local host, so it
            // must run before the database steps.
            setGeneralProperties(props);

            m_log.debug("Starting to initialize the database system...");
            initDatabase(props);

            m_log.debug("Starting to confirm schema version is correct...");
            // A schema mismatch throws here, before any configuration is read from the database.
            SchemaVersion.verifyDbSchemaVersion(getDb());

            // set the ActionEnvironment instance to our implementation.
            ActionEnvironment.setInstance(new ActionEnvironmentImpl());

            m_log.debug("Starting to reload configuration info from the database...");
            // Must precede loadMappingUtil, which hands m_config to MappingUtil; m_config is null
            // until this runs.
            reloadConfiguration();

            m_log.debug("Starting to load MappingUtil info from the database...");
            loadMappingUtil();

            m_sInitFailed = false;
            m_initErrorString = "";
            m_sInitialized = true;

        } catch (Exception e) {
            m_log.error(e);
            // Exceptions without a message leave this null, so getInitErrorString() can return
            // null after a failure.
            m_initErrorString = e.getMessage();
            // The original exception is rethrown unchanged, so the caller sees the real cause.
            throw e;
        }
    }

    /**
     * Marks the server as no longer initialized.
     */
    public static synchronized void shutdown() {
        if (!m_sInitialized) {
            return;
        }
        // Only the flag is cleared; database handles, config and caches keep their values until
        // the next init() replaces them.
        m_sInitialized = false;
    }

    /**
     * Returns the Alerting database.
     * 
     * @return the Alerting database.
     */
    public static Database getDb() {
        // Null until initDatabase has run.
        return m_db;
    }

    /**
     * Returns the ePO database.
     * 
     * @return the ePO database.
     */
    public static Database getEpoDb() {
        // Null until initDatabase has opened the ePO database.
        return m_epoDb;
    }

    /**
     * Return initialization failed error string.
     */
    public static String getInitErrorString() {
        return m_initErrorString;
    }

    /**
     * Returns the TomcatPort
     */
    public static final String getTomcatPort() {
        return m_tomcatPort;
    }

    /**
     * Returns the local host name.
     * 
     * @return Local Hostname
     */
    public static final String getLocalHostName() {
        // m_localHost stays null until init() has reached setLocalHost, so calling this earlier
        // throws NullPointerException.
        return m_localHost.getHostName();
    }

    /**
     * Return the local host.
     */
    public static final InetAddress getLocalHost() {
        return m_localHost;
    }

    /**
     * Returns the ePO Install directory
     */
    public static final String getEPOInstallDir() {
        return m_ePOInstallDir;
    }

    public static final String getAgentHttpPort() {
        return m_agentHttpPort;
    }

    /**
     * Returns the NotificationTargetFactory instance for this server. This instance is recreated each time the
     * configuration is reloaded.
     * 
     */
    public static NotificationTargetFactory getNotificationTargetFactory() {
        // Null until reloadConfiguration has run once.
        return m_notificationTargetFactory;
    }

    /**
     * Return true if and only if the server should log details about each and every event processed.
     * 
     * @return Should event details get logged for all events?
     */
    public static final boolean shouldLogAllEvents() {
        return m_logAllEvents;
    }

    /**
     * Return true if and only if the server should log details about error events processed.
     * 
     * @return Should event details get logged for error events?
     */
    public static final boolean shouldLogErrorEvents() {
        return m_logErrorEvents;
    }

    /**
     * Clean up method.
     */
    public static synchronized void cleanup() {
    }

    /**
     * Has the basic server been successfully initialized?
     */
    public static final synchronized boolean initialized() {
        // Before the first init() both flags are false. After a failed init() this stays false
        // while initFailed() returns true.
        return m_sInitialized;
    }

    /**
     * Did the basic server fail to initialize?
     */
    public static final synchronized boolean initFailed() {
        return m_sInitFailed;
    }

    /**
     * Return a boolean indicating whether servlets should serve GET requests.
     * 
     * @return Boolean indicating whether servlets should serve GET requests
     */
    public static final boolean getAllowServletGet() {
        return m_allowServletGet;
    }

    /**
     * Wrapper that logs an error message.
     * 
     */
    public static final void logError(String message) {
        m_log.error(message);
    }

    /**
     * Configure log4j logging. This is what writes messages and exceptions to the log file. Depending on your log
     * settings, the same info may be dumped to the jvm console.
     */
    private static void initLogging() {
        // Use log_config.xml if it exists.
        URL url = Server.class.getClassLoader().getResource(LOG_CONFIG_FILENAME);
        if (url != null) {
            // The file is watched, so later edits to it change logging without a restart.
            DOMConfigurator.configureAndWatch(url.getFile());
        }

        boolean isFallback = false;
        Logger rootLog = Logger.getRootLogger();

        // If no appenders have been configured (most likely through the xml), log messages to a new
        // fallback FileAppender and ConsoleAppender.
        if (!rootLog.getAllAppenders().hasMoreElements()) {
            isFallback = true;

            PatternLayout patternLayout = new PatternLayout("%d{ISO8601} %-5p %-15c{2} %x - %m%n");
            FileAppender fileAppender = new FileAppender();
            ConsoleAppender consoleAppender = new ConsoleAppender();

            // Set up the file appender.
            fileAppender.setName("ToFile");
            fileAppender.setLayout(patternLayout);
            fileAppender.setBufferedIO(false); // ensures we flush to the file each time something is written.
            fileAppender.setFile(DEFAULT_LOG_FILENAME);
            fileAppender.setAppend(true);
            fileAppender.activateOptions(); // start it up.

            // Set up the console appender.
            consoleAppender.setName("ToStdout");
            consoleAppender.setLayout(patternLayout);
            consoleAppender.setTarget("System.out"); // only stdout, ignore stderr.
            consoleAppender.activateOptions(); // start it up.

            // Attach both appenders to the root logger.
            rootLog.addAppender(fileAppender);
            rootLog.addAppender(consoleAppender);

            // Log INFO and above to all appenders.
            rootLog.setLevel(Level.INFO);
        }

        // Now that we have at least one appender, we can log messages to the file.
        if (isFallback) {
            // The warning is logged only after the fallback appenders are attached, so it is not
            // lost.
            m_log.warn(Resource.formatString("server_template_init_failed", LOG_CONFIG_FILENAME));
        }

        // List all log file destinations.
        Enumeration en = rootLog.getAllAppenders();
        // Only file destinations are reported; console appenders are not listed.
        while (en.hasMoreElements()) {
            Appender appender = (Appender) en.nextElement();
            if (appender instanceof FileAppender) {
                m_log.info(Resource
                        .formatString("server_template_writing_log_file", ((FileAppender) appender).getFile()));
            }
        }
    }

    /**
     * Initialize the Database system.
     */
    public static void initDatabase(Properties props) throws ServerInitException {
        // Records which database is being opened, so the error message names the one that failed.
        String currentDbName = "";
        // Only the exact lowercase string "true" enables server.ini; "TRUE" or "yes" count as
        // false.
        boolean useServerIni = Resource.getStringOrDefault(props, "epo.use.server.ini", "false").equals("true");
        try {
            currentDbName = "alerting";
            if (useServerIni) {
                m_log.debug("Initializing salt database with ePO server.ini");
                // If this throws, the ePO database is never attempted and m_epoDb keeps its
                // previous value, which is null on the first run.
                m_db = Database.createFromServerINI(props, currentDbName, Queries.VALIDATE_SALT_DB);
            } else {
                m_log.debug("Initializing salt database with properties file.");
                m_db = Database.createFromPropertiesFile(props, currentDbName, Queries.VALIDATE_SALT_DB);
            }

            m_log.info(Resource.getString("server_alerting_db_init_success"));

            currentDbName = "epo";
            if (useServerIni) {
                m_log.debug("Initializing ePO database with ePO server.ini");
                m_epoDb = Database.createFromServerINI(props, currentDbName, Queries.VALIDATE_EPO_DB);
            } else {
                m_log.debug("Initializing ePO database with properties file.");
                m_epoDb = Database.createFromPropertiesFile(props, currentDbName, Queries.VALIDATE_EPO_DB);
            }

            m_log.info(Resource.getString("server_epo_db_init_success"));
        } catch (Exception e) {
            String errMsg = Resource.formatString("server_template_dbinit_failed", currentDbName);
            m_log.error(errMsg, e);
            // The original exception is kept as the cause.
            throw new ServerInitException(errMsg, e);
        }
    }

    /**
     * This has no dependencies on the database so it works without one.
     * 
     * @throws Exception
     */
    public static final Properties loadProperties() throws Exception {
        Properties props = new Properties();

        InputStream in = Server.class.getClassLoader().getResourceAsStream(SERVER_CONFIG_FILENAME);
        // The file is looked up on the classpath, not in the working directory; if it is absent,
        // init() stops here.
        if (in == null) {
            throw new ServerInitException(Resource.formatString("server_template_load_config_failed",
                    SERVER_CONFIG_FILENAME));
        }
        try {
            props.load(in);
        } finally {
            in.close();
        }

        return props;
    }

    /**
     * Reloads the configuration from the database.
     * 
     * @throws ClassNotFoundException
     */
    public static final void reloadConfiguration() throws SQLException, ClassNotFoundException {
        Connection conn = null;
        try {
            // One connection serves all three loads, and the finally block closes it even when a
            // load throws. If a later load throws, the fields assigned before it keep their new
            // values and the rest keep their old ones.
            conn = getDb().getConnection();
            m_log.debug("(re)loading configuration.");
            m_config = AlertingConfig.loadConfig(conn);
            m_tools = Tool.getAll(conn, 2);
            m_notificationTargetFactory = new NotificationTargetFactory(conn);

        } finally {
            DatabaseUtil.close(conn);
        }
    }

    /**
     * Load MappingUtil structures.
     * 
     * @throws NotificationTargetFactoryException
     */
    public static final void loadMappingUtil() throws SQLException, NotificationTargetFactoryException,
            ClassNotFoundException {
        // MappingUtil needs the database and config before loading, and m_config must already be
        // loaded.
        MappingUtil.setDb(m_db);
        MappingUtil.setConfig(m_config);
        MappingUtil.loadProductsAndCategories();
    }

    /**
     * Return whether the request came in over loopback.
     */
    public static final boolean isLocal(HttpServletRequest request) {
        // The attribute exists only if setLocal ran for this request; otherwise the request is
        // treated as not local.
        Boolean isLocal = (Boolean) request.getAttribute("ISLOCAL");
        if (isLocal == null) {
            isLocal = new Boolean(false);
        }
        return isLocal;
    }

    /**
     * Set whether the request came in over loopback.
     */
    public static final void setLocal(HttpServletRequest request) {
        Boolean isLocalBool = new Boolean(false);

        String remoteAddr = request.getRemoteAddr();
        if ((remoteAddr.compareTo(m_localHost.getHostAddress()) == 0) || (remoteAddr.compareTo(LOCAL_IP) == 0)) {
            isLocalBool = new Boolean(true);
        }
        request.setAttribute("ISLOCAL", isLocalBool);
    }

    /**
     * Returns the tools object.
     */
    public static final Tool[] getTools() {
        return m_tools;
    }

    /**
     * Return the alerting config object.
     */
    public static AlertingConfig getConfiguration() {
        return m_config;
    }

    /**
     * Reload the events/rules from the database.
     * 
     * @throws Exception
     */
    public static void reloadRules() throws Exception {
        // Rules are reloaded before products and categories, so MappingUtil reloads after the rule
        // engine.
        RuleEngineSingleton.getService().reloadRules();
        MappingUtil.loadProductsAndCategories();
    }

    /**
     * Read general properties from the properties file and store them as member variable.
     * 
     * @param props
     * @throws ResourceException
     * @throws ServerInitException
     */
    private static final void setGeneralProperties(Properties props) throws ResourceException, ServerInitException {
        //
        // Localization properties.
        //
        String locale = Locale.getDefault().getLanguage();
        if (locale == null) {
            locale = "en";
        }

        // The property overrides the JVM's default language; for example,
        // server.default.language=de selects German messages.
        m_defaultLocale = Resource.getStringOrDefault(props, "server.default.language", locale);
        // set the default locale.
        Resource.setDefaultLocale(m_defaultLocale);
        // Both Resource classes get the same locale, so messages from either package use one
        // language.
        com.torvelia.mcafee.common.util.Resource.setDefaultLocale(m_defaultLocale);
        m_log.info(Resource.formatString("server_template_default_lang",
                com.torvelia.mcafee.common.util.Resource.getString("language_" + m_defaultLocale), m_defaultLocale));

        //
        // Determine whether event details get logged.
        //
        String logEventDetails = props.getProperty("log.event.details", "none");
        // Matching is exact and case-sensitive. "all" sets only the all-events flag, not the error
        // flag. Any other value, including a missing property, turns both off.
        if (logEventDetails.equals("all")) {
            m_logAllEvents = true;
            m_logErrorEvents = false;
        } else if (logEventDetails.equals("error")) {
            m_logAllEvents = false;
            m_logErrorEvents = true;
        } else {
            m_logAllEvents = false;
            m_logErrorEvents = false;
        }

        // initialize the local host name
        setLocalHost();

        // read the epo install directory
        m_ePOInstallDir = Resource.getStringOrThrow(props, "epo.install.dir", SERVER_CONFIG_FILENAME);
        // set the tool max timeout
        ExtToolAction.setTTL(Integer.parseInt(props.getProperty("tool.max.runtime", "60000")));

        // Each numeric property goes through parseInt or parseLong, so a non-numeric value throws
        // NumberFormatException and aborts init().
        HandleDesktopFireWall.setFirewallPsuedoEventId(Integer.parseInt(props.getProperty(
                "alerting.dtfirewall.psudoeventid", "1")));
        // cache params
        AlertAliasMappingCache.setDefaultCacheLifetime(Long.parseLong(props.getProperty(
                "cache.lifetime.alertaliasmapping", "604800")));

        EventCategoryCache.setDefaultCacheLifetime(Long.parseLong(props.getProperty("cache.lifetime.eventcategory",
                "604800")));
        // alias cache lifetime
        AliasCache.setDefaultCacheLifetime(Long.parseLong(props.getProperty("cache.lifetime.alias", "3600")));
        // epohost cache lifetime
        EpoHostCache.setDefaultCacheLifetime(Long.parseLong(props.getProperty("cache.lifetime.epohost", "300")));

        //
        // Should servlets allow the use of HTTP get requests?
        //
        m_allowServletGet = Resource.getStringOrDefault(props, "servlet.allow.get", "false").equals("true");
    }

    /**
     * Set the local host name.
     * 
     * @throws ServerInitException
     */
    private static void setLocalHost() throws ServerInitException {
        // The local host is resolved once here and cached. setLocal and getLocalHostName depend on
        // it.
        try {
            m_localHost = InetAddress.getLocalHost();
        } catch (UnknownHostException uhe) {
            // If the host cannot be resolved, init() fails with a localized message.
            throw new ServerInitException(Resource.getString("server_no_localhost_name"));
        }
    }

    /**
     * Returns the server default locale;
     * 
     * @return server default locale
     */
    public static String getDefaultLocale() {
        return m_defaultLocale;
    }

}
