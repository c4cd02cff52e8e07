package com.torvelia.Mead.RuleEngine.Service;

import com.torvelia.Mead.util.Resource;

import java.io.BufferedReader;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Takes one event as the raw request body and passes it whole to the rule engine.
 */
public class RuleEngineEventService extends AlertingServlet
{
    private static Logger m_log = Logger.getLogger(RuleEngineEventService.class);

    final String DEFAULT_NAME = "RuleEngineEventService";
    
    public RuleEngineEventService()
    {
        super();
        setServletName(DEFAULT_NAME);
    }

    /**
     * Process the HTTP Post request
	 * @param request
	 * @param response
	 * @exception javax.servlet.ServletException
	 * @exception java.io.IOException
	 */
    public void doPost(HttpServletRequest request,
                       HttpServletResponse response)
    throws
    IOException,
    ServletException
    {
		// Check to see if this is not a local host and it is not HTTPS.
        if (!isLocal(request) && !request.isSecure())
        {
			m_log.error(Resource.getString("servlet_not_secure_exception"));
            response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE);
            return;
        }
        
        //set response type
        response.setContentType("text/html");
        
		// getIntHeader gives -1 when the header is absent, which passes the size check; the array
		// allocation below then throws and the catch answers 500.
		int length = request.getIntHeader("content-length");
		if (length > m_maxEventSize)
		{
			m_log.error(Resource.formatString("servlet_size_exception",
																													 new Object[]{new Integer(length), new Integer(m_maxEventSize)}));
			response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE);
			return;        			
		}
		
		if (m_log.isDebugEnabled())
			m_log.debug("Processing new event.");
		
        // Get the data sent here
		request.setCharacterEncoding("UTF-8");
        // The encoding is set before getReader, since the servlet API ignores it once the reader
        // exists.
        BufferedReader reader = request.getReader();
        
		String inData = null;
		try
		{        
        // A length of 0 reads nothing, so no event is processed and no error is sent.
        // The length counts bytes, so multi-byte text gives fewer characters: only those read count.
        char[] data = new char[length];
        int count = 0, n;
        while (count < length && (n = reader.read(data, count, length - count)) > 0)
            count += n;
        if (count > 0)
        {
			inData = new String(data, 0, count);
			m_log.debug("Event text is \n=======\n" + inData + "\n====\n");			
			m_log.debug("Successfully uploaded!");
			RuleEngineSingleton.getService().processMessage(inData, request, response);
			m_log.debug("Event processed");
        }
		}
		catch (Exception e)
		{
			// Any failure in reading or processing is logged and answered with 500.
			m_log.error(Resource.getString("servlet_processing_exception"), e);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		m_log.debug("Do Post done.");        
    }
}
