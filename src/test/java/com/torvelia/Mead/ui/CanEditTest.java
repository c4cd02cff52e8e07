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
import java.sql.Types;

import org.junit.Test;

/**
 * Who may edit contacts, SNMP servers and commands: global administrators, and site
 * administrators while the configuration lets sites edit targets; reviewers never.
 */
public class CanEditTest
{
	@Test
	public void canEditByRole() throws Exception
	{
		TestServer.openDatabases();

		Connection epo = Server.getEpoDb().getConnection();
		PreparedStatement stmt = epo.prepareStatement(
			"insert into UserTable (UserName, Password, Reviewer, SiteNodeId) values (?, 'secret', ?, ?)");
		EpoUser admin, reviewer, siteAdmin, siteReviewer;
		try
		{
			addUser(stmt, "reviewer", true, null);
			addUser(stmt, "siteadmin", false, new Integer(4));
			addUser(stmt, "sitereviewer", true, new Integer(4));
			admin = EpoUser.getByName(epo, "admin");
			reviewer = EpoUser.getByName(epo, "reviewer");
			siteAdmin = EpoUser.getByName(epo, "siteadmin");
			siteReviewer = EpoUser.getByName(epo, "sitereviewer");
		}
		finally
		{
			DatabaseUtil.close(stmt);
			DatabaseUtil.close(epo);
		}

		assertTrue(SessionUtil.canEdit(admin));
		assertFalse(SessionUtil.canEdit(reviewer));
		assertFalse(SessionUtil.canEdit(siteReviewer));
		assertTrue(SessionUtil.canEdit(siteAdmin));

		Server.getConfiguration().setAllowSiteToEditTargets(Boolean.FALSE);
		MockRequest request = new MockRequest();
		UserUtil.saveEpoUser(siteAdmin, request);
		assertFalse(SessionUtil.canEdit(request, "displaycontacts.do"));
		assertEquals("displaycontacts.do", request.getAttribute("returnaction"));
	}

	private static void addUser(PreparedStatement stmt, String name, boolean reviewer, Integer site) throws Exception
	{
		stmt.setString(1, name);
		stmt.setBoolean(2, reviewer);
		stmt.setObject(3, site, Types.INTEGER);
		stmt.executeUpdate();
	}
}
