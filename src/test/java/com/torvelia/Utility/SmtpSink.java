package com.torvelia.Utility;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

/**
 * An SMTP server for tests on 127.0.0.1:25 that keeps each message it is sent (its envelope
 * recipients, then its text, less the period the client puts before a line starting with one) and
 * answers every command with one line.
 */
public class SmtpSink extends Thread {
	private final ServerSocket m_socket;
	private final Vector m_messages = new Vector();
	private final String m_greeting;

	public SmtpSink() throws Exception {
		this("220 sink\r\n");
	}

	/**
	 * A sink that greets with the lines given.
	 */
	public SmtpSink(String greeting) throws Exception {
		m_greeting = greeting;
		m_socket = new ServerSocket(25, 5, InetAddress.getByName("127.0.0.1"));
		setDaemon(true);
		start();
	}

	public void run() {
		try {
			while (true) {
				Socket s = m_socket.accept();
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
				PrintWriter out = new PrintWriter(s.getOutputStream(), true);
				StringBuffer message = new StringBuffer();
				out.print(m_greeting);
				out.flush();
				for (String line; (line = in.readLine()) != null && !line.startsWith("QUIT");) {
					if (line.startsWith("DATA")) {
						out.print("354 go on\r\n");
						out.flush();
						while (!(line = in.readLine()).equals(".")) {
							message.append(line.startsWith(".") ? line.substring(1) : line).append("\n");
						}
						synchronized (m_messages) {
							m_messages.add(message.toString());
							m_messages.notifyAll();
						}
						message = new StringBuffer();
					} else if (line.startsWith("RCPT TO:")) {
						message.append(line).append("\n");
					}
					out.print("250 ok\r\n");
					out.flush();
				}
				out.print("221 bye\r\n");
				out.flush();
				s.close();
			}
		} catch (Exception e) {
			// closed
		}
	}

	/**
	 * Waits up to the given time until count messages have come, and returns those received.
	 */
	public Vector waitForMessages(int count, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		synchronized (m_messages) {
			while (m_messages.size() < count && System.currentTimeMillis() < end) {
				m_messages.wait(Math.max(1, end - System.currentTimeMillis()));
			}
			return new Vector(m_messages);
		}
	}

	/**
	 * Closes the port and waits until the accepting thread has let it go, so a new sink can take it.
	 */
	public void close() throws Exception {
		m_socket.close();
		join();
	}
}
