package com.torvelia.Mead.RuleEngine;

/**
 * Maps a full token symbol to its string.
 */
public interface TranslatorInterface
{
	/**
	 * Lookup a string from the translator.
	 * @param key the key used to find the string (this is the full token value, that is, symbol).
	 */
	public String lookup(String key);
}
