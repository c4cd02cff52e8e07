/*
 * A Hashtable whose get falls back to the wrapped context when no local entry exists.
 */
package com.torvelia.Utility;

import java.util.Hashtable;

public class LocalContext extends Hashtable {

	Hashtable context;

	public LocalContext(Hashtable context) {
		this.context = context;
	}

	public synchronized Object get(Object key) {
		Object object = super.get(key);
		if (object == null) {
			object = context.get(key);
		}
		return object;
	}
}
