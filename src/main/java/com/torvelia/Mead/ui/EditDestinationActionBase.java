/*
 * Shared loading step for the edit pages of destinations. execute opens a database connection and
 * asks the subclass's getById for the row with the bound id. It stores that row in the session as
 * "dbobean" and returns the page the subclass set in m_returnPage.
 */
package com.torvelia.Mead.ui;

import com.torvelia.Mead.server.Server;
import com.torvelia.mcafee.common.db.DatabaseUtil;
import com.torvelia.mcafee.common.db.destination.DestinationTable;
import com.torvelia.mcafee.common.ui.ActionBeanBase;
import com.torvelia.mcafee.common.ui.util.SessionUtil;

import java.sql.Connection;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Abstract class for all Edit destination pages.
 */
public abstract class EditDestinationActionBase extends ActionBeanBase
{
    /**
     * Kept as text and parsed only in execute. Integer.parseInt throws NumberFormatException on a
     * null or non-numeric value.
     */
    private String m_id = null;
    protected String m_returnPage = null;

    /**
     * Ensures that all the parameters are ok.
     */
    public String validate(HttpServletRequest request) throws Exception
    {
        return null;
    }

    /**
     * Retrieve the needed bean.
     */
    public String execute(HttpServletRequest request, HttpServletResponse response)
            throws Exception
    {
        Connection con = null;
        try
        {
            con = Server.getDb().getConnection();
            DestinationTable dbo = this.getById(con, Integer.parseInt(m_id));
            // The page reads the destination from the session, so it stays there after this
            // request ends.
            SessionUtil.setSessionAttribute(request, "dbobean", dbo);
        }
        finally
        {
            DatabaseUtil.close(con);
        }
        return m_returnPage;
    }

    /**
     * Reads the destination row with this primary key from the subclass's own table.
     */
    protected abstract DestinationTable getById(Connection con, int id) throws SQLException;

    public String getId()
    {
        return m_id;
    }

    public void setId(String id)
    {
        this.m_id = id;
    }

}

// EOF EditDestinationActionBase.java
