package com.torvelia.Mead.ui.tags;

/**
 * Shows the contained tag body if the credentials are
 * for a global admin, or for a site admin when the config
 * allows the site to see global data.
 */
public class SiteAdminAllowed extends ConfigTag {
	public SiteAdminAllowed()  {
		super();
	}

	/**
	 * @see javax.servlet.jsp.tagext.Tag#doStartTag()
	 */
	public int doStartTag() {
		// Reviewers never pass. Global admins pass without the config being read; it is read only
		// for site accounts.
		return !m_userCredentials.isReviewer()
			&& (!m_userCredentials.isSiteAccount()
			|| m_config.getAllowSiteToViewGlobal())
			? EVAL_BODY_INCLUDE : SKIP_BODY;
	}
	
}
