package com.torvelia.mcafee.common.servlet.util;

import com.torvelia.mcafee.common.db.epo.EpoUser;
import com.torvelia.Mead.server.Server;
import com.torvelia.mcafee.common.util.LocaleName;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * Keeps the logged-in user and his language in the session.
 */
public class UserUtil
{
	private static final Logger m_log = Logger.getLogger(UserUtil.class);

	/**
	 * Session attribute holding the EpoUser.
	 */
	public static final String USER_CREDENTIALS = "userCredentials";

	/**
	 * Session attribute holding the user's language code.
	 */
	public static final String USER_LANGUAGE = "userLanguage";

	public static boolean isUserAuthenticated(HttpServletRequest request)
	{
		return getEpoUser(request) != null;
	}

	/**
	 * The logged-in user, or null.
	 */
	public static EpoUser getEpoUser(HttpServletRequest request)
	{
		HttpSession session = request.getSession(false);
		return session == null ? null : (EpoUser) session.getAttribute(USER_CREDENTIALS);
	}

	/**
	 * The language of the logged-in user, or null when nobody is logged in.
	 */
	public static String getLanguageForUser(HttpServletRequest request)
	{
		if (!isUserAuthenticated(request))
		{
			return null;
		}
		return (String) request.getSession().getAttribute(USER_LANGUAGE);
	}

	/**
	 * Logs the user in, with the language the login request chose (parameter LanguageId) or the
	 * server's default.
	 */
	public static void saveEpoUser(EpoUser user, HttpServletRequest request)
	{
		m_log.debug("Saving user " + user.getUserName() + " in the session.");
		HttpSession session = request.getSession();
		session.setAttribute(USER_CREDENTIALS, user);
		String language = LocaleName.getLanguageForId(request.getParameter("LanguageId"));
		session.setAttribute(USER_LANGUAGE, language != null ? language : Server.getDefaultLocale());
	}

	/**
	 * Logs the user out of this session.
	 */
	public static void clearEpoUser(HttpServletRequest request)
	{
		HttpSession session = request.getSession(false);
		if (session != null)
		{
			session.removeAttribute(USER_CREDENTIALS);
			session.removeAttribute(USER_LANGUAGE);
		}
	}
}
