package com.torvelia.Mead.servlet;

import com.torvelia.Mead.server.Server;
import com.torvelia.Mead.ui.*;
import com.torvelia.Mead.ui.util.SessionState;
import com.torvelia.Mead.util.Resource;
import com.torvelia.mcafee.common.db.ToolInstance;
import com.torvelia.mcafee.common.servlet.util.UserUtil;
import com.torvelia.mcafee.common.ui.ActionBean;
import com.torvelia.mcafee.common.ui.CloseDetailsActionBean;
import com.torvelia.mcafee.common.ui.ErrorMsgBean;
import com.torvelia.mcafee.common.ui.util.SessionUtil;
import com.torvelia.mcafee.common.util.LocaleName;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.ResourceBundle;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * <p/>
 * This servlet's purpose is to process the users requests. When controller
 * servlet receives a request it will determine the correct handler (java
 * file) to handle the request. After determining the correct handler it will
 * execute that handler and forward it to the correct page.
 */
public class ControllerServlet extends HttpServlet {

    /**
     * Logger for this class.
     */
    private static final Logger m_log = Logger.getLogger(ControllerServlet.class.getName());    //static Logger.

    /**
     * Map which matches action names to Class objects.
     */
    private HashMap m_actionMap = new HashMap();

    /**
     * Map which points duplicated actions to link another action on repeat.
     */
    private HashMap m_noRepeatMap = new HashMap();

