package com.torvelia.Mead.ui.tags;

/**
 * Shows the contained tag body only if the credentials are
 * for a reviewer.
 */
public class ReviewerOnly extends CredentialTag {
	public ReviewerOnly()  {
		super();
	}

	/**
	 * @see javax.servlet.jsp.tagext.Tag#doStartTag()
	 */
	public int doStartTag() {
		// Site and global reviewers alike; exact inverse of AnyAdmin.
		return m_userCredentials.isReviewer() 
			? EVAL_BODY_INCLUDE : SKIP_BODY;
	}
}
