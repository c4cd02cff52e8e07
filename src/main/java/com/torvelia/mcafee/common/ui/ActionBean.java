package com.torvelia.mcafee.common.ui;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * One user action: the controller fills the bean from the request, validates it and executes it.
 */
public interface ActionBean
{
	/**
	 * Fills the bean from the request.
	 */
	public void initBean(HttpServletRequest request) throws Exception;

	/**
	 * Returns null when the bean may be executed, otherwise the page or action to go to instead.
	 */
	public String validate(HttpServletRequest request) throws Exception;

	/**
	 * Does the work and returns the page or action to go to next.
	 */
	public String execute(HttpServletRequest request, HttpServletResponse response) throws Exception;
}
