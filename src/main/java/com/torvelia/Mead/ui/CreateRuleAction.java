package com.torvelia.Mead.ui;

import com.torvelia.Mead.db.epo.EpoBranchNode;
import com.torvelia.Mead.server.Server;
import com.torvelia.mcafee.common.db.DatabaseUtil;
import com.torvelia.mcafee.common.db.epo.EpoUser;
import com.torvelia.mcafee.common.servlet.util.UserUtil;
import com.torvelia.mcafee.common.ui.ActionBeanBase;
import com.torvelia.mcafee.common.ui.util.SessionUtil;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class initializes the create rules page.
 */
public class CreateRuleAction extends ActionBeanBase
{
    /**
     * Does not perform any validation.
     */
    public String validate(HttpServletRequest request) throws Exception
    {
        return null;
    }

    /**
     * Creates default notification rule that will be used by the user
     * interface to generate new rules.
     */
    public String execute(HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        // The bean is built only once per session. If userRuleBean already exists, the rule in
        // progress is kept and the page just reloads.
        if (!SessionUtil.sessionAttributeExists(request, "userRuleBean"))
        {
            Connection epoCon = null;
            Connection locCon = null;
            try
            {
                //
    	        // Initialize user rule bean.
                //
                UserRuleBean urb = new UserRuleBean();
                epoCon = Server.getEpoDb().getConnection();
                locCon = Server.getDb().getConnection();
                
                EpoBranchNode rootNode;
                
                // Site accounts and reviewers start at their own branch node. Everyone else starts
                // at the directory root.
                EpoUser epoUser = UserUtil.getEpoUser(request);
                if(epoUser.isSiteAccount() || epoUser.isReviewer())
                {
                    rootNode = EpoBranchNode.getNodeForUser(epoCon, epoUser);
                }
                else
                {
                    rootNode = EpoBranchNode.getDirectoryRoot(epoCon);
                }

                //
                // Initialize the branch node ID and friendly name for the rule
                // and for the site ID.
                //
                urb.setBranchNodeId(rootNode.getAutoId());
                urb.setBranchNodePath(EpoBranchNode.getAncestryAsString(epoCon, rootNode.getId()));
                urb.setSiteId(rootNode.getId());
                
                // This needs both connections. They are closed in finally even if a step throws,
                // and the bean is stored only after every step succeeds.
                urb.calculateProperties(locCon, epoCon, Server.getNotificationTargetFactory());
                urb.setLanguageId(UserUtil.getLanguageForUser(request));

                //
                // Finally add the UserRuleBean instance to the session.
                //
                SessionUtil.setSessionAttribute(request, "userRuleBean", urb);
            }
            finally
            {
                DatabaseUtil.close(epoCon);
                DatabaseUtil.close(locCon);
            }
        }

        return "createrule.jsp";
    }
}
