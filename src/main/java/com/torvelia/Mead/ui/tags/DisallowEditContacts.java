package com.torvelia.Mead.ui.tags;

import com.torvelia.Mead.ui.util.SessionUtil;

/**
 * Shows the contained tag body if the user's credentials do not allow
 * editing contacts.
 */
public class DisallowEditContacts extends ConfigTag {
	public DisallowEditContacts() {
		super();
	}

	/**
	 * @see javax.servlet.jsp.tagext.Tag#doStartTag()
	 */
	public int doStartTag() {
		// Exact inverse of AllowEditContacts, so for the same credentials exactly one of the two
		// shows its body.
		return !SessionUtil.canEdit(m_userCredentials) ? EVAL_BODY_INCLUDE : SKIP_BODY;
	}

}
