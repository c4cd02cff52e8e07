package com.torvelia.Mead.util;

/**
 * Utility class used when the ids are already translated into 
 * bundle key string representations.
 */
public class ResourceBundleKey implements KeyLookup {
	/**
	 * @param id id.
	 * @return returns the String key.
	 * @see com.torvelia.Mead.util.KeyLookup#getKeyFromId(java.lang.String)
	 */
	public String getKeyFromId(String id){
		// Identity mapping: the id already is the bundle key.
		return id;
	}
}
