/*
 * A JSP tag that repeats its body once for each element of a collection, exposing the current
 * element as the page attribute "item".
 */
package com.torvelia.Mead.ui.tags;

import java.util.Collection;
import java.util.Iterator;

import javax.servlet.jsp.tagext.TagSupport;

/**
 * Iterates over a collection placing each element in the 'item'
 * page attribute.
 */
public class CollectionIter extends TagSupport {
	
	private Collection m_col;
	private Iterator m_it;
	
	public CollectionIter()  {
		super();
	}

	public int doStartTag() {
		// m_col must be set before the tag starts; an empty collection skips the body.
		m_it = m_col.iterator();
		if (setNextItem()) {
			return EVAL_BODY_INCLUDE;
		}
		return SKIP_BODY;
	}
	
	private boolean setNextItem() {
		if (m_it.hasNext()) {
			pageContext.setAttribute("item", m_it.next());
			return true;
		}
		return false;
	}
	
	/**
	 * Each pass advances the iterator, and the loop ends once the elements run out.
	 */
	public int doAfterBody() {
		if (setNextItem()) {
			return EVAL_BODY_AGAIN;
		}
		return SKIP_BODY;
	}

	public void setcollection(Collection col) {
		m_col = col;
	}

	public Collection getcollection() {
		return m_col;
	}	
}
