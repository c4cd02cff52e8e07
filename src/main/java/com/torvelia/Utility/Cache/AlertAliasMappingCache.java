package com.torvelia.Utility.Cache;

import com.torvelia.Mead.RuleEngine.MessageAdaptorInterface;
import com.torvelia.Mead.RuleEngine.Messages.FixtureInterface;
import com.torvelia.Mead.db.AlertAliasMapping;
import com.torvelia.Mead.db.AlertFamily;
import com.torvelia.Mead.util.Resource;
import com.torvelia.mcafee.common.db.Database;
import com.torvelia.mcafee.common.db.DatabaseUtil;

import java.sql.Connection;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Caches alert alias mappings looked up by fixture and markers.
 */
public class AlertAliasMappingCache extends BasicCache implements BasicCache.CacheLoader {

  /** Logger      */
  private static final Logger m_log = Logger.getLogger(AlertAliasMappingCache.class);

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
    // Any value outside 1 to 604799 seconds falls back to 604800 (one week). That covers 0,
    // negatives and the maximum itself.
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
   * the cache to use for the alias files
   */
  private AliasCache m_aliasFiles = new AliasCache();

  /**
   * Constructs a new alias mapping cache using the given cache lifetime.
   *
   * @param db              the database pool to use for the alias mapping table
   * @param cacheLifeTime   the lifetime of the cached objects (in seconds)
   */
  public AlertAliasMappingCache(Database db, long cacheLifeTime) {
    m_log.debug("Creating a new AlertAliasMappingCache.");
    m_db = db;
    setLoader(this);
    // This constructor does not clamp the lifetime the way setDefaultCacheLifetime does. Any value
    // goes straight to the base cache.
    setMaxCacheAge(cacheLifeTime);
  }


  /**
   * Constructs a new alias mapping cache using the default cache lifetime that is stored in m_defCacheLifetime,
   * notice that since it is static it can be changed by calling setDefaultCacheLifetime() and then the objects in the
   * cache will be the change cache lifetime.
   *
   * @param db
   */
  public AlertAliasMappingCache(Database db) {
    m_log.debug("Creating a new AlertAliasMappingCache.");
    m_db = db;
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
    // The lookup runs most specific first: fixture with both markers, then fixture with the first
    // marker and an empty second marker, then fixture with both markers empty. The first non-null
    // result wins. A null from all three is returned and cached like any other value, so a miss is
    // not retried until the entry ages out.
    MappingObject mappingObject = (MappingObject)key;
    AlertAliasMapping mapping = null;
    Connection conn = null;
    try {

      // The connection is closed in finally, whether or not a lookup throws.
      conn = m_db.getConnection();

      m_log.debug("Getting the alias mapping for: " + mappingObject.getFixture() + ", " + mappingObject.getFirstMarker() +
                  ", " + mappingObject.getSecondMarker());

      // try to find the full mapping
      mapping = AlertAliasMapping.getMapping(conn, mappingObject.getFixture(), mappingObject.getFirstMarker(), mappingObject.getSecondMarker());

      if ( mapping == null) {
        m_log.debug("Mapping was null, try alias mapping for: " + mappingObject.getFixture() + ", " + mappingObject.getFirstMarker());
        // try the mapping that applies to all alert subtypes
        mapping = AlertAliasMapping.getMapping(conn, mappingObject.getFixture(), mappingObject.getFirstMarker(), "");
      }

      if (mapping == null ) {
        m_log.debug("Mapping was still null, getting the unknown.");
        // try the unknown mapping
        mapping = AlertAliasMapping.getMapping(conn, mappingObject.getFixture(), "", "");
        if (mapping == null) {
          m_log.debug("Unable to find the unknown mapping, returning null.");
        }
      }
    } catch ( Exception e) {
      m_log.debug("error occured while retrieving alias ", e);
      // Rethrown so that BasicCache stores nothing new for this key, and the next get goes to the
      // DB again.
      throw e;
    } finally {
      DatabaseUtil.close(conn);
    }
    return mapping;
  }


  /**
   * needed to override the put method, since the loader resides with the superclass this method really does nothing
   */
  public void putObject(Object key, Object object) throws Exception {
    // BasicCache never calls putObject. It throws an Error rather than an Exception, so callers
    // catching Exception will not stop it.
    throw new NoSuchMethodError();
  }


