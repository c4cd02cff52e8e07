package com.torvelia.mcafee.common.action.eta;

import com.torvelia.Mead.db.ActionStatusTypes;
import com.torvelia.mcafee.common.action.ActionStatusListener;
import com.torvelia.mcafee.common.db.DatabaseObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Runs an external command line, collects its output and reports the result to its listeners.
 * An interrupt stops the command and reports it as failed.
 */
public class Runner extends Thread {
	private static final Logger m_log = Logger.getLogger(Runner.class);

	private String m_cmdLine;
	private Thread m_toInterrupt;
	private DatabaseObject m_obj;
	private Vector m_listeners = new Vector();

	/**
	 * @param cmdLine the command and its arguments, separated by white space
	 * @param toInterrupt the thread interrupted once the results are reported
	 * @param obj handed back to the listeners with the results
	 */
	public Runner(String cmdLine, Thread toInterrupt, DatabaseObject obj) {
		m_cmdLine = cmdLine;
		m_toInterrupt = toInterrupt;
		m_obj = obj;
	}

	public void addActionStatusListener(ActionStatusListener listener) {
		m_listeners.add(listener);
	}

	public void run() {
		int status = ActionStatusTypes.ACTION_FAILED;
		String stdout = "";
		String stderr = "";
		Process process = null;
		StreamReader out = null;
		StreamReader err = null;
		try {
			m_log.debug("Running: " + m_cmdLine);
			process = Runtime.getRuntime().exec(m_cmdLine);
			process.getOutputStream().close();
			out = new StreamReader(process.getInputStream());
			err = new StreamReader(process.getErrorStream());
			out.start();
			err.start();
			status = process.waitFor();
			out.join();
			err.join();
		} catch (InterruptedException e) {
			m_log.debug("Interrupted, stopping: " + m_cmdLine);
			process.destroy();
			status = ActionStatusTypes.ACTION_FAILED;
		} catch (IOException e) {
			m_log.error("Failed to run: " + m_cmdLine, e);
			stderr = e.getMessage();
		}
		if (out != null) {
			stdout = out.getText();
			stderr = err.getText();
		}
		m_log.debug("Finished with status " + status + ": " + m_cmdLine);
		for (Iterator it = m_listeners.iterator(); it.hasNext();) {
			((ActionStatusListener) it.next()).setResults(status, stdout, stderr, m_obj);
		}
		if (m_toInterrupt != null) {
			m_toInterrupt.interrupt();
		}
	}

	/**
	 * Drains one output stream of the process so that it never blocks on a full pipe.
	 */
	private static class StreamReader extends Thread {
		private InputStream m_in;
		private ByteArrayOutputStream m_buf = new ByteArrayOutputStream();

		StreamReader(InputStream in) {
			m_in = in;
			setDaemon(true);
		}

		public void run() {
			byte[] b = new byte[4096];
			try {
				for (int n; (n = m_in.read(b)) > 0;) {
					write(b, n);
				}
			} catch (IOException e) {
				m_log.debug("Output stream closed", e);
			}
		}

		private synchronized void write(byte[] b, int n) {
			m_buf.write(b, 0, n);
		}

		synchronized String getText() {
			return m_buf.toString();
		}
	}
}
