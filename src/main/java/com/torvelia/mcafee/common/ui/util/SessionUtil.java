package com.torvelia.mcafee.common.ui.util;

import com.torvelia.mcafee.common.ui.MissingParameterException;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * Static helpers for session attributes, the action-taken page and request values.
 */
public class SessionUtil
{
	private static final Logger m_log = Logger.getLogger(SessionUtil.class);

	/**
	 * Returns the session attribute, which must be there.
	 */
	public static Object getSessionAttribute(HttpServletRequest request, String name) throws MissingParameterException
	{
		Object value = request.getSession().getAttribute(name);
		if (value == null)
		{
			throw new MissingParameterException(name);
		}
		return value;
	}

	public static void setSessionAttribute(HttpServletRequest request, String name, Object value)
	{
		request.getSession().setAttribute(name, value);
	}

	/**
	 * Removes the session attribute; one that isn't there is no error.
	 */
	public static void removeSessionAttribute(HttpServletRequest request, String name) throws MissingParameterException
	{
		request.getSession().removeAttribute(name);
	}

	public static boolean sessionAttributeExists(HttpServletRequest request, String name)
	{
		return request.getSession().getAttribute(name) != null;
	}

	/**
	 * Sets the title, text and OK action of the action-taken page.
	 */
	public static void setActionTakenPageAttr(HttpServletRequest request, String title, String desc, String returnAction)
	{
		request.setAttribute("actiontakentitle", title);
		request.setAttribute("actiontakendesc", desc);
		request.setAttribute("returnaction", returnAction);
	}

	public static boolean isNonEmptyString(String s)
	{
		return s != null && s.length() > 0;
	}

	/**
	 * True when s is a long other than value.
	 */
	public static boolean isLongNE(String s, long value)
	{
		try
		{
			return Long.parseLong(s) != value;
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}

	/**
	 * True when s is an int greater than value.
	 */
	public static boolean isIntegerGT(String s, int value)
	{
		try
		{
			return Integer.parseInt(s) > value;
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}

	/**
	 * True when the name of a request parameter starts with prefix.
	 */
	public static boolean atLeastOneStartsWith(HttpServletRequest request, String prefix)
	{
		for (Enumeration e = request.getParameterNames(); e.hasMoreElements();)
		{
			if (((String) e.nextElement()).startsWith(prefix))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Keeps the page's scroll position (parameter scrollY) for the page shown next.
	 */
	public static void setScrollY(HttpServletRequest request)
	{
		String scrollY = request.getParameter("scrollY");
		m_log.debug("Keeping scroll position " + scrollY);
		request.setAttribute("scrollY", scrollY);
	}
}
