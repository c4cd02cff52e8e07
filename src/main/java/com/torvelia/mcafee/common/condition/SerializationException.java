package com.torvelia.mcafee.common.condition;

/**
 * Thrown when the text form of a condition expression is malformed.
 */
public class SerializationException extends Exception
{
	public SerializationException(String message)
	{
		super(message);
	}
}
