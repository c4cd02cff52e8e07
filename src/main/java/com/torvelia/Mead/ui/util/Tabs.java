package com.torvelia.Mead.ui.util;

import org.apache.log4j.Logger;

/**
 * The tabs of the UI for one session: the actions they run and the page shown last.
 */
public class Tabs
{
	private static final Logger m_log = Logger.getLogger(Tabs.class);

	/**
	 * The actions of the tabs, in tab order.
	 */
	private static final String[] TAB_ACTIONS = {"displaysummary.do", "displaynotificationlist.do",
		"displayrulelist.do", "displaycontacts.do", "displaysnmpservers.do", "displaycommands.do",
		"displayconfig.do"};

	private String m_lang;
	private String m_page = null;

	/**
	 * @param lang the user's language; null for the default
	 */
	public Tabs(String lang)
	{
		m_lang = lang;
	}

	/**
	 * Records the page being shown.
	 */
	public void setPage(String page)
	{
		m_log.debug("Current page: " + page);
		m_page = page;
	}

	/**
	 * True when action is the action of a tab.
	 */
	public boolean isValidAction(String action)
	{
		for (int i = 0; i < TAB_ACTIONS.length; i++)
		{
			if (TAB_ACTIONS[i].equals(action))
			{
				return true;
			}
		}
		return false;
	}
}
