package com.torvelia.Mead.ui.tags;

/**
 * Shows the contained tag body only if the credentials are
 * for a global admin.
 */
public class GlobalAdminOnly extends CredentialTag {
	public GlobalAdminOnly()  {
		super();
	}

	/**
	 * @see javax.servlet.jsp.tagext.Tag#doStartTag()
	 */
	public int doStartTag() {
		// A global admin is neither a site account nor a reviewer; NotGlobalAdmin is the exact
		// inverse.
		return !m_userCredentials.isSiteAccount() && !m_userCredentials.isReviewer()
			? EVAL_BODY_INCLUDE : SKIP_BODY;
	}
}
