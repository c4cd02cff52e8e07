// Stand-in for the MessageTag of the Jakarta i18n tag library.
package org.apache.taglibs.i18n;

import java.io.IOException;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.log4j.Logger;

/**
 * Prints the text for <code>key</code> from the ResourceBundle held in the request attribute that
 * <code>bundleRef</code> names; the key itself when there is no bundle or no text for it.
 */
public class MessageTag extends TagSupport {

	private static final Logger m_log = Logger.getLogger(MessageTag.class);

	private String m_key;

	private String m_bundleRef;

	public void setKey(String key) {
		m_key = key;
	}

	public void setBundleRef(String bundleRef) {
		m_bundleRef = bundleRef;
	}

	public int doEndTag() throws JspException {
		String text = m_key;
		ResourceBundle bundle = (ResourceBundle) pageContext.getRequest().getAttribute(m_bundleRef);
		try {
			if (bundle != null)
				text = bundle.getString(m_key);
		} catch (MissingResourceException e) {
			m_log.debug("No text for " + m_key + " in " + m_bundleRef);
		}
		try {
			pageContext.getOut().print(text);
		} catch (IOException e) {
			throw new JspException(e);
		}
		return EVAL_PAGE;
	}

	public void release() {
		super.release();
		m_key = null;
		m_bundleRef = null;
	}
}
