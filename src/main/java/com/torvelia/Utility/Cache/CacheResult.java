package com.torvelia.Utility.Cache;

/**
 * INTERNAL USE Class used to wrap any saved in the Basic Cache
 */
class CacheResult {
  long cachedAt = 0;
  Object object = null;

  /**
   * Constructor.  simply saves the arg object and time()
   *
   * @param o
   */
  CacheResult(Object o) {
    // Milliseconds. getAge divides by 1000 and truncates, so 1999 ms counts as 1 second.
    cachedAt = System.currentTimeMillis();
    object = o;
  } // CacheResult ctor


  /**
   * Get the age of this CacheResult
   *
   * @return Age in seconds
   */
  long getAge() {
    return (System.currentTimeMillis() - cachedAt) / 1000; // in seconds
  } // getAge


  /**
   * Get the cached object
   *
   * @return the object saved with this result
   */
  public Object getObject() {
    return object;
  } // getObject
}
