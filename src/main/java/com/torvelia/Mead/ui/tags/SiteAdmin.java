package com.torvelia.Mead.ui.tags;

import com.torvelia.Mead.db.AlertingConfig;

/**
 * Figures out what markup to display based upon the user's credentials.
 * If this is a site admin and the global site allows site admins to
 * see global information, it outputs yesMarkup, else it outputs noMarkup.
 * noMarkup is default.
 */
public class SiteAdmin extends CredentialTag {
	/**
	 * The config is read only for site accounts, so it may be left unset for pages seen only by
	 * global users.
	 */
	private AlertingConfig m_config = null;
	/**
	 * Empty defaults mean an unset markup attribute yields an empty string rather than null.
	 */
	private String m_yesMarkup = "";
	private String m_noMarkup = "";
	
	public SiteAdmin()  {
		super();
	}

	/**
	 * @see javax.servlet.jsp.tagext.Tag#doStartTag()
	 */
	public int doStartTag() {
		// isReviewer is not checked, so any site account counts here, reviewer or not.
		if (m_userCredentials.isSiteAccount() && m_config.getAllowSiteToViewGlobal()) {
			// site admin and sites allowed to view global, so display simple markup.
			pageContext.setAttribute("markup", m_yesMarkup);
		} else {
			// something else on display more advanced markup.
			pageContext.setAttribute("markup", m_noMarkup);
		}
		// The body is always evaluated; only the "markup" page attribute varies.
		return EVAL_BODY_INCLUDE;
	}

	public void setconfig(AlertingConfig config) {
		m_config = config;
	}

	public AlertingConfig getconfig() {
		return m_config;
	}

	public void setyesmarkup(String asString) {
		m_yesMarkup = asString;
	}
	
	public String getyesmarkup() {
		return m_yesMarkup;
	}

	public void setnomarkup(String asString) {
		m_noMarkup = asString;
	}
	
	public String getnomarkup() {
		return m_noMarkup;
	}
}
