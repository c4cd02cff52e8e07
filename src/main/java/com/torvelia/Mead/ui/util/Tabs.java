package com.torvelia.Mead.ui.util;

import org.apache.log4j.Logger;

/**
 * The tabs of the UI for one session and the actions they run.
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

	/**
	 * @param lang the user's language; the tabs' actions are the same in every language
	 */
	public Tabs(String lang)
	{
	}

	/**
	 * Logs the page being shown.
	 */
	public void setPage(String page)
	{
		m_log.debug("Current page: " + page);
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
