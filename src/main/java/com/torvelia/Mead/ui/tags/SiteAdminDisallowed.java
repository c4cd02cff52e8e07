package com.torvelia.Mead.ui.tags;

/**
 * Shows the contained tag body if the credentials are
 * for a site admin and the config does NOT allow the site to see
 * global data.
 */
public class SiteAdminDisallowed extends ConfigTag {
	public SiteAdminDisallowed()  {
		super();
	}

	/**
	 * @see javax.servlet.jsp.tagext.Tag#doStartTag()
	 */
	public int doStartTag() {
		// Among non-reviewer site accounts this is the exact complement of SiteAdminAllowed, so
		// each sees exactly one of the two.
		return !m_userCredentials.isReviewer()
			&& m_userCredentials.isSiteAccount()
			&& !m_config.getAllowSiteToViewGlobal()
			? EVAL_BODY_INCLUDE : SKIP_BODY;
	}
	
}
