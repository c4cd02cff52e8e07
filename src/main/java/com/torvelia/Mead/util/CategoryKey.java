package com.torvelia.Mead.util;

import com.torvelia.Mead.db.MappingUtil;

/**
 *         Utility class that translates a prod id into a bundle key for category names.
 *         Used in conjunction with Resource.getLocalizedCollection.
 */
public class CategoryKey implements KeyLookup {
	
	/**
	 * @param id prod id.
	 * @return returns the String key used by a bundle to get the name 
	 * of the category this specific product belongs to. The value returned
	 * should be used as the key to the resource bundle so as to obtain a 
	 * string that represents the string in a specific language.
	 * @see com.torvelia.Mead.util.KeyLookup#getKeyFromId(java.lang.String)
	 */
	public String getKeyFromId(String id){
		// The key comes from the category mapping. A null result makes getLocalizedCollection skip
		// this id rather than add an entry.
		return MappingUtil.getCategoryNameKeyFromId(id);
	}
}
