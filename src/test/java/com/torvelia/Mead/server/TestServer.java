package com.torvelia.Mead.server;

import com.torvelia.mcafee.common.ui.util.MockRequest;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;

/**
 * Starts the server on new in-memory databases for a test, with a servlet configuration that names
 * the shipped translation rules or another file.
 */
public class TestServer
{
	private static int m_count = 0;

	/**
	 * @return the configuration to start the test's servlets with
	 */
	public static ServletConfig start() throws Exception
	{
		return start("TranslationRules.xml");
	}

	/**
	 * @return the configuration to start the test's servlets with, naming the translation rules file
	 */
	public static ServletConfig start(final String translationFile) throws Exception
	{
		Server.init();
		openDatabases();
		Server.loadMappingUtil();
		final ServletContext context = (ServletContext) Proxy.newProxyInstance(TestServer.class.getClassLoader(),
			new Class[] {ServletContext.class}, new InvocationHandler()
			{
				public Object invoke(Object proxy, Method method, Object[] args)
				{
					return method.getName().equals("getInitParameter")
						&& "RuleEngineService.TranslationFile".equals(args[0]) ? translationFile : null;
				}
			});
		return (ServletConfig) Proxy.newProxyInstance(TestServer.class.getClassLoader(),
			new Class[] {ServletConfig.class}, new InvocationHandler()
			{
				public Object invoke(Object proxy, Method method, Object[] args)
				{
					return method.getName().equals("getServletContext") ? context : null;
				}
			});
	}

	/**
	 * Opens new in-memory alerting and epo databases as the server's and reads their configuration.
	 */
	public static void openDatabases() throws Exception
	{
		Properties props = Server.loadProperties();
		String[] names = {"alerting", "epo"};
		for (int i = 0; i < names.length; i++)
		{
			String key = names[i] + ".db.url";
			props.setProperty(key, props.getProperty(key).replaceFirst("jdbc:h2:[^;]*",
				"jdbc:h2:mem:test" + names[i] + (m_count++) + ";DB_CLOSE_DELAY=-1"));
		}
		Server.initDatabase(props);
		Server.reloadConfiguration();
	}

	/**
	 * A request for the action with its parameters (name, value, ...) in the session of first, as
	 * the browser sends it.
	 */
	public static MockRequest request(final MockRequest first, String action, String[] params)
	{
		MockRequest request = new MockRequest()
		{
			public HttpSession getSession(boolean create)
			{
				return first.getSession(create);
			}
		};
		request.setRequestURI("/Salt/" + action);
		for (int i = 0; i < params.length; i += 2)
		{
			request.setParameter(params[i], params[i + 1]);
		}
		return request;
	}
}
