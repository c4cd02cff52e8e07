package com.torvelia.Mead.util;

/**
 * Utility class that translates a particular id into a bundle key.
 * Used in conjunction with Resource.getLocalizedCollection.
 */
public interface KeyLookup {
	
	/**
	 * @param id
	 * @return Returns the String key used by a bundle; could be used to obtain a 
	 * readable sting of the id in a particular language.
	 */
	String getKeyFromId(String id);
}
