/*
 * Stub CacheLoader for BasicCacheTest: getObject always returns null and putObject discards its
 * arguments, so nothing is loaded.
 */
package com.torvelia.Utility.Cache.tests;

import com.torvelia.Utility.Cache.BasicCache;

class BasicCacheTestLoader implements BasicCache.CacheLoader {

	private final BasicCacheTest owner;

	BasicCacheTestLoader(BasicCacheTest test) {
		this.owner = test;
	}

	public Object getObject(Object key) throws Exception {
		return null;
	}

	public void putObject(Object key, Object value) throws Exception {
	}
}
