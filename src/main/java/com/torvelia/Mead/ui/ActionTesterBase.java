/*
 * Streams an HTML popup page to the browser while a Progress task runs. The expected call order is
 * setupProgressListeners, then the task, then removeProgressListeners, then addPopupBottom.
 * setupProgressListeners writes the page header and registers a listener on the same response
 * writer. The listener then writes one line when each step starts and one when it ends, flushing
 * every time so the browser shows progress as it happens.
 */
package com.torvelia.Mead.ui;

import com.torvelia.Mead.util.Progress;
import com.torvelia.Mead.util.ProgressListener;
import com.torvelia.Mead.util.Resource;
import com.torvelia.mcafee.common.ui.ActionBeanBase;

import java.io.BufferedWriter;
import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public abstract class ActionTesterBase extends ActionBeanBase
{
    /**
     * Holds the listener created by the latest setupProgressListeners call, which is the instance
     * removeProgressListeners unregisters. A second setup call before removal overwrites it, and
     * the earlier listener can then no longer be removed through this field.
     */
    private ProgressListener m_pl;

    /**
     * Opens the page and a label span; makeHtmlBottom closes that span.
     */
    private static final String HTML_TOP = 
        "<html>\r\n" +
        "<head>\r\n" +
        "<link rel=STYLESHEET type=\"text/css\" href=\"alerting.css\">\r\n" +
        "</head>\r\n" +
        "<body>\r\n" +
        "<div class=\"clsPageBody\">\r\n" +
        "<span class=\"clsLabel\">\r\n"
        ;
    
    /**
     * Builds the closing markup with a button whose caption is localized by m_lang and whose click
     * closes the popup window.
     */
    private String makeHtmlBottom()
    {
        String close = Resource.getString("common_close", m_lang);
        StringBuffer b = new StringBuffer();
        
        b.append("</span>\r\n");
        b.append("<p>\r\n");
        b.append("<center><input type=\"button\" class=\"clsBtn\" name=\"close\" value=\"");
        b.append(close).append("\" onClick=\"window.close();\"></center>\r\n");
        
        return b.toString();
    }

    public void setupProgressListeners(Progress p, HttpServletResponse resp)
    {
        try
        {
            BufferedWriter out = new BufferedWriter(resp.getWriter());
    
            out.write(HTML_TOP);
            // Flushing here sends the header to the client before any step output.
            out.flush();
    
            m_pl =  new WriterProgressListener(out);
            
            p.addProgressListener(m_pl);
        }
        catch(IOException ioe)
        {
            // On an IOException no listener is created or registered, and m_pl keeps its previous
            // value.
            m_log.error(Resource.getString("actiontesterbase_ioerror"), ioe);
        }
    }

    public void removeProgressListeners(Progress p)
    {
        p.removeProgressListener(m_pl);
    }
    
    public void addPopupBottom(BufferedWriter out) throws IOException
    {
        out.write(makeHtmlBottom());
        out.flush();
    }
    
    private static final Logger m_log = Logger.getLogger(ActionTesterBase.class);

    private class WriterProgressListener implements ProgressListener
    {
        private BufferedWriter out;

        public WriterProgressListener(BufferedWriter out)
        {
            this.out = out;
        }
        
        public void startStep(int stepNum, int lastStep, String str)
        {
            m_log.debug("Starting step: " + stepNum);

            try
            {
                // For example, stepNum 2 and lastStep 5 pass the arguments {2, 5, str} to the
                // localized "starting step" pattern.
                String s = Resource.formatString("actiontesterbase_startingstep", 
                        new Object[] { new Integer(stepNum) , 
                                       new Integer(lastStep), 
                                       str }, m_lang);
                m_log.debug("Writing: " + s);
                
                out.write(s);
                // Each write is flushed so the step appears immediately and does not wait in the
                // buffer.
                out.flush();
            }
            catch(IOException ioe)
            {
                m_log.error(Resource.getString("actiontesterbase_ioerror"), ioe);
            }
        }
    
        public void endStep(int stepNum, int lastStep, String str)
        {
            m_log.debug("Ending step: " + stepNum);

            try
            {
                // Only str and a line break are written here; stepNum and lastStep are used just
                // for the debug log.
                String s = str + "<br>\r\n";
                m_log.debug("Writing: " + s);
                
                out.write(s);
                out.flush();
            }
            catch(IOException ioe)
            {
                m_log.error(Resource.getString("actiontesterbase_ioerror"), ioe);
            }
        }
        
        public String getLanguage()
        {
            return m_lang;
        }
    }
}
