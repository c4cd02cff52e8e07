/*
 * Checks SessionUtil.canEdit for the seeded "admin" user and for a user inserted at site node 4.
 * It checks each user directly first. It then turns site editing off in the configuration and
 * checks again through a request that carries the site user.
 */
package com.torvelia.Mead.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torvelia.Mead.server.Server;
import com.torvelia.Mead.server.TestServer;
import com.torvelia.Mead.ui.util.SessionUtil;
import com.torvelia.mcafee.common.db.DatabaseUtil;
import com.torvelia.mcafee.common.db.epo.EpoUser;
import com.torvelia.mcafee.common.servlet.util.UserUtil;
import com.torvelia.mcafee.common.ui.util.MockRequest;

import java.sql.Connection;
import java.sql.PreparedStatement;

import org.junit.Test;

/**
 * Who may edit contacts, SNMP servers and commands: global administrators, and site
 * administrators while the configuration lets sites edit targets.
 */
public class CanEditTest
{
	@Test
	public void canEditByRole() throws Exception
	{
		// The ePO database has to be open before Server.getEpoDb hands out the connection used
		// below.
		TestServer.openDatabases();

		Connection epo = Server.getEpoDb().getConnection();
		PreparedStatement stmt = epo.prepareStatement(
			"insert into UserTable (UserName, Password, Reviewer, SiteNodeId) values (?, 'secret', ?, ?)");
		// Only "siteadmin" is inserted; "admin" is looked up by name, so it has to exist in the
		// test data already.
		EpoUser admin, siteAdmin;
		try
		{
			stmt.setString(1, "siteadmin");
			stmt.setBoolean(2, false);
			stmt.setInt(3, 4);
			stmt.executeUpdate();
			admin = EpoUser.getByName(epo, "admin");
			siteAdmin = EpoUser.getByName(epo, "siteadmin");
		}
		finally
		{
			// Closing in finally releases the statement and the connection even when the insert or
			// a lookup throws.
			DatabaseUtil.close(stmt);
			DatabaseUtil.close(epo);
		}

		// Both users pass here because the configuration flag has not yet been set to false.
		assertTrue(SessionUtil.canEdit(admin));
		assertTrue(SessionUtil.canEdit(siteAdmin));

		Server.getConfiguration().setAllowSiteToEditTargets(Boolean.FALSE);
		MockRequest request = new MockRequest();
		// This form of canEdit reads the user from the request, so the site user is saved into it
		// first.
		UserUtil.saveEpoUser(siteAdmin, request);
		assertFalse(SessionUtil.canEdit(request, "displaycontacts.do"));
		// On refusal the asked-for action is stored as "returnaction" on the request.
		assertEquals("displaycontacts.do", request.getAttribute("returnaction"));
	}
}
