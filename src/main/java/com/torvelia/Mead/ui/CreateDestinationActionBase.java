/*
 * Shared create-destination action. Validation always passes, and execute removes the "dbobean"
 * session attribute before returning m_returnPage, which subclass constructors set.
 */
package com.torvelia.Mead.ui;

import com.torvelia.mcafee.common.ui.ActionBeanBase;
import com.torvelia.mcafee.common.ui.util.SessionUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class provides some common functionality to classes
 * that create destinations.
 */
public abstract class CreateDestinationActionBase extends ActionBeanBase
{
    /**
     * Returned unchanged by execute, so a subclass that never assigns it yields null.
     */
    protected String m_returnPage;

    public String validate(HttpServletRequest request) throws Exception
    {
        return null;
    }

    public String execute(HttpServletRequest request, HttpServletResponse response)
    	throws Exception
    {
        SessionUtil.removeSessionAttribute(request, "dbobean");
        return m_returnPage;
    }
}
