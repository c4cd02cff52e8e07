/*
 * Base servlet for the rule engine's HTTP entry points, which subclasses extend with their own
 * POST handling. At start-up it brings up the server layer, then passes itself and the server's
 * two databases to the rule engine service, and only afterward reads its name and event-size limit
 * from init parameters. The name set through setServletName before init is both the key prefix for
 * the name parameter and the text shown by the GET form. Subclasses compare request lengths
 * against the size limit and use isLocal to accept plain HTTP only from this host.
 */
package com.torvelia.Mead.RuleEngine.Service;

import com.torvelia.Mead.server.Server;
import com.torvelia.Mead.util.Resource;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.ServletException;
import javax.servlet.UnavailableException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public abstract class AlertingServlet extends HttpServlet
{
	private static final Logger m_log = Logger.getLogger(AlertingServlet.class);
	
    final String MAX_EVENT_SIZE_TAG = "Maximum Event Size";
    final String RULE_SERVICE_TAG = "ServiceName";
    
    /**
     * Subclass constructors set this through setServletName; init reads it as a key prefix, so it
     * must be set before the container calls init.
     */
    protected String m_myName;
    /**
     * Default cap in bytes on an event, kept unless init finds a size parameter.
     */
    protected int m_maxEventSize = 4096;
	
    public AlertingServlet()
	{
	}

    public void init() throws ServletException
	{
		super.init();
		try
		{
            Server.init();
			RuleEngineSingleton.getService().init(this, Server.getDb(), Server.getEpoDb());
		}
		catch (Exception e)
		{
			// Any start-up failure is logged with its full stack trace and reported, as its cause, by an
			// UnavailableException, so the container takes only this servlet out of service.
			StringWriter s = new StringWriter();
			e.printStackTrace(new PrintWriter(s));
			Server.logError(Resource.formatString("ruleenginesingleton_template_error_initializing", s.getBuffer().toString()));
			UnavailableException unavailable = new UnavailableException(e.toString());
			unavailable.initCause(e);
			throw unavailable;
		}		
		// Get the configuration
		String myName = getInitParameter(m_myName + "." + RULE_SERVICE_TAG);
        if (myName != null)
            m_myName = myName;
        m_log.debug("Initializing " + m_myName);
        

        String maxSize = getInitParameter(MAX_EVENT_SIZE_TAG);
        if (maxSize != null)
        {
            // A non-numeric value throws NumberFormatException out of init; "100" gives 512 and
            // "8192" gives 8192.
            int i = Integer.parseInt(maxSize);
            if (i > 512)
                m_maxEventSize = i;
            else
                m_maxEventSize = 512;	// Never go below 512 bytes.
        }
        m_log.debug("Initialization done");
    }

    public void setServletName(String name)
    {
        m_myName = name;
    }


    /**
     * From HttpServlet
     * Handles the HTTP <code>GET</code> method.
     * @param request servlet request
     * @param response servlet response
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        // The empty form action posts the file back to this same servlet as multipart data; with
        // GET turned off the caller gets 405.
        if (Server.getAllowServletGet())
        {
            //set response type
            response.setContentType("text/html");
            PrintWriter writer = response.getWriter();
            writer.println("<HTML>");
            writer.println("<HEAD><TITLE>Send an Event File to Salt</TITLE></HEAD>");
            writer.println("<BODY ><CENTER>");
            writer.println("<BIG>Send an Event File to Salt</BIG><br/>");
            writer.println("My name is " + m_myName + "<br/><br/>");
            writer.println("<form action=\"\" method=\"post\" enctype=\"multipart/form-data\">");	
            writer.println("<table cellspacing=\"0\" cellpadding=\"3\"><tr>");
            writer.println("<td class=\"row-right\">Event to send: &nbsp;</td>");
            writer.println("<td class=\"row-left\"><input type=\"file\" name=\"EventFile\" size=\"60\"></td>");
            writer.println("</tr><tr>");
            writer.println("<td class=\"row-right\">&nbsp;</td><td class=\"row-left\"><input type=\"submit\" value=\"Send\"></td>");
            writer.println("</tr></table></form></center></BODY></HTML>");
		}
		else
		{
			response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
		}
    }

	public void destroy()
	{
		// The server layer is shut down first, then the rule engine instance, if getSingleton
		// returns one, is destroyed under its own lock.
		Server.shutdown();
		RuleEngineSingleton instance = RuleEngineSingleton.getSingleton();
		if (instance != null)
		{
			synchronized (instance)
			{
				instance.destroy();
			}			
		}
	}
    
    public boolean isLocal(HttpServletRequest request)
    {
        boolean isLocal = false;
        String remoteIp = request.getRemoteAddr();
        if (remoteIp.compareTo(Server.getLocalHost().getHostAddress())==0 ||
            remoteIp.compareTo("127.0.0.1")==0)
            isLocal=true;
        return isLocal;
    }

}
