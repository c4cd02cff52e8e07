package com.torvelia.Mead.ui.tags;

import com.torvelia.Mead.ui.util.SessionUtil;

/**
 * Shows the contained tag body if the user's credentials allow
 * editing contacts.
 */
public class AllowEditContacts extends ConfigTag {
	public AllowEditContacts() {
		super();
	}

	/**
	 * @see javax.servlet.jsp.tagext.Tag#doStartTag()
	 */
	public int doStartTag() {
		// The inherited config is not consulted; DisallowEditContacts uses the exact inverse.
		return SessionUtil.canEdit(m_userCredentials) ? EVAL_BODY_INCLUDE : SKIP_BODY;
	}

}
