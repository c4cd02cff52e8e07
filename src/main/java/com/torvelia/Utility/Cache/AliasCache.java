package com.torvelia.Utility.Cache;

import com.torvelia.Mead.server.Server;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Caches a set of alias files using a cache loader class
 *
 * This basic cache keeps objects w/ a timeStamp long into an internal hashtable.
 */
public class AliasCache extends BasicCache implements BasicCache.CacheLoader {
  /**
   * the ePO install directory.
   */
  private static final String m_epodir = Server.getEPOInstallDir();


  /**
   * the default lifetime for a cached object. (1 hour)
   */
  public static final int DEFAULT_MAX_CACHE_AGE = 60*60;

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
    // Any value outside 1 to 3599 seconds falls back to 3600 (one hour).
    if ( cacheLifetime > 0 && cacheLifetime < DEFAULT_MAX_CACHE_AGE ) {
      m_defCacheLifetime = cacheLifetime;
    } else {
      m_defCacheLifetime = DEFAULT_MAX_CACHE_AGE;
    }
  }


  /**
   * the default constructor uses the default cache lifetime
   */
  public AliasCache() {
    setLoader(this);
    // Copies the static default at construction. Later setDefaultCacheLifetime calls only affect
    // caches built afterwards.
    setMaxCacheAge(m_defCacheLifetime);
  }


  /**
   * called by the super class to get an object to cache
   *
   * @param key to get the object by.
   *
   * @return         the object to cache
   */
  public Object getObject(Object key) throws Exception {
    Properties inputAliases = null;
    // The key's string form is tried on the classpath first. If not found, it is opened as a file
    // under m_epodir, joined without adding a separator, so one of the two must supply it; if
    // there is no such file, as the plain path.
    InputStream is = getClass().getClassLoader().getResourceAsStream(key.toString());
    if (null == is && new File(m_epodir + key.toString()).exists()) {
      is = new FileInputStream(m_epodir + key.toString());
    }
    if (null == is) {
      is = new FileInputStream(key.toString());
    }

    if (null == is) {
      throw new FileNotFoundException(key.toString());
    }
    else {
      inputAliases = new Properties();
      try {
        inputAliases.load(is);
      } finally {
        is.close();
      }
    }

    return inputAliases;
  }


  /**
   * needed to override the put method, since the loader resides with the superclass this method really does nothing
   */
  public void putObject(Object key, Object object) {
    throw new NoSuchMethodError();
  }


  /**
   * lazy get/put method if object does not exists in cache it will load it
   * checks the cache for the presence of the key, same as get(), but gets/loads
   * it for you
   *
   * @param key
   *
   * @return  The object you actually want/need
   */
  public Properties get(Object key) throws Exception {
    // Loader failures reach the caller as exceptions. The cast holds because only getObject fills
    // this cache.
    return (Properties) getAsObject(key);
  }

}
