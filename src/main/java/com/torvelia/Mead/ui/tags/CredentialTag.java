package com.torvelia.Mead.ui.tags;

import com.torvelia.mcafee.common.db.epo.EpoUser;

import javax.servlet.jsp.tagext.TagSupport;

/**
 * Implements the property accessors for an
 * EpoUser used to query the credentials for an action.
 */
public class CredentialTag extends TagSupport {
	/**
	 * Set from the "usercredentials" attribute. Every subclass calls methods on it without a null
	 * check.
	 */
	protected EpoUser m_userCredentials = null;
	
	/**
	 * Default constructor for this tag class.
	 */
	public CredentialTag() {
		super();
	}

	public void setusercredentials(EpoUser user) {
		m_userCredentials = user;
	}

	public EpoUser getusercredentials() {
		return m_userCredentials;
	}	
}
