package com.torvelia.Utility.Cache;

import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * This basic cache keeps objects w/ a timeStamp long into an internal hashtable.
 */
public class BasicCache {

  private static Logger m_log = Logger.getLogger(BasicCache.class);

  /**
   * Cache Objects
   */
  Hashtable internalCache = new Hashtable();

  /**
   * max time in seconds that an objects may live as Default 1hrs
   */
  long maxCacheAge = 3600;
  /**
   * the manager of the cached objects
   */
  CacheLoader loader = null;

  /**
   * Interface for implementing cache CacheLoaders
   */
  public interface CacheLoader {
    /**
     * called by the super class to get an object to cache
     * @param key object to lookup in the cache
     */
    public Object getObject(Object key) throws Exception;

    /**
     * called by the super class to replace an object in the cache
     * @param key object to lookup in the cache
     */
    public void putObject(Object key, Object o) throws Exception;
  } //  interface


  /**
   * construct a Basic Cache object
   */
  public BasicCache() {
    m_log.debug("Initialize");
    // These are the same values as the field initialisers. Subclasses then replace the loader and
    // the age.
    internalCache = new Hashtable();
    maxCacheAge = 3600;
    loader = null;
  }


  /**
   * clear/reset the contents of the cache
   */
  public void flush() {
    m_log.debug("Flush");
    // Swaps in a new table rather than clearing the old one. All entries are dropped; the loader
    // and the age are kept.
    internalCache = new Hashtable();
  }


  /**
   * Get the cache Loader
   * @return CacheLoader instance
   */
  public CacheLoader getLoader() {
    return loader;
  }


  /**
   * Set the cache Loader
   * @param loader CacheLoader instance
   */
  public void setLoader(CacheLoader loader) {
    this.loader = loader;
  }


  /**
   * Get a cachedobject (not a cacheresult)
   * @param key to lookup in the cache
   * @exception Exception if object can't be loaded
   */
  public Object getAsObject(Object key) throws Exception {
    m_log.debug("getAsObject( " + key + " )");
    CacheResult res = (CacheResult) internalCache.get(key);

    m_log.debug("Found " + res + " age=" + (res != null ? res.getAge() : -1));
    // An entry is reloaded only when its age in whole seconds exceeds maxCacheAge. With 3600, an
    // entry is still served at 3600 s and reloaded at 3601 s. With 0, entries younger than one
    // second are still served.
    if (res == null || res.getAge() > maxCacheAge) {
      // Without a loader nothing is refreshed. A stale value is still returned, and a missing key
      // yields null.
      if (loader != null) {
        m_log.debug(key + " not found or too old");
        // If the loader throws, nothing is stored and the exception reaches the caller. A null
        // result is stored and served like any other value.
        res = new CacheResult(loader.getObject(key));
        m_log.debug("Adding result " + res.getObject());
        internalCache.put(key, res);
      }
    }
    return res != null ? res.getObject() : null;
  } //


  /**
   * Replace an object in the cache
   * If the key is not in the cache, it will be added
   * @param key of the object to replace
   * @param o.  The cache
   */
  public void put(Object key, Object o) {
    // Resets the entry's timestamp. The loader is not involved.
    internalCache.put(key, new CacheResult(o));
  } //


  public long getMaxCacheAge() {
    return maxCacheAge;
  }


  /**
   * Seconds. The value is not checked here.
   */
  public void setMaxCacheAge(long maxCacheAge) {
    this.maxCacheAge = maxCacheAge;
  }


} //
