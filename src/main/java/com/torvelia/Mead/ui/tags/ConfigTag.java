package com.torvelia.Mead.ui.tags;

import com.torvelia.Mead.db.AlertingConfig;

/**
 * Implements the property accessors for an
 * AlertingConfig used to query the configuration
 * for an action.
 */
public class ConfigTag extends CredentialTag {
	/**
	 * Subclasses read m_config without a null check, so the config attribute must be supplied
	 * wherever they read it.
	 */
	protected AlertingConfig m_config = null;
	
	/**
	 * Default constructor for this tag class.
	 */
	public ConfigTag() {
		super();
	}

	public void setconfig(AlertingConfig config) {
		m_config = config;
	}

	public AlertingConfig getconfig() {
		return m_config;
	}	
}
