package com.torvelia.Mead.ui.tags;

/**
 * Displays the body if this user is a site admin of a site other
 * than the one specified by the "branchnodeid" attribute.
 */
public class AdminNotForThisSite extends CredentialTag {
	/**
	 * Site node id from the "branchnodeid" attribute.
	 */
	private Long m_id;
	
	public AdminNotForThisSite()  {
		super();
	}

	/**
	 * @see javax.servlet.jsp.tagext.Tag#doStartTag()
	 */
	public int doStartTag() {
		
		// Shows the body only to a non-reviewer site account whose root node differs from
		// branchnodeid. Global accounts and reviewers always skip it.
		if (m_userCredentials.isReviewer()) {
			// we are a reviewer, so we have no admin rights to compare with anyway
			return SKIP_BODY;
		} else if (m_userCredentials.isSiteAccount()) {
			// if we aren't an admin of this site then we are an admin of some other site.
			if(m_id.longValue() != m_userCredentials.getRootNodeId().longValue()) {
				return EVAL_BODY_INCLUDE;
			}
		}

		// global has no other site, and current site is the same as ours. No need to display
		return SKIP_BODY;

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
