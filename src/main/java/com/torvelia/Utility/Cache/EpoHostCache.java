package com.torvelia.Utility.Cache;

import com.torvelia.mcafee.common.db.Database;
import com.torvelia.mcafee.common.db.DatabaseUtil;
import com.torvelia.mcafee.common.db.epo.EpoHost;

import java.sql.Connection;

import org.apache.log4j.Logger;

/**
 * Caches EpoHost lookups keyed by agent GUID string.
 */
public class EpoHostCache extends BasicCache implements BasicCache.CacheLoader {

  private static final Logger m_log = Logger.getLogger(EpoHostCache.class);


  /**
   * the defualt lifetime for a cached object. (5 minutes)
   */
  public static final int DEFAULT_MAX_CACHE_AGE = 1*60*5; // 5 minutes

  /**
   * the default cache lifetime
   */
  private static long m_defCacheLifetime = DEFAULT_MAX_CACHE_AGE;

 /**
   * set the default cache lifetime
   *
   * @param cacheLifetime  the lifetime of the cached objects (in seconds)
   */
  public static void setDefaultCacheLifetime(long cacheLifetime) {
    // Any value outside 1 to 299 seconds falls back to 300 (five minutes).
    if ( cacheLifetime > 0 && cacheLifetime < DEFAULT_MAX_CACHE_AGE ) {
      m_defCacheLifetime = cacheLifetime;
    } else {
      m_defCacheLifetime = DEFAULT_MAX_CACHE_AGE;
    }
  }


  /**
   * the DB pool to use
   */
  private Database m_db = null;


  /**
   * Constructs a new ePO host cache using the given cache lifetime.
   *
   * @param db             the DB pool to use for the host lookups
   * @param maxCacheAge    the number of seconds a cached object could exist for
   */
  public EpoHostCache(Database db, long maxCacheAge) {
    m_log.debug("Creating a new AlertAliasMappingCache.");
    m_db = db;
    setLoader(this);
    // Not clamped. Any value is passed to the base cache.
    setMaxCacheAge(maxCacheAge);
  }


  /**
   * Constructs a new ePO host cache using the default cache lifetime that is stored in m_defCacheLifetime,
   * notice that since it is static it can be changed by calling setDefaultCacheLifetime() and then the objects in the
   * cache will be the change cache lifetime.
   *
   * @param db
   */
  public EpoHostCache(Database db) {
    m_log.debug("Creating a new AlertAliasMappingCache.");
    m_db = db;
    setLoader(this);
    // Copies the static default once, at construction.
    setMaxCacheAge(m_defCacheLifetime);
  }

  /**
   * An int argument selects this overload rather than the long one. The behaviour is the same.
   */
  public EpoHostCache(Database db, int maxCacheAge) {
    m_log.debug("Creating a new AlertAliasMappingCache.");
    m_db = db;
    setLoader(this);
    setMaxCacheAge(maxCacheAge);
  }

  /**
   * called by the super class to get an object to cache from the DB
   *
   * @param key to get the object by.
   *
   * @return         the object to cache
   */
  public Object getObject(Object key) throws Exception {
    EpoHost host = null;
    m_log.debug("The host was not in the cache, querying the DB.");
    // The key must be a String. Other types throw ClassCastException, which get logs and turns
    // into null.
    String agentGUID = (String)key;

    Connection conn = null;
    // There is no catch here. A DB error goes up to BasicCache, which stores nothing, so the GUID
    // is queried again on the next call.
    try {
      conn = m_db.getConnection();

      // query the DB.
      host = EpoHost.getByAgentGUID(conn, agentGUID);
      if (host != null) {
        m_log.debug("Found the host in the DB at: " + host.getLeafNodeID());
      } else {
        m_log.debug("Didn't find the host in the DB, returning null.");
      }
    } finally {
      DatabaseUtil.close(conn);
    }

    // A null host is cached too. An unknown GUID is not queried again until its entry is older
    // than the lifetime.
    return host;
  }


  /**
   * needed to override the put method, since the loader resides with the superclass this method really does nothing
   */
  public void putObject(Object key, Object object) throws Exception {
    throw new NoSuchMethodError();
  }


  /**
   * gets an epo host based off of its GUID.
   * @param agentGUID  the agentGUID
   * @return the epoHost from the DB.
   */
  public EpoHost get(String agentGUID) {
    EpoHost host = null;
    m_log.debug("Getting the cached value for host with GUID: " + agentGUID);
    try {
        host = (EpoHost)getAsObject(agentGUID);
    } catch (Exception ex) {
      // Failures are logged as errors and come back as null, the same as a host that does not
      // exist.
      m_log.error("Unable to retrieve the host for GUID: " + agentGUID, ex);
    }
    return host;
  }

}