  /**
   * returns the alias mapping for a given fixture and markers.
   *
   * @param fixtureID  the fixtureID that is a class name
   * @param m1         the first marker
   * @param m2         the second marker.
   */
  public AlertAliasMapping get(String fixtureID, String m1, String m2) {
    // Every failure is logged at error level and returned as null, a null mapping included. No
    // exception reaches the caller.
    AlertAliasMapping mapping = null;
    try {
      m_log.debug("Getting AlertAliasMapping for: " + fixtureID + ", " + m1 + ", " + m2);

      // A new key object is built on each call. Cache hits rely on MappingObject.equals and
      // hashCode matching on the three strings.
      mapping = (AlertAliasMapping) getAsObject(new MappingObject(fixtureID, m1, m2));


      m_log.debug("Alias mapping found was: " + mapping);

      // throw a empty exception to get into the catch statement.
      if ( mapping == null ) {
        throw new Exception();
      }
    } catch ( Exception e ) {
      m_log.error("Unable to retrieve alias mapping for \"" + fixtureID + "\", \"" + m1 + "\", \"" + m2 + "\"");
    }
    return mapping;
  }


  /**
   * get the alert family based off of some message adaptor
   */
  public AlertFamily getAlertFamily(MessageAdaptorInterface mai) {
    m_log.debug("Getting alert family from cache.");
    FixtureInterface fi = mai.getFixture();
    // The fixture id is the concrete class name of the fixture, so the cache key follows the
    // FixtureInterface implementation in use.
    return getAlertFamily(fi.getClass().getName(), fi.getFirstMarker(mai), fi.getSecondMarker(mai));
  }


  /**
   * maps a alert family from a fixture and its markers.
   */
  public AlertFamily getAlertFamily(String fixtureID, String m1, String m2) {
    m_log.debug("Getting alert family for " + fixtureID + ", " + m1 + ", " + m2);
    AlertFamily af = null;
    AlertAliasMapping mapping = get(fixtureID, m1, m2);
    if(mapping != null) {
      af = mapping.getAlertFamily();
    }
    return af;
  }


  /**
   * get the alias file given a fixture and markers.
   *
   * @param fixtureID  the fixtureID that is a class name
   * @param m1         the first marker
   * @param m2         the second marker.
   *
   * @return   the contents of the alias file, or an empty Properties object if no mapping was found.
   */
  public Properties getAliasFile(String fixtureID, String m1, String m2) {

    // create an empty properties object
    Properties props = new Properties();

    try {
      // get never throws. The catch below only sees failures from loading the alias file.
      AlertAliasMapping mapping = get(fixtureID, m1, m2);

      // if the mapping does exist try to get the file from the cache.
      if ( mapping != null ) {

        // By default the above call to get will attempt to use the unknown mapping in the DB if the isnt a full mapping.
        // If there is no unknown for the mapping then there is nothing to send in for the cache even to try to load a file
        // which could lead to an exception.
        props = m_aliasFiles.get(mapping.getAliasFileName());
      }

    // when the Properties is blank we can assume the file could not load.
    } catch ( Exception e ) {
      // props still holds the empty object created above, so callers get an empty Properties here,
      // never null.
      m_log.error(Resource.getString("alertaliasmappingcache_failed_to_load"), e);
    }

    return props;
  }


  /**
   * inner class which binds the calls to get into the cached object.
   */
  private class MappingObject {
    /**
     * Key for the base cache's Hashtable, built from the fixture and both markers.
     */
    private String m_fixture = "";
    private String m_firstMarker = "";
    private String m_secondMarker = "";

    public MappingObject(String fixtureID, String m1, String m2) {
      m_fixture = fixtureID;
      m_firstMarker = m1;
      m_secondMarker = m2;
    }

    /**
     * @return the m_fixture
     */
    public String getFixture() {
      return m_fixture;
    }

    /**
     * @return the m_firstMarker
     */
    public String getFirstMarker() {
      return m_firstMarker;
    }

    /**
     * @return the m_secondMarker
     */
    public String getSecondMarker() {
      return m_secondMarker;
    }
    
    public boolean equals(Object other) {
      boolean    equal = true;
      
      if (other == null) {
        equal = false;
      }
      
      MappingObject that = (MappingObject) other;
      
      if (equal) {
        equal = (m_fixture == null) ? (that.m_fixture == null) : m_fixture.equals(that.m_fixture);
      }
      
      if (equal) {
        equal = (m_firstMarker == null) ? (that.m_firstMarker == null) : m_firstMarker.equals(that.m_firstMarker);
      }
      
      if (equal) {
        equal = (m_secondMarker == null) ? (that.m_secondMarker == null) : m_secondMarker.equals(that.m_secondMarker);
      }
      
      return equal;
    }
    
    public String toString() {
      return "{ " + m_fixture + " " + "\"" + m_firstMarker + "\" \"" + m_secondMarker + "\" }"; 
    }
    
    public int hashCode() {
      // The three strings are concatenated, so keys that split the same text differently collide.
      // For example, "ab","c","" and "a","bc","" share a hash, and equals tells them apart.
      String  tmp = "";

      tmp += (m_fixture != null ? m_fixture : "");
      tmp += (m_firstMarker != null ? m_firstMarker : "");
      tmp += (m_secondMarker != null ? m_secondMarker : "");
      
      return tmp.hashCode();
    }
  } // MappingObject

}
