/*
 * Checks that the schema version check passes on freshly opened test databases. It must throw
 * SchemaVersionException once AlertingConfig's SchemaVersion row is set to 45.
 */
package com.torvelia.mcafee.common.db;

import static org.junit.Assert.fail;

import com.torvelia.Mead.db.SchemaVersion;
import com.torvelia.Mead.db.SchemaVersionException;
import com.torvelia.Mead.server.Server;
import com.torvelia.Mead.server.TestServer;

import java.sql.Connection;

import org.junit.Test;

/**
 * The schema version check the server makes of the alerting database when it starts.
 */
public class DatabaseTest {

	@Test
	public void schemaVersionMismatchFails() throws Exception {
		TestServer.openDatabases();
		SchemaVersion.verifyDbSchemaVersion(Server.getDb());
		Connection conn = Server.getDb().getConnection();
		try {
			DatabaseUtil.executeUpdate(conn, "update AlertingConfig set [Value]='45' where [Name]='SchemaVersion'");
		} finally {
			DatabaseUtil.close(conn);
		}
		// fail sits inside the try, so only SchemaVersionException lets the test pass.
		try {
			SchemaVersion.verifyDbSchemaVersion(Server.getDb());
			fail("version 45 accepted");
		} catch (SchemaVersionException expected) {
		}
	}
}
