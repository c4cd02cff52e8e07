package com.torvelia.Mead.ui.tags;

/**
 * Displays the body if the user is not a global admin. 
 */
public class NotGlobalAdmin extends CredentialTag {
	public NotGlobalAdmin() {
		super();
	}

	/**
	 * @see javax.servlet.jsp.tagext.Tag#doStartTag()
	 */
	public int doStartTag() {		
		// Exact inverse of GlobalAdminOnly: reviewers and site accounts of either kind see the
		// body.
		if (m_userCredentials.isReviewer() || m_userCredentials.isSiteAccount()) {
			return EVAL_BODY_INCLUDE;
		} else {
			return SKIP_BODY;
		}
	}
}
