package com.torvelia.Mead.ui;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base class for testing a destination.
 */
public class TestDestinationActionBase extends ActionTesterBase
{
	public String validate(HttpServletRequest request) throws Exception
	{
		// This is not implemented. This is something for subclasses to do.
		return null;
	}

	public String execute(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		// This is not implemented. This is something for subclasses to do.
        return null;
	}
}
