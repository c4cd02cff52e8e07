/*
 * translate returns the very collection it receives and ignores the locale argument; the
 * constructor only stores the given resource.
 */
package com.torvelia.Utility.Hashtable;

import java.util.Collection;

class CollectionI18n {

	Object	localResource	= null;
		
	public CollectionI18n(Object local) {
		localResource = local;
	}
	
	public Collection translate(Collection elements, Object local) {
		return elements;
	}
}
