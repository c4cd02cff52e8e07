package com.torvelia.mcafee.common.ui;

/**
 * Thrown when a parameter or session attribute an action needs is not there.
 */
public class MissingParameterException extends Exception
{
	public MissingParameterException(String message)
	{
		super(message);
	}
}
