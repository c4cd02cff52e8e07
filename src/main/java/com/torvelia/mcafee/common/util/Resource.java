package com.torvelia.mcafee.common.util;

import java.util.Properties;

/**
 * Static access to the common bundle NaiBaseBundle and to required and optional properties.
 */
public class Resource {

	/**
	 * Id and base name of the common bundle.
	 */
	private static final String COMMON_BUNDLE = "NaiBaseBundle";

	static {
		ResourceBase.initBundle(COMMON_BUNDLE, null, Resource.class.getClassLoader());
	}

	/**
	 * Sets the default language of the common bundle.
	 */
	public static void setDefaultLocale(String locale) {
		ResourceBase.setDefaultLocale(COMMON_BUNDLE, locale);
	}

	/**
	 * @return the common text for key in the default language, or key when there is none.
	 */
	public static String getString(String key) {
		return ResourceBase.getFromBundle(COMMON_BUNDLE, key, null);
	}

	/**
	 * Formats the common text for key; the key itself when there is none.
	 */
	static String format(String key, Object[] args, String locale) {
		return ResourceBase.formatFromBundle(COMMON_BUNDLE, key, args, locale);
	}

	/**
	 * @return the property's value, or def when it is missing or empty.
	 */
	public static String getStringOrDefault(Properties props, String key, String def) {
		String value = props.getProperty(key);
		if (value == null || value.trim().length() == 0) {
			return def;
		}
		return value.trim();
	}

	/**
	 * @param exc_msg where the property should be, for the exception's message.
	 * @return the property's value.
	 * @throws ResourceException when the property is missing or empty.
	 */
	public static String getStringOrThrow(Properties props, String key, String exc_msg)
		throws ResourceException {
		String value = getStringOrDefault(props, key, null);
		if (value == null) {
			throw new ResourceException("Missing " + key + ": " + exc_msg);
		}
		return value;
	}
}
