package com.torvelia.Utility.Cache.tests;

import com.torvelia.Utility.Cache.AliasCache;

import java.io.FileNotFoundException;
import java.util.Properties;

import junit.framework.TestCase;

/**
 * Tests that AliasCache loads alias files from the classpath once and then serves them from the
 * cache, going to its loader only for the files it does not hold.
 */
public class AliasCacheTest extends TestCase {
	private static final String ALIAS_FILE = "aliases/XmlEvent.properties";

	public void testAliasFileIsLoadedOnce() throws Exception {
		AliasCache cache = new AliasCache();
		Properties aliases = cache.get(ALIAS_FILE);
		assertEquals("*.EventID", aliases.getProperty("EventID"));

		cache.setLoader(new AliasCacheTestLoader(this));
		assertSame("A cached file is served without loading", aliases, cache.get(ALIAS_FILE));
		assertNull("A file not cached comes from the loader", cache.get("aliases/IniEvent.properties"));
	}

	public void testMissingFileFails() throws Exception {
		try {
			new AliasCache().get("aliases/NoSuchEvent.properties");
			fail("A missing alias file must not load");
		} catch (FileNotFoundException e) {
		}
	}
}
