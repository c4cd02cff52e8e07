package com.torvelia.Utility.Cache.tests;

import com.torvelia.Utility.Cache.BasicCache;

import junit.framework.TestCase;

/**
 * Tests that BasicCache serves what it holds until it is older than its cache age, and then takes
 * the value its loader gives.
 */
public class BasicCacheTest extends TestCase {
	private BasicCache m_cache;

	protected void setUp() {
		m_cache = new BasicCache();
		m_cache.setLoader(new BasicCacheTestLoader(this));
	}

	public void testHitAndMiss() throws Exception {
		m_cache.put("key", "value");
		assertEquals("A value within its age is served from the cache", "value", m_cache.getAsObject("key"));
		assertNull("A miss gets what the loader gives", m_cache.getAsObject("other"));
	}

	public void testExpiredValueIsReloaded() throws Exception {
		BasicCache noLoader = new BasicCache();
		m_cache.setMaxCacheAge(0);
		noLoader.setMaxCacheAge(0);
		m_cache.put("key", "value");
		noLoader.put("key", "value");
		assertEquals("Younger than a second is not older than 0", "value", m_cache.getAsObject("key"));

		Thread.sleep(1100);
		assertNull("An expired value is replaced by what the loader gives", m_cache.getAsObject("key"));
		assertEquals("Without a loader the old value stays", "value", noLoader.getAsObject("key"));
	}
}
