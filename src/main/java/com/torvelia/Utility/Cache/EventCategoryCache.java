package com.torvelia.Utility.Cache;

import com.torvelia.Mead.db.EventCategory;
import com.torvelia.mcafee.common.db.Database;
import com.torvelia.mcafee.common.db.DatabaseUtil;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class EventCategoryCache extends BasicCache implements BasicCache.CacheLoader {

  /**
   * An instance field, so each cache instance holds its own logger reference.
   */
  Logger m_log = Logger.getLogger(EventCategoryCache.class);

  /**
   * the defualt lifetime for a cached object. (1 week)
   */
  public static final int DEFAULT_MAX_CACHE_AGE = 604800;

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
    // Any value outside 1 to 604799 seconds falls back to 604800 (one week).
    if ( cacheLifetime > 0 && cacheLifetime < DEFAULT_MAX_CACHE_AGE ) {
      m_defCacheLifetime = cacheLifetime;
    } else {
      m_defCacheLifetime = DEFAULT_MAX_CACHE_AGE;
    }
  }

  /**
   * the db pool to open and close connections
   */
  private Database m_saltDb;

  /**
   * Its connection is passed to EventCategory.getByEventId together with the m_saltDb connection.
   */
  private Database m_epoDb;

  /**
   * Constructs a new event category cache using the given cache lifetime.
   *
   * @param saltDb         the salt DB pool
   * @param epoDb          the ePO DB pool
   * @param cacheLifeTime  the lifetime of the cached objects (in seconds)
   */
  public EventCategoryCache(Database saltDb, Database epoDb, long cacheLifeTime) {
    m_saltDb = saltDb;
    m_epoDb = epoDb;
    setLoader(this);
    // Not clamped. Any value is passed to the base cache.
    setMaxCacheAge(cacheLifeTime);
  }


  /**
   * Constructs a new event category cache using the default cache lifetime that is stored in m_defCacheLifetime,
   * notice that since it is static it can be changed by calling setDefaultCacheLifetime() and then the objects in the
   * cache will be the change cache lifetime.
   *
   * @param saltDb  the salt DB pool
   * @param epoDb   the ePO DB pool
   */
  public EventCategoryCache(Database saltDb, Database epoDb) {
    m_saltDb = saltDb;
    m_epoDb = epoDb;
    setLoader(this);

    // set the cache lifetime to use the class default cache lifetime
    setMaxCacheAge(m_defCacheLifetime);

  }

  /**
   * called by the super class to get an object to cache from the DB
   *
   * @param key to get the object by.
   *
   * @return         the object to cache
   */
  public Object getObject(Object key) throws Exception {
    EventCategory cat = null;
    Connection cnn = null;
    Connection epoCnn = null;
    // The key must be an Integer, or a ClassCastException reaches get.
    Integer eventId = (Integer)key;

    try {
      // finally closes both connections, so the first one opened is closed even if the second
      // fails to open.
      epoCnn = m_epoDb.getConnection();
      cnn = m_saltDb.getConnection();

      try {
        // Only an SQLException is swallowed here, letting the unknown category stand in. Other
        // exceptions skip that fallback and propagate.
        cat = EventCategory.getByEventId(epoCnn, cnn, eventId);

      } catch (SQLException e) {
        m_log.error("Failed to find any EventCategory", e);
      }
      if (cat == null) {
          // The unknown category is cached under this event id for the full lifetime, so the id is
          // not looked up again until it ages out.
          cat = EventCategory.getUnknown(cnn);
      }
    } finally {
      DatabaseUtil.close(epoCnn);
      DatabaseUtil.close(cnn);
    }
    return cat;
  }


  /**
   * needed to override the put method, since the loader resides with the superclass this method really does nothing
   */
  public void putObject(Object key, Object object) throws Exception {
    throw new NoSuchMethodError();
  }


  /**
   * returns the event category for a given event id.
   *
   * @param eventId  the event id
   */
  public EventCategory get(Integer eventId) {
    EventCategory category = null;
    try {

      // Loader exceptions are logged and returned as null, failures of getUnknown included.
      category = (EventCategory) getAsObject(eventId);

    } catch ( Exception e ) {
      m_log.error("Failed to find any EventCategory", e);
    }
    return category;
  }

}
