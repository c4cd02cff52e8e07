package com.torvelia.mcafee.common.ui;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Holds the exception that ended an action, for the error page.
 */
public class ErrorMsgBean
{
	private Exception m_exception;

	public ErrorMsgBean(Exception e)
	{
		m_exception = e;
	}

	/**
	 * The exception's message, or its class name when it has none.
	 */
	public String getMessage()
	{
		String msg = m_exception.getMessage();
		return msg == null ? m_exception.getClass().getName() : msg;
	}

	/**
	 * The exception's stack trace as text.
	 */
	public String getStackTrace()
	{
		StringWriter sw = new StringWriter();
		m_exception.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}
}
