package com.torvelia.Utility;

import com.torvelia.Mead.db.ActionStatusTypes;
import com.torvelia.Mead.util.Progress;
import com.torvelia.Mead.util.ProgressListener;
import com.torvelia.Mead.util.Resource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.apache.log4j.Logger;

import java.util.Base64;

/**
 * Sends mail by talking SMTP over a plain socket; this class does not rely on J2EE mail.
 */
public class MailClient implements Progress {

	private static final Logger m_log = Logger
			.getLogger(MailClient.class);

	private String m_mailServer;

	private int m_port = 25;

	private List m_recipients;

	private String m_sender;

	private String m_subject = "";

	private String m_body = "";
	private String m_priority="";
	private ArrayList m_progListeners = new ArrayList();

	private static final int NUM_STEPS = 7;

	private int m_errNo = -1;

	/**
	 * Constructor
	 */
	public MailClient() {

	}

	/**
	 * Constructor
	 * 
	 * @param mailServer
	 * @param recipients
	 * @param sender
	 * @param subject
	 * @param body
	 */
	public MailClient(String mailServer, List recipients, String sender, String subject, String body) {

		m_mailServer = mailServer;
		m_recipients = recipients;
		m_sender = sender;
		m_subject = subject;
		m_body = body;

	}



	/**
	 * Sends the message.
	 */
	public void send() throws MailClientException, IOException {
		m_log.debug("Sending email");
		Socket socket = new Socket();
		OutputStreamWriter out = null;
		BufferedReader in = null;
		int step = 1;

		try {
			// validating
			dispatchSimpleProgress(step, "mailclient_validating", true, true);
			m_log.debug("Validating data");
			validateData();
			dispatchSimpleProgress(step, "common_success", false, true);
			step++;

			// connecting
			dispatchFormattedProgress(step, "mailclient_connecting", new Object[] { m_mailServer, new Integer(m_port) }, true, true);
			m_log.debug("Connecting to the server.");

			// Connect on the configured port
			SocketAddress endpoint = new InetSocketAddress(m_mailServer, m_port);

			socket.connect(endpoint);
              
			out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
			in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			// check for good response
			readAndVerifyResponse(in, 220);

			dispatchSimpleProgress(step, "common_success", false, true);
			step++;

			// helo
			dispatchSimpleProgress(step, "mailclient_helo", true, true);
			StringBuffer heloMsg = new StringBuffer();
			heloMsg.append("HELO ").append(socket.getLocalAddress().getHostName()).append("\r\n");
			
			        
			m_log.debug("Sending HELO: " + heloMsg.toString());
                                        
			out.write(heloMsg.toString());
			out.flush();
			readAndVerifyResponse(in, 250);
			dispatchSimpleProgress(step, "common_success", false, true);
			step++;

			// MAIL FROM
			dispatchSimpleProgress(step, "mailclient_from", true, true);
			StringBuffer mailFromMsg = new StringBuffer();
			mailFromMsg.append("MAIL FROM: <").append(m_sender).append(">\r\n");
			m_log.debug("Sending MAIL FROM: " + mailFromMsg.toString());
			out.write(mailFromMsg.toString());
			out.flush();
			readAndVerifyResponse(in, 250);
			dispatchSimpleProgress(step, "common_success", false, true);

			step++;

			// RCPT TO
			ListIterator lit = m_recipients.listIterator();
			dispatchSimpleProgress(step, "mailclient_rcpt", true, true);
			while (lit.hasNext()) {
				Object obj = lit.next();
				if (obj == null) {
					continue;
				}
				String addr = obj.toString();
				m_log.debug("Setting mail RCPT TO: <" + addr + ">");
				if (addr.length() > 0) {
					StringBuffer rcptMsg = new StringBuffer();
					rcptMsg.append("RCPT TO: <").append(addr).append(">");
					m_log.debug("Sending RCPT: " + rcptMsg.toString());
					out.write(rcptMsg.toString());
					out.write("\r\n");
					out.flush();
					readAndVerifyResponse(in, 250);
				}
			}
			dispatchSimpleProgress(step, "common_success", false, true);
			step++;

			// body
			dispatchSimpleProgress(step, "mailclient_sending", true, true);
			m_log.debug("Sending message.");
			// DATA
			out.write("DATA\r\n");
			out.flush();
			// data
			readAndVerifyResponse(in, 354);

			// Set the encoding type.
			out.write("Content-type: text/plain; charset=UTF-8\r\n");
			out.write("Content-Transfer-Encoding: 8bit\r\n");

			// Priority headers
			if ("0".equals(m_priority)) {
				out.write("X-Priority: 5 (Lowest)\r\n");
				out.write("X-MSMail-Priority: Low\r\n");
				out.write("Importance: Low\r\n");
			} else if ("2".equals(m_priority)) {
				out.write("X-Priority: 1 (Highest)\r\n");
				out.write("X-MSMail-Priority: High\r\n");
				out.write("Importance: High\r\n");
			}

			StringBuffer s = new StringBuffer();
			s.append("From: \"").append(m_sender).append("\" <").append(m_sender).append(">\r\n");
			out.write(s.toString());

			s = new StringBuffer();
			ListIterator toRecipients = m_recipients.listIterator();
			while (toRecipients.hasNext()) {
				Object obj = toRecipients.next();
				if (obj == null) {
					continue;
				}
				String addr = obj.toString();
				if (addr.length() > 0) {
					if (s.length() != 0) {
						s.append(",");
					}
					s.append("\"").append(addr).append("\"").append("<").append(addr).append(">");
				}
			}
			s.insert(0, "To: ");
			s.append("\r\n");
			out.write(s.toString());

			if (m_subject != null && m_subject.length() > 0) {
				StringBuffer subject = new StringBuffer();
				subject.append("Subject: =?UTF-8?B?");
				Base64.Encoder enc = Base64.getMimeEncoder();
				byte[] data = m_subject.getBytes("UTF-8");
				String encoded = enc.encodeToString(data);
				String[] lines = encoded.split("\n");
				for (int i=0; i < lines.length; i++) {
					subject.append(lines[i].trim());
				}
				subject.append("?=\r\n");
				m_log.debug(subject.toString());
				out.write(subject.toString());
			} else {
				out.write("Subject: \r\n");
			}

			s = new StringBuffer();
			// A body line that starts with a period gets a second one, so the server does not take
			// it for the end of the message
			s.append("\r\n").append(m_body.replaceAll("(?m)^\\.", ".."));
			out.write(s.toString());

			// send message by really sending
			// a period on a line with nothing on
			// after it
			out.write("\r\n.\r\n");
			out.flush();
			// expect 250 for ok
			readAndVerifyResponse(in, 250);

			dispatchSimpleProgress(step, "common_success", false, true);
			step++;

			// disconnecting
			dispatchSimpleProgress(step, "mailclient_disconnecting", true, true);
			// QUIT
			out.write("QUIT\r\n");
			out.flush();
			// expect 221
			readAndVerifyResponse(in, 221);

			m_log.debug("Done.");

			dispatchSimpleProgress(step, "common_success", false, true);
			step++;

		} catch (UnknownHostException uhe) {
			dispatchFormattedProgress(step, "mailclient_unabletoresolve", new Object[] { uhe.getMessage() }, false, false);
			throw uhe;

		} catch (IOException ioe) {
			dispatchFormattedProgress(step, "common_failed", new Object[] { ioe.getMessage() }, false, false);
			throw ioe;

		} catch (MailClientException mce) {
			dispatchFormattedProgress(step, "common_failed", new Object[] { mce.getMessage() }, false, false);
			throw mce;

		} finally {
			socket.close();

		}

	}

