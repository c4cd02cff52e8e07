package com.torvelia.Mead.ui;

import com.torvelia.Mead.server.Server;
import com.torvelia.Mead.util.Progress;
import com.torvelia.Mead.util.Resource;
import com.torvelia.mcafee.common.db.DatabaseUtil;
import com.torvelia.mcafee.common.ui.util.SessionUtil;

import java.io.BufferedWriter;
import java.sql.Connection;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Base class for testing a destination.
 */
public abstract class TestDestinationActionBase extends ActionTesterBase
{
	private static final Logger m_log = Logger.getLogger(TestDestinationActionBase.class);

	/**
	 * The destination id as text, parsed in validate.
	 */
	private String m_id = null;
	protected String m_returnPage = null;

	/**
	 * Loads the destination and prepares its test; false when the destination is gone.
	 */
	protected abstract boolean load(Connection con, long id) throws SQLException;

	/**
	 * The test, which publishes its steps.
	 */
	protected abstract Progress getTest();

	protected abstract void runTest() throws Exception;

	public String validate(HttpServletRequest request) throws Exception
	{
		Connection con = null;
		try
		{
			con = Server.getDb().getConnection();
			if (load(con, Long.parseLong(m_id)))
			{
				return null;
			}
		}
		finally
		{
			DatabaseUtil.close(con);
		}
		SessionUtil.setActionTakenPageAttr(request,
		                                   Resource.getString("common_action_failed", m_lang),
		                                   Resource.getString("testdestination_not_found", m_lang),
		                                   m_returnPage);
		return "actiontaken.jsp";
	}

	/**
	 * Streams the steps of the test to the popup page, then its bottom.
	 */
	public String execute(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		Progress test = getTest();
		setupProgressListeners(test, response);
		try
		{
			runTest();
		}
		catch (Exception e)
		{
			m_log.error("The test of destination " + m_id + " failed.", e);
		}
		removeProgressListeners(test);
		addPopupBottom(new BufferedWriter(response.getWriter()));
		return "popup_bottom.jsp";
	}

	public String getId()
	{
		return m_id;
	}

	public void setId(String id)
	{
		m_id = id;
	}
}
