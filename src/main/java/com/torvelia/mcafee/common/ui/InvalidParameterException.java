package com.torvelia.mcafee.common.ui;

/**
 * Thrown when a request parameter has a value the action can't use.
 */
public class InvalidParameterException extends Exception
{
	public InvalidParameterException(String message)
	{
		super(message);
	}
}
