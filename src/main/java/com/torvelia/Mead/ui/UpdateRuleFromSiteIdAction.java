/*
 * Copies a branch node id from the request onto the rule wizard bean held in the session, together
 * with that node's ancestry path read from the ePO database, then forwards to rule validation.
 * When no id was set, the bean is left untouched but the forward still happens.
 */
package com.torvelia.Mead.ui;

import com.torvelia.Mead.db.epo.EpoBranchNode;
import com.torvelia.Mead.server.Server;
import com.torvelia.mcafee.common.db.DatabaseUtil;
import com.torvelia.mcafee.common.ui.ActionBeanBase;
import com.torvelia.mcafee.common.ui.util.SessionUtil;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UpdateRuleFromSiteIdAction extends ActionBeanBase
{
    private String m_branchNodeId = null;
    
	public String validate(HttpServletRequest request)
		throws Exception 
	{
		return null;
	}
	public String execute( 
		HttpServletRequest request,
		HttpServletResponse response)
		throws Exception 
	{
		if (m_branchNodeId != null)
		{
			Connection db = null;
			try
			{
				db = Server.getEpoDb().getConnection();	

				// Expects a UserRuleBean already stored in the session under this key; the cast
				// and the setter calls below depend on it.
				UserRuleBean userRuleBean = (UserRuleBean)SessionUtil.getSessionAttribute(
					request,
					"userRuleBean"); 

				// A non-numeric id makes parseLong throw NumberFormatException; the finally block
				// still closes the connection.
				long branchNodeId = Long.parseLong(m_branchNodeId);
					userRuleBean.setBranchNodeId(branchNodeId);
					userRuleBean.setBranchNodePath(
						EpoBranchNode.getAncestryAsString(db,branchNodeId));
					
				SessionUtil.setSessionAttribute(
					request,
					"userRuleBean",
					userRuleBean);	
			}
			finally
			{
				DatabaseUtil.close(db);
			}
		} 

		return "validaterule.do";	
	}

	public String getBranchNodeId()
	{
		return m_branchNodeId;
	}

	public void setBranchNodeId(String branchNodeId)
	{
		m_branchNodeId = branchNodeId;
	}

}
