/*
 * Stub CacheLoader for AliasCacheTest: getObject always returns null and putObject stores nothing,
 * so no value is ever loaded.
 */
package com.torvelia.Utility.Cache.tests;

import com.torvelia.Utility.Cache.BasicCache;

class AliasCacheTestLoader implements BasicCache.CacheLoader {

	private final AliasCacheTest owner;

	AliasCacheTestLoader(AliasCacheTest aliasCacheTest) {
		this.owner = aliasCacheTest;
	}

	public Object getObject(Object key) throws Exception {
		return null;
	}

	public void putObject(Object key, Object value) throws Exception {
	}
}
