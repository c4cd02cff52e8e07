package com.torvelia.Mead.ui.tags;

/**
 * Displays the body if this user is an admin of the site
 * specified by the "branchnodeid" attribute.
 */
public class AdminForThisSite extends CredentialTag {
	/**
	 * Site node id from the "branchnodeid" attribute.
	 */
	private Long m_id;
	
	public AdminForThisSite()  {
		super();
	}

	/**
	 * @see javax.servlet.jsp.tagext.Tag#doStartTag()
	 */
	public int doStartTag() {
		// The reviewer check comes first, so a reviewer site account never sees the body. Ids are
		// compared by longValue so equal values in distinct Long objects match.
		if (m_userCredentials.isReviewer()) {
			// reviewer so we are not an admin.
			return SKIP_BODY;
		} else if (m_userCredentials.isSiteAccount()) {
			// we are a site account, but is this our site?
			if(m_id.longValue() == m_userCredentials.getRootNodeId().longValue()) {
				// this is our site so we are an admin
				return EVAL_BODY_INCLUDE;
			} else {
				// not our site so we are not an admin
				return SKIP_BODY;
			}
		} else {
			// global must be an admin
			return EVAL_BODY_INCLUDE;
		}

	}

	/**
	 * Takes a long primitive and properly sets the ID.
	 */
	public void setbranchnodeid(long id) {
		// Wraps the primitive so both setters fill the same field.
		setbranchnodeid(new Long(id));
	}
	
	public Long getbranchnodeid() {
		return m_id;
	}

	public void setbranchnodeid(Long id) {
		m_id = id;
	}
}
