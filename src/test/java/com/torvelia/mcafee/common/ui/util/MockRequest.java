/*
 * Stands in for an HTTP request in servlet tests by wrapping a proxy whose every method throws
 * UnsupportedOperationException, so only the methods overridden here work. Parameters keep
 * insertion order, and attributes live in a private MockSession. The session proper is made on
 * demand with a counter-based id and is replaced after invalidate. Dispatchers only record their
 * paths, so the last recorded path is the view an action chose.
 */
package com.torvelia.mcafee.common.ui.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpSession;

/**
 * A request for tests: parameters, attributes, a session, and dispatchers that record what was
 * included or forwarded. Methods it doesn't implement throw UnsupportedOperationException.
 */
public class MockRequest extends HttpServletRequestWrapper
{
	/**
	 * Static, so session ids differ across every MockRequest: MOCKSESSION1, MOCKSESSION2 and so
	 * on.
	 */
	private static int m_sessionCount = 0;

	/**
	 * LinkedHashMap, so getParameterNames lists names in the order they were set; each value is a
	 * one-element array.
	 */
	private Map m_parameters = new LinkedHashMap();
	/**
	 * Request attributes reuse MockSession's table; the null id is never read for them.
	 */
	private MockSession m_attributes = new MockSession(null);
	private MockSession m_session = null;
	private Vector m_dispatched = new Vector();
	private String m_uri = "/";
	private String m_encoding = null;

	public MockRequest()
	{
		// The wrapped request is the throwing proxy, so any wrapper method not overridden fails
		// with the method's name.
		super((HttpServletRequest) unsupported(HttpServletRequest.class));
	}

	/**
	 * A proxy of the interface whose every method throws UnsupportedOperationException.
	 */
	static Object unsupported(Class type)
	{
		return Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, new InvocationHandler()
		{
			public Object invoke(Object proxy, Method method, Object[] args)
			{
				throw new UnsupportedOperationException(method.getName());
			}
		});
	}

	public void setParameter(String name, String value)
	{
		// Replaces any earlier value, so a name holds one value.
		m_parameters.put(name, new String[] {value});
	}

	public void setRequestURI(String uri)
	{
		m_uri = uri;
	}

	/**
	 * The paths given to getRequestDispatcher and then included or forwarded, in order.
	 */
	public Vector getDispatched()
	{
		return m_dispatched;
	}

	public String getParameter(String name)
	{
		String[] values = (String[]) m_parameters.get(name);
		// Null for an unset name, otherwise the first and only value.
		return values == null ? null : values[0];
	}

	public String[] getParameterValues(String name)
	{
		return (String[]) m_parameters.get(name);
	}

	public Enumeration getParameterNames()
	{
		return Collections.enumeration(m_parameters.keySet());
	}

	public Map getParameterMap()
	{
		// A read-only view, so callers cannot change the parameters through it.
		return Collections.unmodifiableMap(m_parameters);
	}

	public Object getAttribute(String name)
	{
		return m_attributes.getAttribute(name);
	}

	public Enumeration getAttributeNames()
	{
		return m_attributes.getAttributeNames();
	}

	public void setAttribute(String name, Object value)
	{
		m_attributes.setAttribute(name, value);
	}

	public void removeAttribute(String name)
	{
		m_attributes.removeAttribute(name);
	}

	public HttpSession getSession()
	{
		return getSession(true);
	}

	/**
	 * The current session; after invalidate a new one with a new id.
	 */
	public HttpSession getSession(boolean create)
	{
		// A new session is made only when create is true and none is live. After invalidate,
		// getSession(false) gives null and getSession(true) gives the next MOCKSESSION id.
		if ((m_session == null || m_session.m_invalid) && create)
		{
			m_session = new MockSession("MOCKSESSION" + (++m_sessionCount));
		}
		return (m_session == null || m_session.m_invalid) ? null : m_session;
	}

	/**
	 * Gives the current session a new id.
	 */
	public String changeSessionId()
	{
		// Needs a live session: with none, session is null and the next line throws
		// NullPointerException.
		MockSession session = (MockSession) getSession(false);
		session.m_id = "MOCKSESSION" + (++m_sessionCount);
		return session.m_id;
	}

	public RequestDispatcher getRequestDispatcher(final String path)
	{
		return new RequestDispatcher()
		{
			// Neither forward nor include writes to the response; both only record the path.
			public void forward(ServletRequest request, ServletResponse response)
			{
				m_dispatched.add(path);
			}

			public void include(ServletRequest request, ServletResponse response)
			{
				m_dispatched.add(path);
			}
		};
	}

	public String getRemoteAddr()
	{
		return "127.0.0.1";
	}

	public String getRequestURI()
	{
		return m_uri;
	}

	public String getContextPath()
	{
		return "";
	}

	public String getMethod()
	{
		return "POST";
	}

	public String getCharacterEncoding()
	{
		return m_encoding;
	}

	public void setCharacterEncoding(String encoding)
	{
		m_encoding = encoding;
	}

	/**
	 * A session holding attributes, with an id.
	 */
	private static class MockSession implements HttpSession
	{
		private String m_id;
		/**
		 * Hashtable rejects null values, which is why setAttribute removes the name when given
		 * null.
		 */
		private Hashtable m_attributes = new Hashtable();
		private long m_created = System.currentTimeMillis();
		private int m_maxInactive = 0;
		boolean m_invalid = false;

		MockSession(String id)
		{
			m_id = id;
		}

		public String getId()
		{
			return m_id;
		}

		public Object getAttribute(String name)
		{
			return m_attributes.get(name);
		}

		public Enumeration getAttributeNames()
		{
			// Enumerates a copy of the keys, so attributes can change while a caller iterates.
			return new Vector(m_attributes.keySet()).elements();
		}

		public void setAttribute(String name, Object value)
		{
			if (value == null)
			{
				m_attributes.remove(name);
			}
			else
			{
				m_attributes.put(name, value);
			}
		}

		public void removeAttribute(String name)
		{
			m_attributes.remove(name);
		}

		public void invalidate()
		{
			m_attributes.clear();
			// Marks the session dead, so getSession replaces it on the next call with create true.
			m_invalid = true;
		}

		public long getCreationTime()
		{
			return m_created;
		}

		public long getLastAccessedTime()
		{
			// Access is not tracked, so this stays the creation time.
			return m_created;
		}

		public boolean isNew()
		{
			return false;
		}

		public void setMaxInactiveInterval(int interval)
		{
			m_maxInactive = interval;
		}

		public int getMaxInactiveInterval()
		{
			return m_maxInactive;
		}

		public ServletContext getServletContext()
		{
			return (ServletContext) unsupported(ServletContext.class);
		}

		public javax.servlet.http.HttpSessionContext getSessionContext()
		{
			return null;
		}

		public Object getValue(String name)
		{
			return getAttribute(name);
		}

		public String[] getValueNames()
		{
			return (String[]) m_attributes.keySet().toArray(new String[0]);
		}

		public void putValue(String name, Object value)
		{
			setAttribute(name, value);
		}

		public void removeValue(String name)
		{
			removeAttribute(name);
		}
	}
}
