package com.torvelia.mcafee.common.util;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * Registry of named resource bundles, each with its class loader and default locale; locales are
 * language codes such as "en".
 */
public class ResourceBase {

	private static final Logger m_log = Logger.getLogger(ResourceBase.class);

	private static final Hashtable m_bundles = new Hashtable();

	private final String m_name;

	private final ClassLoader m_loader;

	private Locale m_defaultLocale;

	private ResourceBase(String name, String defaultLocale, ClassLoader loader) {
		m_name = name;
		m_loader = loader;
		m_defaultLocale = (defaultLocale == null) ? Locale.getDefault() : new Locale(defaultLocale);
	}

	/**
	 * Registers a bundle. The id is also the bundle's base name at the class path root.
	 * @param id the bundle id.
	 * @param defaultLocale the default language; null for the JVM's.
	 * @param loader the class loader that finds the bundle's files.
	 */
	public static void initBundle(String id, String defaultLocale, ClassLoader loader) {
		m_bundles.put(id, new ResourceBase(id, defaultLocale, loader));
	}

	/**
	 * @return the registration of bundle id, or null when it isn't registered.
	 */
	public static ResourceBase getInstance(String id) {
		return (ResourceBase) m_bundles.get(id);
	}

	/**
	 * Sets the language used when a lookup names none.
	 */
	public static void setDefaultLocale(String id, String locale) {
		getInstance(id).m_defaultLocale = new Locale(locale);
	}

	public Locale getDefaultLocale() {
		return m_defaultLocale;
	}

	/**
	 * @param locale a language code; null for the bundle's default.
	 * @return the bundle for that language.
	 */
	public static ResourceBundle getBundle(String id, String locale) {
		ResourceBase base = getInstance(id);
		Locale loc = (locale == null) ? base.m_defaultLocale : new Locale(locale);
		return ResourceBundle.getBundle(base.m_name, loc, base.m_loader);
	}

	/**
	 * @return the text for key, or key itself when the bundle has no text for it.
	 */
	public static String getFromBundle(String id, String key, String locale) {
		try {
			return getBundle(id, locale).getString(key);
		} catch (MissingResourceException e) {
			m_log.debug("No text for " + key + " in " + id);
			return key;
		}
	}

	/**
	 * Formats the text for key with one argument.
	 */
	public static String formatFromBundle(String id, String key, String arg, String locale) {
		return formatFromBundle(id, key, new Object[] {arg}, locale);
	}

	/**
	 * Formats the text for key with <tt>MessageFormat</tt>; the key itself when it has no text.
	 */
	public static String formatFromBundle(String id, String key, Object[] args, String locale) {
		String pattern = getFromBundle(id, key, locale);
		Locale loc = (locale == null) ? getInstance(id).m_defaultLocale : new Locale(locale);
		return new MessageFormat(pattern, loc).format(args);
	}
}
