package com.torvelia.mcafee.common.ui.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Hashtable;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * A response for tests: keeps the headers and content type set, and captures what is written.
 * Methods it doesn't implement throw UnsupportedOperationException.
 */
public class MockResponse extends HttpServletResponseWrapper
{
	private StringWriter m_output = new StringWriter();
	private PrintWriter m_writer = new PrintWriter(m_output);
	private Hashtable m_headers = new Hashtable();
	private String m_contentType = null;

	public MockResponse()
	{
		super((HttpServletResponse) MockRequest.unsupported(HttpServletResponse.class));
	}

	/**
	 * Everything written so far.
	 */
	public String getOutput()
	{
		m_writer.flush();
		return m_output.toString();
	}

	public PrintWriter getWriter()
	{
		return m_writer;
	}

	public void setContentType(String type)
	{
		m_contentType = type;
	}

	public String getContentType()
	{
		return m_contentType;
	}

	public void setHeader(String name, String value)
	{
		m_headers.put(name, value);
	}

	public void setDateHeader(String name, long date)
	{
		m_headers.put(name, Long.toString(date));
	}

	public String getHeader(String name)
	{
		return (String) m_headers.get(name);
	}
}