    /**
     * Init routine. It populates the action to Class mapping.
     * If an action is added, it must be added here to properly be associated with a handler class.
     *
     * @throws ServletException
     */
    public void init() throws ServletException {

        // Login and logout
        m_actionMap.put("login.do", LoginAction.class);
        // Keys are matched against the exact last path segment, including ".do". Values must
        // implement ActionBean, which is only checked when a request arrives.
        m_actionMap.put("logout.do", LogoutAction.class);
        m_actionMap.put("start", LogoutAction.class);

        // Rule pages
        m_actionMap.put("createrule.do", CreateRuleAction.class);
        m_actionMap.put("resetcreaterule.do", ResetCreateRuleAction.class);
        m_actionMap.put("validaterule.do", ValidateRuleAction.class);
        m_actionMap.put("saverule.do", SaveRuleAction.class);
        m_actionMap.put("editrule.do", EditRuleAction.class);
        m_actionMap.put("updaterulefromsiteid.do", UpdateRuleFromSiteIdAction.class);
        // Email pages
        m_actionMap.put("createemail.do", CreateEmailAction.class);
        m_actionMap.put("saveemail.do", SaveEmailAction.class);
        m_actionMap.put("editemail.do", EditEmailAction.class);
        m_actionMap.put("deleteemail.do", DeleteEmailAction.class);

        // Snmp trap pages
        m_actionMap.put("createsnmptrap.do", CreateSnmpTrapAction.class);
        m_actionMap.put("savesnmptrap.do", SaveSnmpTrapAction.class);
        m_actionMap.put("editsnmptrap.do", EditSnmpTrapAction.class);
        m_actionMap.put("deletesnmptrap.do", DeleteSnmpTrapAction.class);

        // External Tool notification pages
        m_actionMap.put("createexttool.do", CreateExtToolAction.class);
        m_actionMap.put("saveexttool.do", SaveExtToolAction.class);
        m_actionMap.put("editexttool.do", EditExtToolAction.class);
        m_actionMap.put("deleteexttool.do", DeleteExtToolAction.class);

        // Execution of command pages
        m_actionMap.put("displaycommands.do", DisplayCommandsAction.class);
        m_actionMap.put("createexe.do", CreateExeAction.class);
        m_actionMap.put("saveexe.do", SaveExeAction.class);
        m_actionMap.put("editexe.do", EditExeAction.class);
        m_actionMap.put("deleteexe.do", DeleteExeAction.class);

        m_actionMap.put("createcommand.do", CreateCommandAction.class);
        m_actionMap.put("savecommand.do", SaveCommandAction.class);
        m_actionMap.put("editcommand.do", EditCommandAction.class);
        m_actionMap.put("deletecommand.do", DeleteCommandAction.class);

        // Tabs
        m_actionMap.put("displaysummary.do", SummaryBean.class);
        m_actionMap.put("displaynotificationlist.do", NotificationListBean.class);
        m_actionMap.put("displaynotificationdetails.do", DisplayNotificationDetails.class);
        m_actionMap.put("purgenotifications.do", PurgeNotificationsAction.class);
        m_actionMap.put("closedetails.do", CloseDetailsActionBean.class);
        m_actionMap.put("displaysearch.do", DisplaySearchAction.class);
        m_actionMap.put("search.do", SearchAction.class);
        m_actionMap.put("displayrulelist.do", DisplayRulesAction.class);
        m_actionMap.put("displayconfig.do", DisplayConfigAction.class);
        m_actionMap.put("updateconfig.do", SaveConfigAction.class);

        // Administer contacts pages
        m_actionMap.put("displaycontacts.do", DisplayContactsAction.class);
        m_actionMap.put("createcontact.do", CreateContactAction.class);
        m_actionMap.put("editcontact.do", EditContactAction.class);
        m_actionMap.put("redisplaycontact.do", RedisplayContactAction.class);
        m_actionMap.put("savecontact.do", SaveContactAction.class);
        m_actionMap.put("deletecontact.do", DeleteContactAction.class);
        m_actionMap.put("testcontact.do", TestContactAction.class);

        // Administer snmp servers pages
        m_actionMap.put("displaysnmpservers.do", DisplaySnmpServersAction.class);
        m_actionMap.put("createsnmpserver.do", CreateSnmpServerAction.class);
        m_actionMap.put("editsnmpserver.do", EditSnmpServerAction.class);
        m_actionMap.put("editsnmpserver.do", EditSnmpServerAction.class);
        m_actionMap.put("redisplaysnmpserver.do", RedisplaySnmpServerAction.class);
        m_actionMap.put("savesnmpserver.do", SaveSnmpServerAction.class);
        m_actionMap.put("deletesnmpserver.do", DeleteSnmpServerAction.class);
        m_actionMap.put("testsnmpserver.do", TestSnmpServerAction.class);

        // Rule enable/disable/delete
        m_actionMap.put("enablerules.do", EnableRuleAction.class);
        m_actionMap.put("disablerules.do", DisableRuleAction.class);
        m_actionMap.put("deleterules.do", DeleteRuleAction.class);

        // Testemail
        m_actionMap.put("testemail.do", TestEmailAction.class);
        // Test Notification Target Pages
        m_actionMap.put("testnottarget.do", TestNotTargetAction.class);

        // Fill out map for duplicate actions
        // If any of these actions is requested twice in a row,
        // instead of repeating the action execute the correlated action.
        m_noRepeatMap.put("saverule.do", "displayrulelist.do");
        // Each correlated action must also be a key in m_actionMap, or the redirected request
        // fails as an unknown action.
        m_noRepeatMap.put("savecontact.do", "displaycontacts.do");
        m_noRepeatMap.put("savesnmpserver.do", "displaysnmpservers.do");

        // Load external tool properties, recreate file if missing properties
        
        try
        {
            // FileNotFoundException is caught before IOException because it is a subclass;
            // reversing the catches would not compile. A missing file is recreated from the
            // servlet context. Other read errors are only logged, and init still completes.
            ToolInstance.loadRegisteredTools();
        }
        catch (FileNotFoundException fnfe)
        {
            m_log.warn("Failed to load registered executable properties file.");
            try
            {
                ToolInstance.createRegisteredTools(getServletContext());
            }
            catch (IOException ioex)
            {
                m_log.error("ControllerServlet.init - Error creating " +
                        "registered tools.", ioex);
            }
        }
        catch (IOException ioex)
        {
            m_log.error("ControllerServlet.init - Error loading " +
                    "registered tools.", ioex);
        }
    }

