package com.torvelia.Mead.ui.tags;

/**
 * Shows the contained tag body if the credentials are
 * for a global reviewer, or for a site reviewer when the config
 * allows the site to see global data.
 */
public class SiteReviewerAllowed extends ConfigTag {
	public SiteReviewerAllowed()  {
		super();
	}

	/**
	 * @see javax.servlet.jsp.tagext.Tag#doStartTag()
	 */
	public int doStartTag() {
		// Non-reviewers never pass. The config is read only for site reviewers; global reviewers
		// pass without it.
		return m_userCredentials.isReviewer() 
			&& (!m_userCredentials.isSiteAccount()
			|| m_config.getAllowSiteToViewGlobal())  
			? EVAL_BODY_INCLUDE : SKIP_BODY;
	}
	
}
