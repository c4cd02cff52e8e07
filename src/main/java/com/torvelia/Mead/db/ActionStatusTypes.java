/*
 * Integer codes for the status of an action run: -1 while it is still in progress, 0 on success
 * and 1 on failure.
 */
package com.torvelia.Mead.db;

//**************************************************************************************************
//Class: ActionStatusTypes
//**************************************************************************************************
/**
* Enumeration for Action Run status types.
*/

//**************************************************************************************************

public class ActionStatusTypes
{
	/**
	 * Negative, so it stays apart from the finished results 0 and 1.
	 */
	public static final int ACTION_IN_PROGRESS	= -1;
	public static final int ACTION_SUCCESS		= 0;
	public static final int ACTION_FAILED		= 1;
}
