package com.torvelia.mcafee.common.ui;

import com.torvelia.mcafee.common.db.epo.EpoUser;
import com.torvelia.mcafee.common.servlet.util.UserUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * Base of the action beans: knows the logged-in user and his language, and copies the request
 * parameters into the bean's setters.
 */
public abstract class ActionBeanBase implements ActionBean
{
	private static final Logger m_log = Logger.getLogger(ActionBeanBase.class);

	/**
	 * The logged-in user's language; null before login.
	 */
	protected String m_lang = null;

	/**
	 * The logged-in user; null before login.
	 */
	protected EpoUser m_user = null;

	/**
	 * Takes the user and language from the session, then the request parameters.
	 */
	public void initBean(HttpServletRequest request) throws Exception
	{
		m_lang = UserUtil.getLanguageForUser(request);
		m_user = UserUtil.getEpoUser(request);
		initBean(request, this);
	}

	/**
	 * Calls, for each request parameter "name", the bean's public setName with the value
	 * converted to the setter's type: String, int, Integer, long, Long, boolean or Boolean.
	 * Parameters without such a setter are left alone, and so are empty values for setters that
	 * don't take a String.
	 */
	public static void initBean(HttpServletRequest request, Object bean) throws Exception
	{
		Method[] methods = bean.getClass().getMethods();
		for (Enumeration e = request.getParameterNames(); e.hasMoreElements();)
		{
			String name = (String) e.nextElement();
			String value = request.getParameter(name);
			Method setter = findSetter(methods, name);
			if (setter == null)
			{
				continue;
			}
			Class type = setter.getParameterTypes()[0];
			Object arg = value;
			if (type != String.class)
			{
				if (value.length() == 0)
				{
					continue;
				}
				if (type == Integer.TYPE || type == Integer.class)
				{
					arg = Integer.valueOf(value);
				}
				else if (type == Long.TYPE || type == Long.class)
				{
					arg = Long.valueOf(value);
				}
				else
				{
					arg = Boolean.valueOf(value);
				}
			}
			m_log.debug("Setting " + name + " on " + bean.getClass().getName());
			try
			{
				setter.invoke(bean, new Object[] {arg});
			}
			catch (InvocationTargetException ite)
			{
				Throwable t = ite.getTargetException();
				throw (t instanceof Exception) ? (Exception) t : ite;
			}
		}
	}

	/**
	 * The one-argument setter for the property, a String one before the others.
	 */
	private static Method findSetter(Method[] methods, String name)
	{
		if (name.length() == 0)
		{
			return null;
		}
		String setterName = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
		Method found = null;
		for (int i = 0; i < methods.length; i++)
		{
			Class[] params = methods[i].getParameterTypes();
			if (params.length == 1 && methods[i].getName().equals(setterName) && isSupported(params[0]))
			{
				if (params[0] == String.class)
				{
					return methods[i];
				}
				found = methods[i];
			}
		}
		return found;
	}

	private static boolean isSupported(Class type)
	{
		return type == String.class || type == Integer.TYPE || type == Integer.class
			|| type == Long.TYPE || type == Long.class || type == Boolean.TYPE || type == Boolean.class;
	}
}
