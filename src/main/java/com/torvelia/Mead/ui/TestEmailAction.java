/*
 * Sends a test email to an address entered on the configuration page. The SMTP server and from
 * address come from the request, or from the server configuration when they were never set.
 * Setters fill the three fields before validate runs. validate supplies the defaults and rejects
 * null or empty values with an action taken page leading back to the configuration display.
 * execute builds the mail client, streams its progress to a popup and always finishes the popup
 * page.
 */
package com.torvelia.Mead.ui;

import com.torvelia.Mead.db.AlertingConfig;
import com.torvelia.Mead.server.Server;
import com.torvelia.Mead.util.Resource;
import com.torvelia.Utility.MailClient;
import com.torvelia.mcafee.common.ui.util.SessionUtil;

import java.io.BufferedWriter;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class TestEmailAction extends ActionTesterBase
{
	private String m_recipient;
	private String m_server;
	private String m_from;
	
	public TestEmailAction()
	{
		// Empty.  Set through the setters.
	}
	
	public String validate(HttpServletRequest request) throws Exception
	{
		AlertingConfig config = Server.getConfiguration();
		// Only a value that was never set falls back to configuration. A value set to an empty
		// string stays empty and fails the length check below.
		if (m_server == null)
		{
			m_server = config.getSmtpServer();
		}
		if (m_from == null)
		{
			m_from = config.getSmtpFromAddr();
		}
		String msg = null;
		// Null is checked before length, so if one field is null and another is empty, the null
		// message is the one reported.
		if (m_recipient != null && m_server != null && m_from != null)
		{
			if (m_recipient.length() > 0 && m_server.length() > 0 && m_from.length() > 0)
			{
				return null;
			}
			else
			{
				msg = Resource.getString("testemail_action_value_length_0", m_lang);
			}
		}
		else
		{
			msg = Resource.getString("testemailaction_value_was_null", m_lang);
		}
		
		String title = Resource.getString("testemailaction_validation_failed", m_lang);
		
		Logger log = Logger.getLogger(TestEmailAction.class);
		log.error(title + "\n" + msg);
		
		SessionUtil.setActionTakenPageAttr(request, title, msg, "displayconfig.do");
		
		return "actiontaken.jsp";
	}

	public String execute(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		Vector recipients = new Vector();
		recipients.add(m_recipient);
		try
		{
			MailClient mailer = new MailClient(
					m_server,
					recipients,
					m_from,
					Resource.getString("testemailaction_subject", m_lang),
					Resource.getString("testemailaction_body", m_lang));
			
			setupProgressListeners(mailer, response);
			
			// And away we go.
			mailer.send();
			
			removeProgressListeners(mailer);
		}
		catch (Exception e)
		{
			// Any failure while building or sending the mail is logged and not rethrown, so the
			// popup bottom below is still written.
			String message = Resource.getString("testemailaction_send_failed", m_lang); 
			Logger log = Logger.getLogger(TestEmailAction.class);
			log.error(message, e);
		}
		BufferedWriter out = new BufferedWriter(response.getWriter());
		addPopupBottom(out);
		return "popup_bottom.jsp";
	}
	
	public void setRecipient(String email)
	{
		m_recipient = email;
	}
	
	public String getRecipient()
	{
		return m_recipient;
	}
	
	public void setSmtpServer(String server)
	{
		m_server = server;
	}
	
	public String getSmtpServer()
	{
		return m_server;
	}
	
	public void setSmtpFromAddr(String from)
	{
		m_from = from;
	}
	
	public String getSmtpFromAddr()
	{
		return m_from;
	}
}
