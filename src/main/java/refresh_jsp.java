/*
 * Reads the auto-refresh period and the enabled flag from the server's AlertingConfig, and a
 * scrollY request attribute that defaults to "0", then writes only line breaks. Setup, error
 * handling and release of the page context follow the same pattern as the other servlet pages.
 */
import com.torvelia.Mead.db.AlertingConfig;
import com.torvelia.Mead.server.Server;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;

public class refresh_jsp extends org.apache.jasper.runtime.HttpJspBase {

  /**
   * Internal variables.
   */
  private static java.util.Vector _jspx_includes;


  public java.util.List getIncludes() {
    return _jspx_includes;
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;


    try {
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\r\n");

	// The configuration is fetched anew on every request.
	AlertingConfig config_auto_refresh = Server.getConfiguration();
	long auto_refresh_period = config_auto_refresh.getAutoRefreshPeriod();
	// The flag counts as active only when the stored value is exactly 1; any other value,
	// including 0, reads as inactive.
	boolean auto_refresh_active = config_auto_refresh.getAutoRefreshActivated() == 1;

	String scrollY = (String)request.getAttribute("scrollY");

	// A request without a scrollY attribute gets "0", so scrollY is never null after this point.
	if (scrollY == null)
	{
		scrollY = "0";
	}

      out.write("\r\n\r\n");
    } catch (Throwable t) {
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
