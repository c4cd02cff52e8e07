/*
 * Supplies the element view of a Hashtable as its key set; the no-argument constructor stores a
 * null resource.
 */
package com.torvelia.Utility.Hashtable;

import java.util.Collection;
import java.util.Hashtable;

class ElementFormatter {
	Object	localResource	= null;
	
	public ElementFormatter(){
		this(null);
	}
	public ElementFormatter(Object local) {
		localResource = local;
	}
	public Collection convert(Hashtable keysHash) {
		// keySet is a live view backed by the table, so later puts and removes show up in it.
		return keysHash.keySet();
	}
}
