/*
 * Sends a test email to one stored contact, using the SMTP server and from address in the server
 * configuration, and streams the send steps to a popup page. setId supplies the contact id before
 * validate runs. validate looks up the contact and builds the mail client. execute sends with that
 * client, so it depends on validate having returned null.
 */
package com.torvelia.Mead.ui;

import com.torvelia.Mead.db.AlertingConfig;
import com.torvelia.Mead.server.Server;
import com.torvelia.Mead.util.Resource;
import com.torvelia.Utility.MailClient;
import com.torvelia.mcafee.common.db.DatabaseUtil;
import com.torvelia.mcafee.common.db.destination.Contact;
import com.torvelia.mcafee.common.ui.util.SessionUtil;

import java.io.BufferedWriter;
import java.sql.Connection;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Structure for testing out a Contact.
 *
 */
public class TestContactAction extends TestDestinationActionBase
{
	private static final Logger m_log = Logger.getLogger(TestContactAction.class);

	private long m_id = -1;
	private MailClient m_mailer = null;

	/**
	 * Prepares a test email to the contact, sent through the configured SMTP server; a contact
	 * that is gone gets the action taken page.
	 */
	public String validate(HttpServletRequest request) throws Exception
	{
		Contact contact = null;
		// The connection is held only for the lookup and is closed in finally whether or not
		// getById throws.
		Connection con = Server.getDb().getConnection();
		try
		{
			contact = Contact.getById(con, m_id);
		}
		finally
		{
			DatabaseUtil.close(con);
		}
		// With the default id of -1, or a contact that no longer exists, the lookup yields null.
		// The user then gets the action taken page linking back to the contact list.
		if (contact == null)
		{
			SessionUtil.setActionTakenPageAttr(request, Resource.getString("common_action_failed", m_lang),
				Resource.getString("testdestination_not_found", m_lang), "displaycontacts.do");
			return "actiontaken.jsp";
		}
		Vector recipients = new Vector();
		recipients.add(contact.getEmailAddress());
		AlertingConfig config = Server.getConfiguration();
		m_mailer = new MailClient(config.getSmtpServer(), recipients, config.getSmtpFromAddr(),
			Resource.getString("testemailaction_subject", m_lang), Resource.getString("testemailaction_body", m_lang));
		return null;
	}

	/**
	 * Sends the email, streaming its steps to the popup page.
	 */
	public String execute(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		setupProgressListeners(m_mailer, response);
		try
		{
			m_mailer.send();
		}
		catch (Exception e)
		{
			// A send failure is logged but not rethrown, so the listeners are removed and the
			// popup bottom is still written.
			m_log.error(Resource.getString("testemailaction_send_failed"), e);
		}
		removeProgressListeners(m_mailer);
		addPopupBottom(new BufferedWriter(response.getWriter()));
		return "popup_bottom.jsp";
	}

	public void setId(long id)
	{
		m_id = id;
	}
}