	/**
	 * Validates the data that has been set.
	 * 
	 * @throws MailClientException
	 */
	private void validateData() throws MailClientException {
		if (m_mailServer == null || m_recipients == null || m_sender == null || m_body == null) {
			throw new MailClientException("Internal Error: MailClient not configured properly before send()");
		}
		if (m_recipients.size() == 0) {
			throw new MailClientException(Resource.getString("mailclient_failed_no_recipients"));
		}

	}

	/**
	 * Reads one response, up to the last line of a multi-line one, and checks its result code.
	 * 
	 * @param in
	 * @param expRet
	 * @throws MailClientException
	 * @throws IOException
	 */
	private void readAndVerifyResponse(BufferedReader in, int expRet) throws MailClientException, IOException {
		String res = in.readLine();
		// Each line but the last of a multi-line response has a '-' after its code
		while (res != null && res.length() > 3 && res.charAt(3) == '-') {
			res = in.readLine();
		}
		m_errNo = getResult(res);
		if (m_errNo != expRet) {
			throw new MailClientException(Resource.formatString("mailclient_bad_response", res));
		}
	}

	/**
	 * Parses the result: the three-digit code a response line starts with.
	 * 
	 * @param s
	 * @return -1 when there is no line or it does not start with a code
	 */
	private int getResult(String s) {
		if (s == null || s.length() < 3) {
			return -1;
		}
		try {
			return Integer.parseInt(s.substring(0, 3));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * Returns the mailServer.
	 * 
	 * @return String
	 */
	public String getMailServer() {
		return m_mailServer;
	}

	/**
	 * Sets the mailServer.
	 * 
	 * @param mailServer
	 */
	public void setMailServer(String mailServer) {
		m_mailServer = mailServer;
	}



	/**
	 * Gets the port number.
	 * 
	 * @return
	 */
	public int getPort() {
		return m_port;
	}
	/**
	 * Sets the port number.
	 * 
	 * @param port
	 */
	public void setPort(int port) {
		m_port = port;
	}

	/**
	 * Gets the recipients.
	 * 
	 * @return
	 */
	public List getRecipients() {
		return m_recipients;
	}

	/**
	 * Sets the recipients.
	 * 
	 * @param newList
	 */
	public void setRecipients(List newList) {
		this.m_recipients = newList;
	}

	/**
	 * Returns the sender.
	 * 
	 * @return String
	 */
	public String getSender() {
		return m_sender;
	}

	/**
	 * Sets the sender.
	 * 
	 * @param string
	 */
	public void setSender(String string) {
		m_sender = string;
	}

	/**
	 * Returns the subject.
	 * 
	 * @return String
	 */
	public String getSubject() {
		return m_subject;
	}

	/**
	 * Sets the subject.
	 * 
	 * @param string
	 */
	public void setSubject(String string) {
		m_subject = string;
	}

	/**
	 * Returns the body.
	 * 
	 * @return String
	 */
	public String getBody() {
		return m_body;
	}

	/**
	 * Sets the body.
	 * 
	 * @param string
	 */
	public void setBody(String string) {
		m_body = string;
	}
	
	public String getPriority() {
		return m_priority;
	}

	public void setPriority(String priority) {
		m_priority = priority;
	}


	
	/**
	 * Adds a listener to get informed of progress.
	 * @param pl
	 */
	public void addProgressListener(ProgressListener pl) {
		m_progListeners.add(pl);
		m_log.debug("Adding progress listener: " + pl + " size is now: " + m_progListeners.size());
	}

	/**
	 * Stops the progress from going to a listener.
	 * @param pl
	 */
	public void removeProgressListener(ProgressListener pl) {
		m_progListeners.remove(pl);
		m_log.debug("Removing progress listener: " + pl + " size is now: " + m_progListeners.size());
	}

	/**
	 * Dispatches formatted progress to all listeners.
	 * @param stepNo
	 * @param resourceKey
	 * @param params
	 */
	private void dispatchFormattedProgress(int stepNo, String resourceKey, Object[] params, boolean starting, boolean success) {
		Iterator it = m_progListeners.iterator();
		while(it.hasNext()) {
			ProgressListener pl = (ProgressListener)it.next();
			String msg = Resource.formatString(resourceKey, params, pl.getLanguage());
			dispatchProgress(pl, stepNo, msg, starting, success);
		}
	}

	/**
	 * Dispatches simple progress to all listeners.
	 * @param stepNo
	 * @param resourceKey
	 */
	private void dispatchSimpleProgress(int stepNo, String resourceKey, boolean starting, boolean success) {
		Iterator it = m_progListeners.iterator();
		while(it.hasNext()) {
			ProgressListener pl = (ProgressListener)it.next();
			String msg = Resource.getString(resourceKey, pl.getLanguage());
			dispatchProgress(pl, stepNo, msg, starting, success);
		}
	}
	
	/**
	 * Dispatches the progress to a specific listener.
	 * @param pl
	 * @param stepNo
	 * @param msg
	 */
	private void dispatchProgress(ProgressListener pl, int stepNo, String msg, boolean starting, boolean success) {
		m_log.debug("Dispatching progress to pl: " + pl);
		if(starting) {
			pl.startStep(stepNo, NUM_STEPS, msg);
		}
		else {
			pl.endStep(stepNo, (success) ? ActionStatusTypes.ACTION_SUCCESS : ActionStatusTypes.ACTION_FAILED, msg);
		}
	}
}
