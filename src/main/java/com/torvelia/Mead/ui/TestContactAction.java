package com.torvelia.Mead.ui;

import com.torvelia.Mead.db.AlertingConfig;
import com.torvelia.Mead.server.Server;
import com.torvelia.Mead.util.Progress;
import com.torvelia.Mead.util.Resource;
import com.torvelia.Utility.MailClient;
import com.torvelia.mcafee.common.db.destination.Contact;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Structure for testing out a Contact.
 *
 */
public class TestContactAction extends TestDestinationActionBase
{
	private MailClient m_mailer = null;

	public TestContactAction()
	{
		m_returnPage = "displaycontacts.do";
	}

	/**
	 * Prepares a test email to the contact, sent through the configured SMTP server.
	 */
	protected boolean load(Connection con, long id) throws SQLException
	{
		Contact contact = Contact.getById(con, id);
		if (contact == null)
		{
			return false;
		}
		Vector recipients = new Vector();
		recipients.add(contact.getEmailAddress());
		AlertingConfig config = Server.getConfiguration();
		m_mailer = new MailClient(config.getSmtpServer(),
		                          recipients,
		                          config.getSmtpFromAddr(),
		                          Resource.getString("testemailaction_subject", m_lang),
		                          Resource.getString("testemailaction_body", m_lang));
		return true;
	}

	protected Progress getTest()
	{
		return m_mailer;
	}

	protected void runTest() throws Exception
	{
		m_mailer.send();
	}
}