    /**
     * Handles calls to .do actions or start. Unauthenticated users are sent to the login page,
     * or to the error page if the server failed to initialize.
     *
     * @param request  The HttpServletRequest
     * @param response The HttpServletResponse
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        boolean blocked = false;        // set to true if we should block processing of request.
        // If it isn't do or start, then let it pass thru.
        String actionName;
        // Pull out the real action name (this might be forwarding from error.jsp).
        if ((actionName = (String) request.getAttribute("__REAL_ACTION__")) == null) {
            actionName = extractActionName(request.getRequestURI());
        }
        m_log.debug("Requested action: " + actionName);
        // Only ".do" paths and "start" are handled; anything else falls through with blocked still
        // false, and this servlet writes nothing.
        if (actionName.endsWith(".do") || actionName.equals("start")) {
            m_log.debug("Action name ends with .do.. good action");
            // login.do must always pass, otherwise no user could ever become authenticated.
            if (UserUtil.isUserAuthenticated(request) || actionName.equals("login.do")) {
                m_log.debug("User is authenticated or attempting to authenticate, allowing connection.");
                doPost(request, response);
            }
            else {
                // Not authenticated.. bad user
                blocked = true;
            }
        }

        // Blocked processing, send to login or error page

        if (blocked) {
            // When server initialization failed, even login is replaced by the error page, because
            // the database is unavailable.
            String destination = "login.do";
            // Set resource bundle if server isn't inited.
            if (Server.initFailed()) {
                // The error page reads its text from the bundle attributes, so they are set before
                // the message.
                setResourceBundle(request);
                noDbErrorMsg(request);
                destination = "actiontaken.jsp";
            }
            // The included page cannot set headers itself, so the content type is set before the
            // include.
            response.setContentType("text/html; charset=UTF-8");
            request.setAttribute("__REAL_ACTION__", destination);
            m_log.debug("Bad action or unauthenticated user, redirecting to " + destination);
            request.getRequestDispatcher(destination).include(request, response);
        }
    }

    /**
     * The language comes from the logged-in user, then from the "LanguageId" request parameter,
     * then from the server default. The result is stored as three request attributes that pages
     * look up by name.
     */
    private void setResourceBundle(HttpServletRequest request) {
        String language = UserUtil.getLanguageForUser(request);
        if (language == null) {
            m_log.debug("User wasn't logged in yet, looking for the language in the request.");
            language = LocaleName.getLanguageForId(request.getParameter("LanguageId"));
            if (language == null) {
                language = Server.getDefaultLocale();
            }
        }
        ResourceBundle rb = Resource.getMainBundle(language);
        m_log.debug("Setting resource bundle for this session to: " + language);
        request.setAttribute("resourceBundleParameter", rb);
        ResourceBundle rbrd = Resource.getDataBundle(language);
        m_log.debug("Setting data resource bundle for this session to: " + language);
        request.setAttribute("resourceDataBundleParam", rbrd);
        ResourceBundle rbcr = Resource.getCommonBundle(language);
        m_log.debug("Setting common resource bundle for this session to: " + language);
        request.setAttribute("resourceCommonBundleParam", rbcr);
    }

