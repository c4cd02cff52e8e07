/*
 * A JSP tag that repeats its body once for each map entry. Before each pass it stores the entry's
 * key and value as strings in the request-scoped attributes "key" and "value".
 */
package com.torvelia.Mead.ui.tags;

import java.util.Iterator;
import java.util.Map;

import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Iterates over a map placing the 'key' and 'value' attributes in the page
 * for rendering.
 */
public class MapIterator extends TagSupport {
	private Map m_map;
	private Iterator entries;
	
	public MapIterator() {
		super();
	}
	
	public int doStartTag() {
		// With no map, entries stays null, so setNext returns false and the body is skipped.
		if(m_map != null) {
			entries = m_map.entrySet().iterator();
		}
		
		return setNext() ? EVAL_BODY_INCLUDE : SKIP_BODY;
	}

	public int doAfterBody() {
		return setNext() ? EVAL_BODY_AGAIN : SKIP_BODY;
	}

	private boolean setNext() {
		if(this.entries != null && this.entries.hasNext()){
			Map.Entry entry = (Map.Entry) this.entries.next();
			// toString is called on the key and on the value, so both must be non-null.
			pageContext.setAttribute("key", entry.getKey().toString(),
					PageContext.REQUEST_SCOPE);
			pageContext.setAttribute("value", entry.getValue().toString(),
					PageContext.REQUEST_SCOPE);
			return true;
		}
		
		return false;
	}
	
	public void setmap(Map m) {
		m_map = m;
	}
	
	public Map getMap() {
		return m_map;
	}
}
