package com.torvelia.mcafee.common.util;

import java.util.Hashtable;
import java.util.Map;

/**
 * The languages the program knows, by language code, each with the name of its column in the
 * AlertFamily and EventCategory tables.
 */
public class LocaleName {

	private static final Hashtable m_languages = new Hashtable();

	static {
		m_languages.put("en", "English");
		m_languages.put("de", "German");
		m_languages.put("fr", "French");
		m_languages.put("es", "Spanish");
		m_languages.put("ja", "Japanese");
	}

	/**
	 * @return language code (e.g. "en") to the name of that language's column.
	 */
	public static Map getLanguages() {
		return m_languages;
	}

	/**
	 * @param id a language id as a login form sends it: the language code.
	 * @return the language code, or null when id is null or not a known language.
	 */
	public static String getLanguageForId(String id) {
		if (id == null || !m_languages.containsKey(id)) {
			return null;
		}
		return id;
	}
}
