package com.torvelia.mcafee.common.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torvelia.Mead.db.AlertingConfig;
import com.torvelia.Mead.db.SchemaVersion;
import com.torvelia.Mead.db.SchemaVersionException;
import com.torvelia.Mead.db.destination.SnmpServer;
import com.torvelia.Mead.server.Server;
import com.torvelia.mcafee.common.db.destination.Contact;
import com.torvelia.mcafee.common.db.epo.EpoHost;
import com.torvelia.mcafee.common.db.epo.EpoUser;

import java.sql.Connection;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The database layer on in-memory databases opened with the shipped settings and scripts.
 */
public class DatabaseTest {

	private static int s_count = 0;

	private Database m_db;
	private Connection m_conn;

	/**
	 * Opens the database as Server does, with its files replaced by a new in-memory database.
	 */
	static Database open(String name, String validateSql) throws Exception {
		Properties props = Server.loadProperties();
		String key = name + ".db.url";
		props.setProperty(key, props.getProperty(key).replaceFirst("jdbc:h2:[^;]*",
			"jdbc:h2:mem:" + name + (s_count++) + ";DB_CLOSE_DELAY=-1"));
		return Database.createFromPropertiesFile(props, name, validateSql);
	}

	@Before
	public void setUp() throws Exception {
		m_db = open("alerting", Queries.VALIDATE_SALT_DB);
		m_conn = m_db.getConnection();
	}

	@After
	public void tearDown() {
		DatabaseUtil.close(m_conn);
	}

	@Test
	public void contactAndSnmpServerAddedUpdatedDeleted() throws Exception {
		Contact contact = new Contact();
		contact.setName("Operator");
		contact.setEmailAddress("op@example.com");
		contact.add(m_conn);
		contact.setEmailAddress("operator@example.com");
		contact.update(m_conn);
		Contact[] all = Contact.getAll(m_conn);
		assertEquals(1, all.length);
		assertEquals("operator@example.com", all[0].getThirdColumnValue());
		assertEquals(contact.getId(), Contact.getById(m_conn, contact.getId()).getId());
		Contact.deleteFromDatbase(m_conn, contact.getId());
		assertNull(Contact.getById(m_conn, contact.getId()));

		SnmpServer server = new SnmpServer();
		server.setName("Console");
		server.setAddress("10.0.0.1");
		server.add(m_conn);
		server.setAddress("10.0.0.2");
		server.update(m_conn);
		assertEquals("10.0.0.2", SnmpServer.getById(m_conn, server.getId()).getAddress());
		SnmpServer.deleteFromDatbase(m_conn, server.getId());
		assertEquals(0, SnmpServer.getAll(m_conn).length);
	}

	@Test
	public void configurationSavedAndReloaded() throws Exception {
		AlertingConfig config = AlertingConfig.loadConfig(m_conn);
		assertEquals(10, config.getPageCount());
		config.setPageCount(25);
		config.setSmtpServer("mail.example.com");
		config.update(m_conn);

		// A new connection runs the schema script again, which keeps the saved rows.
		Connection conn = m_db.getConnection();
		try {
			config = AlertingConfig.loadConfig(conn);
			assertEquals(25, config.getPageCount());
			assertEquals("mail.example.com", config.getSmtpServer());
			assertEquals(SchemaVersion.DB_SCHEMA_VERSION, config.getSchemaVersion());
			assertEquals(8, DatabaseUtil.countRows(conn, AlertingConfig.TABLE_NAME, ""));
		} finally {
			DatabaseUtil.close(conn);
		}
	}

	@Test
	public void schemaVersionMismatchFails() throws Exception {
		SchemaVersion.verifyDbSchemaVersion(m_db);
		DatabaseUtil.executeUpdate(m_conn, "update AlertingConfig set [Value]='45' where [Name]='SchemaVersion'");
		try {
			SchemaVersion.verifyDbSchemaVersion(m_db);
			fail("version 45 accepted");
		} catch (SchemaVersionException expected) {
		}
	}

	@Test
	public void epoLoginAndHost() throws Exception {
		Connection epo = open("epo", Queries.VALIDATE_EPO_DB).getConnection();
		try {
			EpoUser admin = EpoUser.getByName(epo, "admin");
			assertTrue(admin.validateLogin("admin"));
			assertFalse(admin.validateLogin("Admin"));
			assertFalse(admin.isSiteAccount());
			assertNull(EpoUser.getByName(epo, "nobody"));
			assertEquals("1\\2\\4",
				EpoHost.getByAgentGUID(epo, "{22222222-2222-2222-2222-222222222222}").getNodePath());
		} finally {
			DatabaseUtil.close(epo);
		}
	}
}
