package com.torvelia.Mead.util;

import com.torvelia.Mead.db.MappingUtil;

/**
 * Utility class that translates a prod id into a bundle key for product names.
 * Used in conjunction with Resource.getLocalizedCollection.
 */
public class ProductKey implements KeyLookup {
	
	/**
	 * @param id prod id.
	 * @return returns the String key used by a bundle to get the name of the 
	 * product this specific ID represents. The value returned
	 * should be used as the key to the resource bundle so as to obtain a 
	 * string that represents the string in a specific language.
	 * @see com.torvelia.Mead.util.KeyLookup#getKeyFromId(java.lang.String)
	 */
	public String getKeyFromId(String id){
		// The key comes from the product mapping. A null result makes getLocalizedCollection skip
		// this id.
		return MappingUtil.getProductNameKeyFromId(id);
	}
}
