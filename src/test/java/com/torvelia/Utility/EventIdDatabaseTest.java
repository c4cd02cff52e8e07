/*
 * Opens the test databases, loads EventIdDatabase from the alerting database and writes it with
 * BeanUtil. The test then checks that the text holds VIRUS_DETECTED as a string element.
 */
package com.torvelia.Utility;

import static org.junit.Assert.assertTrue;

import com.torvelia.Mead.server.Server;
import com.torvelia.Mead.server.TestServer;
import com.torvelia.mcafee.common.db.DatabaseUtil;

import java.io.ByteArrayOutputStream;
import java.sql.Connection;

import org.junit.Test;

/**
 * EventIdDatabase prints the category map of the alerting database, as its main does.
 */
public class EventIdDatabaseTest {

	@Test
	public void printsTheCategoryMap() throws Exception {
		TestServer.openDatabases();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Connection conn = Server.getDb().getConnection();
		try {
			// The connection closes in finally whether the load or the write fails.
			BeanUtil.writeObject(out, EventIdDatabase.load(conn));
		} finally {
			DatabaseUtil.close(conn);
		}
		// Decoded as UTF-8, and the map text doubles as the failure message.
		String map = out.toString("UTF-8");
		assertTrue(map, map.contains("<string>VIRUS_DETECTED</string>"));
	}
}
