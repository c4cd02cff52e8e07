/*
 * Stores a search expression, built from the conditions page, in a PageState kept in the session
 * under a name the request supplies. It then returns to the page that asked for the search.
 * validate must pass first: it needs a page state name, a return action the session's tabs accept,
 * and at least one checked condition. execute relies on those checks and reads the same two
 * parameters again.
 */
package com.torvelia.Mead.ui;

import com.torvelia.Mead.ui.util.PageState;
import com.torvelia.Mead.ui.util.ResponseUtil;
import com.torvelia.Mead.ui.util.SessionState;
import com.torvelia.Mead.util.Resource;
import com.torvelia.mcafee.common.ui.ActionBeanBase;
import com.torvelia.mcafee.common.ui.InvalidParameterException;
import com.torvelia.mcafee.common.ui.util.SessionUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Takes the search expression from the conditions page when a search is invoked and stores it in our page state.
 *
 */
public class SearchAction extends ActionBeanBase
{
    public String validate(HttpServletRequest request) throws Exception
    {
        String key;
        String returnAction;

        key = request.getParameter("searchPageStateName");
        // A missing name means a malformed request rather than a user mistake, so it throws
        // instead of showing a message.
        if (!SessionUtil.isNonEmptyString(key))
        {
            throw new InvalidParameterException("SearchAction.validate - missing or invalid associated PageState name in request.");
        }

        returnAction = request.getParameter("searchReturnAction");
        if (!SessionState.getTabs(request).isValidAction(returnAction))
        {
            throw new InvalidParameterException("SearchAction.validate - missing or invalid return action name in request.");
        }

        // Condition checkboxes carry the conditionProp: prefix. With none checked there is nothing
        // to search by, so the error page links back to the calling action.
        boolean atLeastOneSelected = SessionUtil.atLeastOneStartsWith(request, "conditionProp:");

        if (atLeastOneSelected == false) {
            SessionUtil.setActionTakenPageAttr(
                    request,
                    Resource.getString("common_missing_input_error", m_lang),
                    Resource.getString("search_missing_selection", m_lang),
                    returnAction);

            return "actiontaken.jsp";
        }

        return null;
    }

    public String execute(HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        String key;
        PageState pstate;
        HttpSession sess;

        key = request.getParameter("searchPageStateName");
        sess = request.getSession(false);
        // The page state is whatever the session holds under the supplied name, so the search
        // applies to that page's state only.
        pstate = (PageState) sess.getAttribute(key);

        // Set the search string from the request's conditions and return to that same page.
        pstate.setSearchSexpStr(ResponseUtil.getConditionStringFromRequest(request));
        // Don't filter by site when searching.
        pstate.setSiteFilter(PageState.CUSTOM_FILTER);

        // This action was checked against the session tabs in validate, so control goes back to
        // the page that started the search.
        return request.getParameter("searchReturnAction");
    }
}
