package com.torvelia.mcafee.common.ui;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Closes the notification details page and goes back to the notification list.
 */
public class CloseDetailsActionBean implements ActionBean
{
	public void initBean(HttpServletRequest request)
	{
	}

	public String validate(HttpServletRequest request)
	{
		return null;
	}

	public String execute(HttpServletRequest request, HttpServletResponse response)
	{
		return "displaynotificationlist.do";
	}
}
