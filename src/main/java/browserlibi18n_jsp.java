/*
 * Serves a fixed HTML fragment of hidden label elements, each wrapping an fmt:message tag with a
 * message key for an email-validation error, a number-range template or a time unit name.
 * _jspService gets a page context from the default JspFactory and writes the markup through its
 * JspWriter. Any failure goes to the page context's exception handling, and the context is
 * released in every case. No request data is read, so every request gets the same bytes.
 */
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;

/**
 * Extends HttpJspBase, which routes each request to _jspService.
 */
public class browserlibi18n_jsp extends org.apache.jasper.runtime.HttpJspBase {

  /**
   * Internal variables.
   */
  private static java.util.Vector _jspx_includes;


  /**
   * Returns the class-wide include list held in the static _jspx_includes field.
   */
  public java.util.List getIncludes() {
    return _jspx_includes;
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    // Every local starts as null so the catch and finally blocks can tell how far setup got before
    // a failure.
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
      // The content type and its ISO-8859-1 charset are set before the page context and its writer
      // are created, so the output is encoded in that charset.
      response.setContentType("text/html;charset=ISO-8859-1");
      // Arguments: no error page URL, the page joins the HTTP session, an 8192-character buffer,
      // and autoflush when the buffer fills.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\r\n");
      // Each label is hidden with display:none and has matching id and name values; its text is
      // the fmt:message tag itself, written out as literal markup.
      out.write("<label id=\"noemailaddress\" name=\"noemailaddress\" style=\"display:none\">\r\n           ");
      out.write("<fmt:message bundleRef=\"");
      // print emits the literal text resourceBundleParameter, so every label carries the same
      // bundleRef value.
      out.print("resourceBundleParameter");
      out.write("\" key=\"browserlib_no_email_address\" />");
      out.write("</label>\r\n");
      out.write("<label id=\"bademailaddress\" name=\"bademailaddress\" style=\"display:none\">\r\n           ");
      out.write("<fmt:message bundleRef=\"");
      out.print("resourceBundleParameter");
      out.write("\" key=\"browserlib_bad_email_address\" />");
      out.write("</label>\r\n");
      out.write("<label id=\"emailnameinvalid\" name=\"emailnameinvalid\" style=\"display:none\">\r\n           ");
      out.write("<fmt:message bundleRef=\"");
      out.print("resourceBundleParameter");
      out.write("\" key=\"browserlib_email_name_invalid\" />");
      out.write("</label>\r\n");
      out.write("<label id=\"emailnameinvalidchar\" name=\"emailnameinvalidchar\" style=\"display:none\">\r\n           ");
      out.write("<fmt:message bundleRef=\"");
      out.print("resourceBundleParameter");
      out.write("\" key=\"browserlib_email_name_invalid_char\" />");
      out.write("</label>\r\n");
      out.write("<label id=\"emaildomaininvalid\" name=\"emaildomaininvalid\" style=\"display:none\">\r\n           ");
      out.write("<fmt:message bundleRef=\"");
      out.print("resourceBundleParameter");
      out.write("\" key=\"browserlib_email_domain_invalid\" />");
      out.write("</label>\r\n");
      out.write("<label id=\"emaildomaininvalidchar\" name=\"emaildomaininvalidchar\" style=\"display:none\">\r\n           ");
      out.write("<fmt:message bundleRef=\"");
      out.print("resourceBundleParameter");
      out.write("\" key=\"browserlib_email_domain_invalid_char\" />");
      out.write("</label>\r\n");
      out.write("<label id=\"emailbadtld\" name=\"emailbadtld\" style=\"display:none\">\r\n           ");
      out.write("<fmt:message bundleRef=\"");
      out.print("resourceBundleParameter");
      out.write("\" key=\"browserlib_email_bad_tld\" />");
      out.write("</label>\r\n");
      out.write("<label id=\"emailmissinghostname\" name=\"emailmissinghostname\" style=\"display:none\">\r\n           ");
      out.write("<fmt:message bundleRef=\"");
      out.print("resourceBundleParameter");
      out.write("\" key=\"browserlib_email_missing_hostname\" />");
      out.write("</label>\r\n");
      // Label id numbetweenoneand maps to key browserlib_template_number_between; the labels after
      // the blank line hold time unit names with common_ keys.
      out.write("<label id=\"numbetweenoneand\" name=\"numbetweenoneand\" style=\"display:none\">\r\n           ");
      out.write("<fmt:message bundleRef=\"");
      out.print("resourceBundleParameter");
      out.write("\" key=\"browserlib_template_number_between\" />");
      out.write("</label>\r\n\r\n");
      out.write("<label id=\"timeunitseconds\" name=\"timeunitseconds\" style=\"display:none\">\r\n           ");
      out.write("<fmt:message bundleRef=\"");
      out.print("resourceBundleParameter");
      out.write("\" key=\"common_seconds\" />");
      out.write("</label>\r\n");
      out.write("<label id=\"timeunitminutes\" name=\"timeunitminutes\" style=\"display:none\">\r\n           ");
      out.write("<fmt:message bundleRef=\"");
      out.print("resourceBundleParameter");
      out.write("\" key=\"common_minutes\" />");
      out.write("</label>\r\n");
      out.write("<label id=\"timeunithours\" name=\"timeunithours\" style=\"display:none\">\r\n           ");
      out.write("<fmt:message bundleRef=\"");
      out.print("resourceBundleParameter");
      out.write("\" key=\"common_hours\" />");
      out.write("</label>\r\n");
      out.write("<label id=\"timeunitdays\" name=\"timeunitdays\" style=\"display:none\">\r\n           ");
      out.write("<fmt:message bundleRef=\"");
      out.print("resourceBundleParameter");
      out.write("\" key=\"common_days\" />");
      out.write("</label>\r\n\r\n\r\n\r\n\r\n");
    } catch (Throwable t) {
      // Buffered output that has not been flushed is discarded so a partial fragment is not sent
      // ahead of the error handling; with a zero-size buffer there is nothing to clear.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      // pageContext is null only if the factory or getPageContext failed, and in that case no
      // handler runs.
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      // Runs on success and failure alike so the page context goes back to the factory; it is
      // skipped only when no factory was obtained.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
