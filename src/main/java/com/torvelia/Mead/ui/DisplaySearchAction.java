/*
 * Checks and shows the search page for one list. validate requires a page state name and a return
 * action that the session's tabs accept. execute copies both into request attributes, builds the
 * condition lists and selector HTML for the user and language, and then reloads any saved search
 * conditions. Those saved conditions come from the PageState stored in the session under that
 * name. Both methods read the same two request parameters, so execute depends on validate having
 * passed.
 */
package com.torvelia.Mead.ui;

import com.torvelia.Mead.ui.util.ActionUtil;
import com.torvelia.Mead.ui.util.PageState;
import com.torvelia.Mead.ui.util.ResponseUtil;
import com.torvelia.Mead.ui.util.SessionState;
import com.torvelia.mcafee.common.ui.ActionBeanBase;
import com.torvelia.mcafee.common.ui.InvalidParameterException;
import com.torvelia.mcafee.common.ui.util.SessionUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Search page action bean.
 */
public class DisplaySearchAction extends ActionBeanBase
{
    /**
     * Ensures that all the parameters are ok.
     */
    public String validate(HttpServletRequest request) throws Exception
    {
        String name = request.getParameter("searchPageStateName");

        // A null or empty name fails here, because execute uses it as the session key of the page
        // state.
        if (!SessionUtil.isNonEmptyString(name))
        {
            throw new InvalidParameterException("DisplaySearchAction.validate - missing PageState name in request.");
        }

        String searchReturnAction = request.getParameter("searchReturnAction");
        // The return action must be one that the session's tabs list as valid. A missing value is
        // also rejected, as the message says.
        if (!SessionState.getTabs(request).isValidAction(searchReturnAction))
        {
            throw new InvalidParameterException("DisplaySearchAction.validate - missing or invalid return action name in request.");
        }

        return null;
    }

    /**
     * Displays the search page.
     */
    public String execute(HttpServletRequest request,
                          HttpServletResponse response) throws Exception
    {
        // Read again rather than kept from validate, because validate only checks the values and
        // stores nothing.
        String searchPageStateName = request.getParameter("searchPageStateName");
        String searchReturnAction = request.getParameter("searchReturnAction");

        //Servlet variables retread in the page
        request.setAttribute("searchPageStateName", searchPageStateName);
        request.setAttribute("searchReturnAction", searchReturnAction);

        //Search Use these variables to generate HTML
        ActionUtil.buildActions(m_user, m_lang);
        // buildActions runs first with the same user and language as the three lists and the
        // selector HTML set below.
        request.setAttribute("conditionValuessDef", ActionUtil.getClientConditionParamList());
        request.setAttribute("conditionOperatorsDef", ActionUtil.getClientConditionOperatorList(m_lang));
        request.setAttribute("conditionSelectHTML", ActionUtil.getConditionSelectHtml(m_user, searchPageStateName, m_lang));

        // Search Retreive the stored history condition if it's exist,
        HttpSession session = request.getSession(false);
        // The page state is found under the name the request gave, so each list keeps its own
        // saved search.
        PageState pageState = (PageState)session.getAttribute(searchPageStateName);
        String currentSearchList = pageState.getSearchSexpStr();
        // Only a stored search string is passed to the client. Otherwise the page opens with no
        // conditions filled in.
        if (currentSearchList != null)
        {
            //Write it in the HTML to be use by the client-side
            ResponseUtil.setConditionStringInRequest(currentSearchList, request);
        }
        return ("search.jsp");
    }
}

// EOF DisplaySearchAction.java
