package com.torvelia.mcafee.common.ui.util;

import org.apache.log4j.Logger;

/**
 * Checks email addresses typed into the forms.
 */
public class EmailParamUtil
{
	private static final Logger m_log = Logger.getLogger(EmailParamUtil.class);

	/**
	 * True for one address of the form local@domain: a single @, no blanks or separators, and a
	 * domain of non-empty dot-separated labels.
	 *
	 * @param lang the user's language (the check is the same for every language)
	 */
	public static boolean isValidEmail(String email, String lang)
	{
		int at = email.indexOf('@');
		String domain = email.substring(at + 1);
		boolean valid = at > 0 && domain.indexOf('@') == -1 && domain.length() > 0
			&& !domain.startsWith(".") && !domain.endsWith(".") && domain.indexOf("..") == -1;
		for (int i = 0; valid && i < email.length(); i++)
		{
			char c = email.charAt(i);
			valid = !Character.isWhitespace(c) && ",;:<>()[]\"\\".indexOf(c) == -1;
		}
		m_log.debug("Email address " + email + (valid ? " is valid." : " is not valid."));
		return valid;
	}
}
