package com.torvelia.Utility.Hashtable;

import java.util.Collection;
import java.util.Iterator;

/**
 * Last stage of a FormattedHashtable: joins the elements' text with ", ".
 */
class CollectionFormatter {

	Object	localResource	= null;

	public CollectionFormatter(){
		this(null);
	}
	public CollectionFormatter(Object local) {
		localResource = local;
	}
	/**
	 * Joins the elements in iteration order, e.g. "a, b, c"; "" when there are none.
	 */
	public String format(Collection elements) {
		StringBuffer sb = new StringBuffer();
		for (Iterator it = elements.iterator(); it.hasNext();) {
			sb.append(it.next());
			if (it.hasNext()) {
				sb.append(", ");
			}
		}
		return sb.toString();
	}
}
