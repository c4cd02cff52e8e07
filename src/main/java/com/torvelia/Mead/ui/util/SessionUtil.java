package com.torvelia.Mead.ui.util;

import com.torvelia.Mead.server.Server;
import com.torvelia.Mead.util.Resource;
import com.torvelia.mcafee.common.db.epo.EpoUser;
import com.torvelia.mcafee.common.servlet.util.UserUtil;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * The common session helpers plus the edit rights of the logged-in user.
 */
public class SessionUtil extends com.torvelia.mcafee.common.ui.util.SessionUtil
{
	private static final Logger m_log = Logger.getLogger(SessionUtil.class);

	/**
	 * Whether the user may change contacts, SNMP servers and commands: never a reviewer, always a
	 * global administrator, a site administrator when the configuration lets sites edit targets.
	 */
	public static boolean canEdit(EpoUser user)
	{
		if (user.isReviewer())
		{
			return false;
		}
		return !user.isSiteAccount() || Server.getConfiguration().getAllowSiteToEditTargets().booleanValue();
	}

	/**
	 * Whether the logged-in user may edit.
	 */
	public static boolean canEdit(HttpServletRequest request)
	{
		return canEdit(UserUtil.getEpoUser(request));
	}

	/**
	 * Whether the logged-in user may edit; if not, sets up the action-taken page saying so, with
	 * OK going to returnAction.
	 */
	public static boolean canEdit(HttpServletRequest request, String returnAction)
	{
		if (canEdit(request))
		{
			return true;
		}
		String lang = UserUtil.getLanguageForUser(request);
		m_log.debug("The user may not edit, back to " + returnAction);
		setActionTakenPageAttr(request, Resource.getString("common_action_failed", lang),
			Resource.getString("sessionutil_no_edit_rights", lang), returnAction);
		return false;
	}
}
