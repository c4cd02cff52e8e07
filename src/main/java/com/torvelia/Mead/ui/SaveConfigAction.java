package com.torvelia.Mead.ui;

import com.torvelia.Mead.db.AlertingConfig;
import com.torvelia.Mead.server.Server;
import com.torvelia.mcafee.common.db.DatabaseUtil;
import com.torvelia.mcafee.common.ui.ActionBeanBase;
import com.torvelia.mcafee.common.ui.util.SessionUtil;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Action for saving the server configuration
 */
public class SaveConfigAction extends ActionBeanBase
{
    /**
     * Method to validate the action performed from the request.
     * 
     * @param p_request
     *            request from the browser.
     * @throws Exception
     * @return null, no validation is needed
     */
    public String validate(HttpServletRequest p_request) throws Exception
    {
        return null;
    }

    /**
     * Executes the action to save the configuration of the alerting server to
     * the db
     * 
     * @param p_request
     *            http request
     * @param p_response
     *            http response
     * @return page to redirect to
     */
    public String execute(HttpServletRequest p_request, HttpServletResponse p_response) throws Exception
    {
        // retrieve the configuration bean
        AlertingConfig configBean = (AlertingConfig)SessionUtil.getSessionAttribute(p_request, "configBean");
        initBean( p_request, configBean );
        Connection conn = null;

        try
        {
            conn = Server.getDb().getConnection();
            configBean.update(conn);
            conn.commit();
            SessionUtil.setSessionAttribute(p_request, "configBean", configBean);
        }
        finally
        {
            DatabaseUtil.close(conn);
        }

        Server.reloadConfiguration();
        return "displayconfig.do";
    }
}
