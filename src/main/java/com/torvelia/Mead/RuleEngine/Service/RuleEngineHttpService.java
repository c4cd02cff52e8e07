package com.torvelia.Mead.RuleEngine.Service;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Browser-facing upload: parses a multipart/form-data body by hand and sends every part to the
 * rule engine, writing progress as HTML.
 */
public class RuleEngineHttpService extends AlertingServlet
{
    final String DEFAULT_NAME = "RuleEngineHttpService";
    
    public RuleEngineHttpService()
    {
        super();
        setServletName(DEFAULT_NAME);
    }


    /**
     * Process the HTTP Post request
	 * @param request
	 * @param response
	 * @throws java.io.IOException
	 * @throws javax.servlet.ServletException
	 */
    public void doPost(HttpServletRequest request,
                       HttpServletResponse response)
    throws
    IOException,
    ServletException
    {
        if (!isLocal(request) && !request.isSecure())
        {
            response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE);
            return;
        }
        
        //set response type
        response.setContentType("text/html");
        
        // Get my response writer
        PrintWriter writer = response.getWriter();
        
        // Get the data sent here
		int length = request.getIntHeader("content-length");
		// An oversized body is reported in the page with a normal status, not through sendError as
		// in the event service.
		if (length > m_maxEventSize)
		{
			writer.println("<P>Too big!  This is " + length +" and Maximum event size is " + m_maxEventSize + ".</P>");
			return;        			
		}
		
		request.setCharacterEncoding("UTF-8");
        BufferedReader reader = request.getReader();
        
		String inData = null;
        // Keep the boundary line; the headers are thrown away with each part
        String boundary = reader.readLine();
        writer.println("Event uploaded!<br/>");

		// A marker so the error page shows something if parseParameters fails before returning any
		// text; after that it holds the last part read.
		inData = "<Uninitialized>";
		// A line equal to the boundary line ends a part.
		String delim = boundary;
		
		// One pass per part. parseParameters returns null once no header block follows, which ends
		// the loop.
		do
		{
			try
			{        
				inData = parseParameters(delim, reader);
				if (inData != null)
				{
					RuleEngineSingleton.getService().processMessage(inData, request, response);
					writer.println("Event processed");
				}
			}
			catch (Exception e)
			{
				// The first failure stops processing of any remaining parts.
				writer.println("Error while processing event.  Text follows:");
				writer.println("<br/><pre>===========================================<br/>");
				// Event text and stack trace are escaped because both go into an HTML page.
				writer.println(escapeHtml(inData));
				writer.println("<br/>===========================================</pre>");
				writer.println("<br/>Stack trace:");
				StringWriter trace = new StringWriter();
				e.printStackTrace(new PrintWriter(trace));
				writer.print(escapeHtml(trace.toString()));
				writer.flush();
				return;
			}        
		}
		while (inData != null);		
    }
    
    /**
     * Replaces the five HTML-special characters with entities, e.g. a<b&c gives a&lt;b&amp;c. Null
     * input returns null.
     */
    private static String escapeHtml(String s)
    {
        if (s == null)
            return null;
        StringBuffer out = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++)
        {
            char ch = s.charAt(i);
            switch (ch)
            {
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '&': out.append("&amp;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(ch);
            }
        }
        return out.toString();
    }

    /**
     * Reads one part: skips its header lines up to the blank line, then gathers text up to the
     * next boundary line.
     */
    private String parseParameters(String delim, BufferedReader reader) throws IOException
    {
        StringBuffer t = new StringBuffer();
        // deadline stays true only when the first line read is blank or the stream has ended,
        // meaning the part has no headers.
        boolean deadline = true;
        

        // Sniff for a blank line for the terminating deadline boundary
        String term = reader.readLine();
        while (term != null && term.length() > 0)
        {
            deadline = false;
            term =  reader.readLine();
        }
        
        if (deadline)
            return null;
        
        // OK, this isn't the deadline.  Read more.
        int c = reader.read();
        while (c != -1)
        {
            // After a newline, characters are held in line while they still match the start of
            // delim. Once one differs, the held text is appended after a newline.
            if ((char) c == '\n')
            {
                StringBuffer line = new StringBuffer();;
                c = reader.read();
                while (c != -1)
                {
                    if ((char) c == '\n')
                    {	// We have a new line: the held text was a line of its own
                        t.append("\n");
                        t.append(line);
                        line.setLength(0);
                        c = reader.read();                        
                    }
                    else
                    {
                        line.append((char) c);
                        if (delim.startsWith(line.toString()))
                        {	// Starts with, but not equal to a boundary.
                            // The newline before the boundary line is never appended, so the
                            // returned text ends at the character before it.
                            if (delim.equals(line.toString()))
                            {	// We hit the delimiter, so have my fill.
                                reader.readLine();	// Read (and discard) the end of this line.
                                return t.toString();
                            }
                            c = reader.read();
                            continue;
                        }
                        
                        t.append("\n");
                        t.append(line);
                        c = reader.read();
                        break;
                    }
                }
            }
            else
            {
                t.append((char) c);
                c = reader.read();
            }        
        }
        // The stream ended without a boundary. The text so far is returned, and the next call sees
        // end of stream and returns null.
        return t.toString();
    }
}
