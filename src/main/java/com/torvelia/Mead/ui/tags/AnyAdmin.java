package com.torvelia.Mead.ui.tags;

/**
 * Shows the contained tag body if the credentials are
 * any kind of admin. This is converse of ReviewerOnly.
 */
public class AnyAdmin extends CredentialTag {
	public AnyAdmin()  {
		super();
	}

	/**
	 * @see javax.servlet.jsp.tagext.Tag#doStartTag()
	 */
	public int doStartTag() {
		// Any non-reviewer passes, site or global; ReviewerOnly is the exact inverse.
		return !m_userCredentials.isReviewer() ? EVAL_BODY_INCLUDE : SKIP_BODY;
	}
}