    /**
     * Gets the action object from the request. Dispatches to the correct handler for the action and executes
     * the correct routines. After execution it uses the returned string of the execute command to feed
     * into the dispatcher for the view.
     *
     * @param request  The HttpServletRequest
     * @param response The HttpServletResponse
     * @throws ServletException
     * @throws IOException
     */
    public void doPost(HttpServletRequest request, // Servlet request.
                       HttpServletResponse response) // Servlet response.
            throws ServletException, IOException {
        m_log.debug("Starting new doPost request.");

        // The encoding must be set before any parameter is read, or the parameters are decoded
        // with the container default. A charset sent by the client is kept.
        if (request.getCharacterEncoding() == null) {
            m_log.debug("Setting the default character encoding to UTF=8");
            request.setCharacterEncoding("UTF-8");
        }

        // Headers have to be set here, because a resource included by the dispatcher below cannot
        // change them.
        response.setContentType("text/html; charset=UTF-8");

        String forwardDest = null;
        // If the server init was bad, send to error page.
        if (Server.initFailed()) {
            setResourceBundle(request);
            noDbErrorMsg(request);
            forwardDest = "actiontaken.jsp";
        }
        else {
            // Server is OK, continue with request.
            // Determine and set the locale.
            Server.setLocal(request);

            // Determine the action and dispatch to the correct one.
            String actionName = extractActionName(request.getRequestURI());
            // A second request in a row in this session for the same action name either runs its
            // correlated action from m_noRepeatMap or keeps the user's scroll position.
            if (actionName.equals(request.getSession().getAttribute("lastAction"))) {
                // Duplicate action in a row, check to see if we should not link it.
                String corrAction = (String) m_noRepeatMap.get(actionName);
                if (corrAction != null) {
                    // Correlated action exists, change action to that
                    actionName = corrAction;
                }
                else {
                    // No correlated action, remember user's scroll. 
                    SessionUtil.setScrollY(request);
                }
            }
            else {
                // Remember this action for this session
                request.getSession().setAttribute("lastAction", actionName);
            }

            // If the user isn't logged in then they can only do the login action.
            if (!(UserUtil.isUserAuthenticated(request) || actionName.compareTo("login.do") == 0)) {
                // A direct POST skips the check in doGet, so unauthenticated requests are turned
                // into logout.do here. login.do is the only action that runs without a session
                // user.
                actionName = "logout.do";
            }

            // Set cache control headers
            response.setHeader("Cache-Control", "yes-cache");
            response.setHeader("Pragma", "yes-cache");
            // Expires is set to the current time of this response.
            response.setDateHeader("Expires", System.currentTimeMillis());

            // Instantiate the bean for this action and execute it, validating the content and getting the view to forward to.
            boolean bundleSet = false;       //gotten resource bundle
            try {
                // Keep executing until we get a valid dest back. This allows actions to be linked.
                // This may cause infinite loops if not correctly used.
                while (null == forwardDest) {
                    // Get the resource bundle once, except for the login action.
                    if (!bundleSet && !actionName.equals("login.do")) {
                        setResourceBundle(request);
                        bundleSet = true;
                    }

                    // Get the class from the action mapping
                    Class beanClass = (Class) m_actionMap.get(actionName);

                    // Make sure the bean exists.
                    if (null == beanClass) {
                        m_log.error("Unknown action: " + actionName);
                        // This is caught by the handler below, so an unknown action leads to
                        // error.jsp and not a container error.
                        throw new ServletException("Unknown action " + actionName + ", sorry.");
                    }
                    // Mapped classes need an accessible no-argument constructor. Instantiation
                    // failures are also caught below.
                    Object anybean = beanClass.newInstance();

                    // Verify nothing tricky is happening
                    if (!(anybean instanceof ActionBean)) {
                        m_log.error("Action is not associated with appropriate ActionBean: " + actionName);
                        throw new ServletException("Action is not associated with appropriate ActionBean");
                    }

                    ActionBean bean = (ActionBean) anybean;

                    // Initialize bean
                    bean.initBean(request);

                    // Validate bean
                    forwardDest = bean.validate(request);
                    if (null != forwardDest) {
                        // Validation failed, go to the bad dest
                        m_log.warn("Warning: validation of action " + actionName + " failed.");
                        // The failure destination is run as the next action if it contains ".do".
                        // Otherwise it is shown as a page.
                        actionName = forwardDest;
                    }
                    else {
                        // Validation worked, execute associated routine
                        m_log.debug("Executing action: " + actionName);
                        forwardDest = bean.execute(request, response);
                        m_log.debug("Done executing action: " + actionName);
                    }
                    // Check to see if we're forwarding to an action.
                    if (forwardDest.indexOf(".do") > -1) {
                        actionName = forwardDest;
                        forwardDest = null;
                    }
                }
            }
            catch (Exception e) {
                m_log.error("Exception thrown by ActionBean:", e);
                request.setAttribute("errorBean", new ErrorMsgBean(e));
                // The page reads the exception from the "errorBean" request attribute.
                forwardDest = "error.jsp";
            }
        }

        // Set the current page and forward to destination
        SessionState.getTabs(request).setPage(forwardDest);
        // An include, not a forward, is used, so the page output is added to this response after
        // the headers set above.
        RequestDispatcher rd;
        rd = request.getRequestDispatcher(forwardDest);
        rd.include(request, response);
    }

    /**
     * Parses the action name out of a URI.
     *
     * @param uri:The request URI
     * @return: The last slash (/) delimited string.
     */

    private String extractActionName(String uri) {
        // "/ctx/saverule.do" yields "saverule.do". A URI ending in "/" yields an empty name, which
        // matches no action. The query string is not part of the URI.
        int lastSlash = uri.lastIndexOf('/');
        String ret;
        if (lastSlash == -1) {
            ret = uri;
        }
        else {
            ret = uri.substring(lastSlash + 1);
        }
        return ret;
    }

    /**
     * Sets up the action-taken page with the server initialization error message.
     */
    private void noDbErrorMsg(HttpServletRequest request) {
        String language = UserUtil.getLanguageForUser(request);
        // The message embeds the server's init error text in the user's language.
        String msg = Resource.formatString("controllerservlet_template_init_errors", Server.getInitErrorString(), language);
        SessionUtil.setActionTakenPageAttr(request,
                Resource.getString("common_server_error", language),
                msg,
                "start.jsp");
    }

}
