/*
 * Load test that posts each file in a chosen directory to a local event endpoint, one HTTP POST
 * per file, and prints the average time per file sent. main asks for the directory through an AWT
 * file dialog and hands it to exerciseServer. exerciseServer reads each file as UTF-8, writes it
 * as the request body, reports any non-200 reply and counts the files sent.
 */
package com.torvelia.Mead.RuleEngine.Service.tests;

import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;

import java.net.HttpURLConnection;

public class PerformanceCheck
{
	static final String hostService = "http";
	static final String hostName = "localhost";
	static final String hostPort = "8180";
	static final String hostPath = "/Salt/event";
	static final String httpMethod = "POST";

	public void exerciseServer(String directory)
	{
		String [] files;
		long filesPerDot = 100;

		HttpURLConnection connection = null;
		OutputStream out = null;
		
		try {
			File dir = new File(directory);
			int fileCount = 0;
			// lastTime is refreshed after each file, so the summary divides elapsed milliseconds
			// by files sent: 200 files in 5000 ms print 25.
			double lastTime = System.currentTimeMillis();
			URL url = null;

			files = dir.list();
			
			try {
				url = new URL(hostService + "://" + hostName + ":" + hostPort + hostPath);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}

			System.out.println("Test running!");

			double start = System.currentTimeMillis();
			for (int f = 0; f < files.length; f++) {
				// Track progress
				if (f % filesPerDot == 0) {
					System.out.print(".");
				}

				InputStreamReader in = null;
				char [] buffer = new char [8192];
				int len = 0;
				String result = "";
				StringBuffer message = new StringBuffer();

				// The path is plain string concatenation, so directory must end with a separator.
				try {
					in = new InputStreamReader(new FileInputStream(directory + files[f]), "UTF-8");
					while ((len = in.read(buffer, 0, buffer.length)) > 0) {
						message.append(buffer, 0, len);
					}
					in.close();
					buffer = null;
					in = null;

					result = message.toString();
					message = null;
					buffer = null;

					// Run the test
					connection = (HttpURLConnection)url.openConnection();
					connection.setDoOutput(true);
					connection.setDoInput(true);
		
					connection.setRequestMethod(httpMethod);
		
					out = connection.getOutputStream();
		
					out.write(result.getBytes("UTF-8"));
					out.flush();
					out.close();
					out = null;
			
					// A non-200 reply is only reported; the file still counts as sent below.
					if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
						System.out.println("Error sending, response is " + connection.getResponseMessage());
					}
					// Clean up
					connection.disconnect();
					connection = null;

					// for tracking success rate
					fileCount++;
				} catch (UnsupportedEncodingException e) {
					System.out.println("Encoding error " + e.getLocalizedMessage());
				} catch (FileNotFoundException e) {
					System.out.println("Event file not found error " + e.getLocalizedMessage());
				} catch (IOException e) {
					// Any other I/O failure ends the whole run, while encoding and missing-file
					// errors skip just that file.
					System.out.println("Event file " + f + " I/O Error handling event " + e.getLocalizedMessage());
					e.printStackTrace();
					break;
				}
				// for tracking performance
				lastTime = System.currentTimeMillis();
			}
			// show summary information
			System.out.println("\n" + fileCount +  " events sent " + " -- " + " " + (fileCount > 0 ? (lastTime - start)/fileCount : 0));
		} finally {
		}
	}

	/**
	* Main entry point for the PerformanceCheck type.
	*/

	public static void main(String [] args)
	{
		PerformanceCheck t = new PerformanceCheck();

		Frame w = new Frame();
		FileDialog f = new FileDialog(w, "Choose Event Directory");

		f.setMode(FileDialog.LOAD);
		// show blocks until the dialog closes; a cancel leaves getDirectory null and nothing is
		// sent.
		f.show();
		if (f.getDirectory() != null)
			t.exerciseServer(f.getDirectory());
	}
}
