package com.torvelia.mcafee.common.ui.tables;

/**
 * Thrown when a table's rows don't fit its header.
 */
public class InvalidTableException extends Exception
{
	public InvalidTableException(String message)
	{
		super(message);
	}
}
