package com.torvelia.mcafee.common.condition;

/**
 * Thrown when a condition expression can't be parsed or turned into a query.
 */
public class SexpException extends Exception
{
	public SexpException(String message)
	{
		super(message);
	}

	public SexpException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
