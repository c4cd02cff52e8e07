/*
 * Serves one client-side JavaScript library as the response body of a JSP page servlet built on
 * the Jasper runtime. The script defines regular expressions and functions that build select and
 * text input markup, accept or cancel keystrokes and pastes, blank or repair field values on
 * key-up, convert times between milliseconds and a number plus unit, and detect changed form
 * values. _jspService writes the script as fixed text, except for four unit names that MessageTag
 * handlers look up by key. Those handlers come from a TagHandlerPool that _jspInit sets up, each
 * request borrows and returns, and _jspDestroy releases.
 */
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.TagHandlerPool;
import org.apache.taglibs.i18n.MessageTag;

public class inputlib_jsp extends HttpJspBase {


  /**
   * Pool of MessageTag handlers shared by every request to this page; the instance created here is
   * replaced in _jspInit by one built from the servlet config, so _jspService relies on _jspInit
   * having run first.
   */
  private TagHandlerPool _jspx_tagPool_fmt_message_key_bundleRef = new TagHandlerPool();

  public inputlib_jsp( ) {
  }

  /**
   * Returns the static include list below; nothing in this class assigns it, so the result is its
   * default null.
   */
  public List getIncludes() {
    return _jspx_includes;
  }

  public void _jspInit() {
    // Replaces the pool from the field initializer with one configured from this servlet's
    // ServletConfig, which must happen before the first request borrows handlers.
    _jspx_tagPool_fmt_message_key_bundleRef = TagHandlerPool.getTagHandlerPool(getServletConfig());
  }

  public void _jspDestroy() {
	// Lets go of every pooled handler when the page is taken out of service, after which the pool
	// must not be used again.
	_jspx_tagPool_fmt_message_key_bundleRef.release();
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    // These locals start as null outside the try so that the catch and finally blocks can test
    // whether setup got far enough to need cleanup.
    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;


    try {
      _jspxFactory = JspFactory.getDefaultFactory();
      // The content type and charset are set before the page context is created, so the writer it
      // hands out encodes the script as ISO-8859-1.
      response.setContentType("text/html;charset=ISO-8859-1");
      // Arguments after the response are: no error page, session participation on, an
      // 8192-character buffer and auto-flush on; the buffer is what lets the catch block discard
      // partial output.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      // A second reference to the same writer, kept so the catch block can reach the buffer
      // whatever happens to out.
      _jspx_out = out;


      out.write("\r\n");
      out.write("\r\n");
      // MAX_JAVA_INT is the ceiling validatePosInt passes on as its max; regValidateMAC accepts
      // exactly two hex digits, one octet of a MAC address, and regAdvanceIP matches two-digit
      // values whose first digit is at least 3 and some from 26 up.
      out.write("\r\n/////////////////////////////////////////////////////////////////////////////////////////////////////\r\n//\r\n// Holds user input convenience functions for filtering and validating user input\r\n//\r\n// onKeyPress - should use validateXxx functions, error stops incomming text\r\n//              from reaching html control\r\n// onPaste    - should use validateOnPasteXxx functions, error stops incomming\r\n//              text from reaching html controll\r\n// onKeyUp    - should use blankInvalidXxx functions, some errors can be\r\n//              corrected, e.g. consecutive spaces, rest cause html control's\r\n//              value to be blanked.\r\n//\r\n/////////////////////////////////////////////////////////////////////////////////////////////////////\r\n\r\nvar MAX_JAVA_INT         = 2147483647;\r\n\r\nvar regValidateIP        = new RegExp( \"^(([0-1]?[0-9]?[0-9])|([0-2]?[0-4]?[0-9])|([0-2]?[0-5]?[0-5]))$\", \"i\" );\r\nvar regAdvanceIP         = new RegExp( \"^(([3-9][0-9])|(2[6-9]))$\", \"i\" );\r\nvar regValidateMAC       = new RegExp( \"^([0-9a-fA-F][0-9a-fA-F])$\", \"i\");\r\n");
      // regIsValidString needs a non-whitespace first character, so "a b" passes and " a" fails;
      // regHasConsecSpaces finds any run of two or more whitespace characters; regValidatePosNum
      // accepts 1 to 9999 with no leading zero, so "0" and "10000" fail; regValidateNonNegNum
      // accepts zero to four digits, so the empty string and "0042" both pass.
      out.write("var regFilterMAC         = new RegExp( \"[0-9a-fA-F]\", \"i\");\r\nvar regIsEmptyString     = new RegExp( \"^(\\\\s*)$\", \"i\" );\r\nvar regHasConsecSpaces   = new RegExp( \"(\\\\s\\\\s+)\" );\r\nvar regIsValidString     = new RegExp( \"^(\\\\S.*)$\", \"i\" ); // non-empty with no leading spaces\r\nvar regValidateNonNegInt = new RegExp( \"^(([0-1]?[0-9]?[0-9]?[0-9]?[0-9]?[0-9]?[0-9])|(20[0-9][0-9][0-9][0-9][0-9])| \\\r\n                                      (21[0-3][0-9][0-9][0-9][0-9])|(214[0-6][0-9][0-9][0-9][0-9])| \\\r\n                                      (2147[0-3][0-9][0-9])|(21474[0-7][0-9])|(214748[0-3]))$\", \"i\");\r\n//var regValidatePosNum  = new RegExp( \"^([0-9]+)$\", \"i\");\r\nvar regValidatePosNum    = new RegExp( \"^([1-9][0-9]?[0-9]?[0-9]?)$\", \"i\");\r\nvar regValidateNonNegNum = new RegExp( \"^([0-9]?[0-9]?[0-9]?[0-9]?)$\", \"i\");\r\n\r\nvar regLeadingSpace      = new RegExp( \"^\\\\s\", \"i\" );\r\n\r\n/////////////////////////////////////////////////////////////////////////////////////////\r\n// HTML Input Control Creation Functions\r\n/////////////////////////////////////////////////////////////////////////////////////////\r\n");
      // buildOpSelectStart gives the select the id and name "conditionType:" followed by condNum,
      // while buildSelectStart uses condNum as the id directly; both wire the given onChange code
      // and start with value 0.
      out.write("function buildTitle( s )\r\n{\r\n    return s;\r\n}\r\nfunction buildOpSelectStart( condNum, onChange )\r\n{\r\n    return \"");
      out.write("<select id='conditionType:\" + condNum + \"' name='conditionType:\" +\r\n        condNum + \"'  onchange='\" + onChange + \"' class='Toolbar' value='0'>\";\r\n}\r\nfunction buildSelectStart( condNum, onChange )\r\n{\r\n    return \"");
      out.write("<select id='\" + condNum + \"' name='\" +\r\n        condNum + \"'  onchange='\" + onChange + \"'  class='Toolbar' value='0'>\";\r\n}\r\nfunction buildSelectEnd()\r\n{\r\n    return \"");
      out.write("</select>\";\r\n}\r\nfunction buildOption( display, value )\r\n{\r\n    return \"");
      // Value and display text are put into the markup as they are, so callers control any quoting
      // inside them.
      out.write("<option value='\" + value + \"'>\" + display + \"");
      // In the five-argument builder, any caller key-up code runs first and enableButtons() always
      // runs after it, both on key-up and on change.
      out.write("</option>\";\r\n}\r\nfunction buildText( fullID, size )\r\n{\r\n    buildText( fullID, size, \"\", \"\", \"\" );\r\n}\r\nfunction buildText( fullID, size, onDown, onPress, onUp )\r\n{\r\n    var up = \"\";\r\n    if ( onUp != null && onUp.length > 0 )\r\n        up += onUp;\r\n    up += \"enableButtons();\";\r\n\r\n    var s = \"");
      // The size attribute is written only for a positive size; zero or a negative size leaves the
      // browser default width.
      out.write("<input type='text' id='\" + fullID + \"' name='\" + fullID + \"' \";\r\n\r\n    if ( size > 0 )\r\n        s += \"size='\"+ size + \"' \";\r\n    s += \"value='' onKeyDown='\" + onDown + \"' onKeyPress='\" +\r\n        onPress + \"' onKeyUp='\" + up + \"' onChange='\" + up + \"' >");
      // Each validateXxx handler takes the typed character from parseEvent and each OnPaste
      // variant takes clipboard text from window.clipboardData; the Impl appends that text to the
      // field's current value and tests the result, calling stopEvent to cancel the input when it
      // fails, so the field never receives text that would break the pattern.
      out.write("</input>\";\r\n\r\n    return s;\r\n}\r\n\r\n\r\n/////////////////////////////////////////////////////////////////////////////////////////\r\n// Validation Functions - used with OnKeyPress & OnPaste\r\n/////////////////////////////////////////////////////////////////////////////////////////\r\nfunction validateIP( e )\r\n{\r\n    return validateIPImpl( e, String.fromCharCode( parseEvent(e) ) );\r\n}\r\nfunction validateIPOnPaste( e )\r\n{\r\n    validateIPImpl( e, window.clipboardData.getData(\"Text\") );\r\n}\r\nfunction validateIPImpl( e, paste )\r\n{\r\n    var bRtn     = false;\r\n    var s = getEventSource(e).value + paste;\r\n\r\n    /*if ( parseEvent(e) == 32 ) // spacebar\r\n    {\r\n        bRtn = true;\r\n    }\r\n    else */\r\n    if ( regValidateIP.test( s ) )\r\n    {\r\n        bRtn = true;\r\n    }\r\n\r\n    if ( !bRtn )\r\n        stopEvent(e);\r\n\r\n    return bRtn;\r\n}\r\n\r\nfunction validateMAC( e )\r\n{\r\n    return validateMACImpl( e, String.fromCharCode( parseEvent(e) ) );\r\n}\r\nfunction validateMACOnPaste( e )\r\n{\r\n    return validateMACImpl( e, window.clipboardData.getData(\"Text\") );\r\n");
      // MAC checks are done by length: below two characters the value must contain a hex digit,
      // and at exactly two it must be a full hex pair, so "a" plus "F" gives "aF" and is kept,
      // while "aF" plus "0" gives a third character and is cancelled.
      out.write("}\r\nfunction validateMACImpl( e, paste )\r\n{\r\n    var bRtn = false;\r\n    var s   = getEventSource(e).value + paste;\r\n\r\n    /*if ( parseEvent(e) == 32 ) // spacebar\r\n    {\r\n        bRtn = true;\r\n    }\r\n    else */\r\n    if ( s.length ");
      // validatePosInt uses the generic bounded check with MAX_JAVA_INT as max; the plain positive
      // check relies only on regValidatePosNum, so typing "9" after "999" is accepted and typing
      // "0" into an empty field is cancelled.
      out.write("< 2 && regFilterMAC.test( s ) )\r\n    {\r\n        bRtn = true;\r\n    }\r\n    else if ( s.length == 2 && regValidateMAC.test( s ) )\r\n    {\r\n        bRtn = true;\r\n    }\r\n\r\n    if ( !bRtn )\r\n        stopEvent(e);\r\n\r\n    return bRtn;\r\n}\r\n\r\nfunction validatePosInt( e )\r\n{\r\n    return validatePosNumLE( e, MAX_JAVA_INT );\r\n}\r\nfunction validatePosIntOnPaste( e )\r\n{\r\n    return validatePosNumLEOnPaste( e, MAX_JAVA_INT );\r\n}\r\n\r\nfunction validatePosNum( e )\r\n{\r\n    return validatePosNumImpl( e, String.fromCharCode( parseEvent(e) ) );\r\n}\r\nfunction validatePosNumOnPaste( e )\r\n{\r\n    return validatePosNumImpl( e, window.clipboardData.getData(\"Text\") );\r\n}\r\nfunction validatePosNumImpl( e, paste )\r\n{\r\n    var bRtn = false;\r\n    var s    = getEventSource(e).value + paste;\r\n\r\n    if ( /* parseEvent(e) == 32 || */\r\n         regValidatePosNum.test( s ) )\r\n    {\r\n        bRtn = true;\r\n    }\r\n\r\n    if ( !bRtn )\r\n        stopEvent(e);\r\n    return bRtn;\r\n}\r\n\r\nfunction validateNonNegNum( e )\r\n{\r\n    return validateNonNegNumImpl( e, String.fromCharCode( parseEvent(e) ) );\r\n");
      // The bounded checks combine the digit pattern with a numeric comparison; Number(s) < max +
      // 1 means at most max for whole numbers, so with max 500, "50" plus "1" gives 501 and is
      // cancelled, while "500" is accepted.
      out.write("}\r\nfunction validateNonNegNumOnPaste( e )\r\n{\r\n    return validateNonNegNumImpl( e, window.clipboardData.getData(\"Text\") );\r\n}\r\nfunction validateNonNegNumImpl( e, paste )\r\n{\r\n    var bRtn = false;\r\n    var s    = getEventSource(e).value + paste;\r\n\r\n    if ( /* parseEvent(e) == 32 || */\r\n         regValidateNonNegNum.test( s ) )\r\n    {\r\n        bRtn = true;\r\n    }\r\n\r\n    if ( !bRtn )\r\n        stopEvent(e);\r\n    return bRtn;\r\n}\r\n\r\nfunction validatePosNumLE( e, max )\r\n{\r\n    return validatePosNumLEImpl( e, max, String.fromCharCode( parseEvent(e) ) );\r\n}\r\nfunction validatePosNumLEOnPaste( e, max )\r\n{\r\n    return validatePosNumLEImpl( e, max, window.clipboardData.getData(\"Text\") );\r\n}\r\nfunction validatePosNumLEImpl( e, max, paste )\r\n{\r\n    var bRtn = false;\r\n    var s    = getEventSource(e).value + paste;\r\n\r\n    if ( /* parseEvent(e) == 32 || */\r\n         ( regValidatePosNum.test( s ) &&\r\n         ( Number( s ) ");
      // The non-negative bounded form uses regValidateNonNegNum, which also passes an empty
      // candidate; Number("") is 0, so that case stays within any max of zero or more.
      out.write("< max + 1 )        ) )\r\n    {\r\n        bRtn = true;\r\n    }\r\n\r\n    if ( !bRtn )\r\n        stopEvent(e);\r\n    return bRtn;\r\n}\r\n\r\nfunction validateNonNegNumLE( e, max )\r\n{\r\n    return validateNonNegNumLEImpl( e, max, String.fromCharCode( parseEvent(e) ) );\r\n}\r\nfunction validateNonNegNumLEOnPaste( e, max )\r\n{\r\n    return validateNonNegNumLEImpl( e, max, window.clipboardData.getData(\"Text\") );\r\n}\r\nfunction validateNonNegNumLEImpl( e, max, paste )\r\n{\r\n    var bRtn = false;\r\n    var s    = getEventSource(e).value + paste;\r\n\r\n    if ( /* parseEvent(e) == 32 || */\r\n         ( regValidateNonNegNum.test( s ) &&\r\n         ( Number( s ) ");
      // String input is refused if the candidate would start with whitespace or contain two
      // whitespace characters in a row; limitSize cancels when the candidate length exceeds size,
      // so with size 4 a fifth character is refused.
      out.write("< max + 1 )        ) )\r\n    {\r\n        bRtn = true;\r\n    }\r\n\r\n    if ( !bRtn )\r\n        stopEvent(e);\r\n    return bRtn;\r\n}\r\n\r\nfunction validateString( e )\r\n{\r\n    return validateStringImpl( e, String.fromCharCode( parseEvent(e) ) );\r\n}\r\nfunction validateStringOnPaste( e )\r\n{\r\n    return validateStringImpl( e, window.clipboardData.getData(\"Text\") );\r\n}\r\n// Note: this test does not catch incomming backspace key press causing\r\n//       two consecutive spaces!  We correct this in blankInvalidString.\r\nfunction validateStringImpl( e, paste )\r\n{\r\n    var bRtn = false;\r\n    var s    = getEventSource(e).value + paste;\r\n    if ( regIsValidString.test(s) &&\r\n         !regHasConsecSpaces.test(s) )\r\n        bRtn = true;\r\n\r\n    if ( !bRtn )\r\n        stopEvent(e);\r\n    return bRtn;\r\n}\r\n\r\nfunction limitSize( e, size )\r\n{\r\n    return limitSizeImpl( e, size, String.fromCharCode( parseEvent(e) ) );\r\n}\r\nfunction limitSizeOnPaste( e, size )\r\n{\r\n    return limitSizeImpl( e, size, window.clipboardData.getData(\"Text\") );\r\n}\r\nfunction limitSizeImpl( e, size, paste )\r\n");
      // limitValue tests the value already in the field, not the incoming character, and
      // JavaScript compares it with max as a number; blankInvalidMAC clears any value longer than
      // one character that is not one hex pair, and any one-character value that is not a hex
      // digit.
      out.write("{\r\n    var bRtn = true;\r\n    var o = getEventSource( e );\r\n    var s = o.value + paste;\r\n    if ( o != null &&\r\n         o.value != null &&\r\n         s.length  > size )\r\n    {\r\n        stopEvent( e );\r\n        bRtn = false;\r\n    }\r\n    return bRtn;\r\n}\r\n\r\nfunction limitValue( e, max )\r\n{\r\n    var bRtn = true;\r\n    var o = getEventSource( e );\r\n    if ( o != null &&\r\n         o.value > max )\r\n    {\r\n        stopEvent( e );\r\n        bRtn = false;\r\n    }\r\n    return bRtn;\r\n}\r\n\r\n////////////////////////////////////////////////////////////////////////////////\r\n// Blank Invalid Functions - used with OnKeyUp\r\n////////////////////////////////////////////////////////////////////////////////\r\n\r\nfunction blankInvalidMAC( e )\r\n{\r\n    var o = getEventSource(e);\r\n    var s = o.value;\r\n\r\n    if ( (s.length > 1 && !regValidateMAC.test(s) ) ||\r\n         (s.length ");
      // Each resetInvalidXxx replaces a value that fails its pattern with v, and each
      // blankInvalidXxx passes an empty string as v; regValidateNonNegInt sets the range in
      // alternatives by leading digits up to the digits of MAX_JAVA_INT.
      out.write("< 2 && !regFilterMAC.test(s) ) )\r\n        o.value = \"\";\r\n}\r\nfunction blankInvalidIP( e )\r\n{\r\n    var o = getEventSource(e);\r\n    var s = o.value;\r\n\r\n    if ( !regValidateIP.test(s) )\r\n        o.value = \"\";\r\n}\r\n\r\nfunction blankInvalidInt( e )\r\n{\r\n    resetInvalidInt( e, \"\" );\r\n}\r\nfunction resetInvalidInt( e, v )\r\n{\r\n    var o = getEventSource(e);\r\n    var s = o.value;\r\n    if ( !regValidateNonNegInt.test(s) )\r\n        o.value = v;\r\n}\r\n\r\nfunction blankInvalidPosNum( e )\r\n{\r\n    resetInvalidPosNum( e, \"\" );\r\n}\r\nfunction resetInvalidPosNum( e, v )\r\n{\r\n    var o = getEventSource(e);\r\n    var s = o.value;\r\n    if ( !regValidatePosNum.test(s) )\r\n        o.value = v;\r\n}\r\n\r\nfunction blankInvalidNonNegNum( e )\r\n{\r\n    resetInvalidNonNegNum( e, \"\" );\r\n}\r\nfunction resetInvalidNonNegNum( e, v )\r\n{\r\n    var o = getEventSource(e);\r\n    var s = o.value;\r\n    if ( !regValidateNonNegNum.test(s) )\r\n        o.value = v;\r\n}\r\n\r\nfunction blankInvalidPosNumLE( e, max )\r\n{\r\n    var o = getEventSource(e);\r\n    var s = o.value;\r\n    if ( !regValidatePosNum.test(s) ||\r\n");
      // The fixes in blankInvalidString run in order: runs of whitespace shrink to one space
      // first, so at most one leading whitespace character can remain for the next step to strip;
      // for example "  ab  c" becomes " ab c" and then "ab c", and anything still invalid is
      // cleared.
      out.write("         ( Number( s ) > max ) )\r\n        o.value = \"\";\r\n}\r\n\r\n// Performs two data format corrections in addition to ususal validation\r\n//  - consecutive spaces are merged into a single space\r\n//  - leading spaces are removed instead of causing field to be blanked\r\nfunction blankInvalidString( e )\r\n{\r\n    var o = getEventSource(e);\r\n    var s = o.value;\r\n\r\n    if (regHasConsecSpaces.test(s))\r\n    {\r\n        o.value = s.replace( /\\s\\s+/g, \" \" );\r\n    }\r\n    if (regLeadingSpace.test(o.value))\r\n    {\r\n        o.value = o.value.replace( /^\\s/, \"\" );\r\n    }\r\n    if ( !regIsValidString.test(o.value) )\r\n        o.value = \"\";\r\n}\r\n\r\n////////////////////////////////////////////////////////////////////////////////\r\n// Time Functions\r\n////////////////////////////////////////////////////////////////////////////////\r\nfunction loadTimeInMilli( textMilli, textBox, select )\r\n{\r\n    loadTimeInMilli( textMilli, textBox, select, 0 );\r\n}\r\n\r\nfunction loadTimeInMilli( textMilli, textBox, select, minTimeUnit )\r\n{\r\n    var milli = document.getElementById( textMilli );\r\n");
      // Picks the largest unit that divides the value evenly: 7200000 ms gives 7200 seconds, which
      // is not a whole number of days but is a whole number of hours, so the box shows 2 and the
      // unit index is 2; index 0 is seconds, 1 minutes, 2 hours, 3 days, matching the option
      // values added below.
      out.write("    var time  = document.getElementById( textBox   );\r\n    var units = document.getElementById( select    );\r\n\r\n    var n = new Number( milli.value );\r\n    var i = 0;\r\n    if ( n > 0 )\r\n    {\r\n        n = n / 1000;\r\n        if ( n % 86400 == 0 )\r\n        {\r\n            n = n / 86400;\r\n            i = 3;\r\n        }\r\n        else if ( n % 3600 == 0 )\r\n        {\r\n            n = n / 3600;\r\n            i = 2;\r\n        }\r\n        else if ( n % 60 == 0 )\r\n        {\r\n            n = n / 60;\r\n            i = 1;\r\n        }\r\n        if ( n > 0 )\r\n            time.value  = n;\r\n    }\r\n    units.value = (minTimeUnit > i) ? minTimeUnit : i;\r\n}\r\n\r\nfunction saveTimeInMilli( textMilli, textBox, select )\r\n{\r\n    var milli = document.getElementById( textMilli );\r\n    var time  = document.getElementById( textBox   );\r\n    var units = document.getElementById( select    );\r\n\r\n    var n = new Number( time.value );\r\n    var i = units.value;\r\n    n = n * 1000;\r\n    if ( i > 0 ) n = n * 60;\r\n    if ( i > 1 ) n = n * 60;\r\n    if ( i > 2 ) n = n * 24;\r\n");
      // saveTimeInMilli reverses the load: 2 with unit 2 becomes 2 × 1000 × 60 × 60 = 7200000;
      // each new Option gets a display text, a value and two false flags, so no unit starts
      // selected.
      out.write("    milli.value = n;\r\n}\r\n\r\nfunction addTimeUnitOptions( sel, maxUnitToShow )\r\n{\r\n    var o = document.getElementById( sel );\r\n    var sec = new Option( \"");
      //  fmt:message
      MessageTag _jspx_th_fmt_message_0 = (MessageTag) _jspx_tagPool_fmt_message_key_bundleRef.get(MessageTag.class);
      // A borrowed handler must get the current page context and a null parent, as it sits at the
      // top level, before its tags are run.
      _jspx_th_fmt_message_0.setPageContext(pageContext);
      _jspx_th_fmt_message_0.setParent(null);
      _jspx_th_fmt_message_0.setBundleRef("resourceBundleParameter");
      _jspx_th_fmt_message_0.setKey("common_seconds");
      // The message text for the key is written straight into the open JavaScript string, becoming
      // the seconds option's display text.
      _jspx_th_fmt_message_0.doStartTag();
      // On SKIP_PAGE the rest of the script is not written, and the finally block still releases
      // the page context.
      if (_jspx_th_fmt_message_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
        return;
      // Gives the handler back to the pool only after it has finished, so another request cannot
      // take it while it is in use.
      _jspx_tagPool_fmt_message_key_bundleRef.reuse(_jspx_th_fmt_message_0);
      // The minutes option is added only when maxUnitToShow is at least 1, and hours and days sit
      // inside further nested checks, so a unit is never offered without all smaller units.
      out.write("\", \"0\", false, false );\r\n    o.add( sec );\r\n    if (maxUnitToShow >= 1)\r\n    {\r\n        var min = new Option( \"");
      //  fmt:message
      MessageTag _jspx_th_fmt_message_1 = (MessageTag) _jspx_tagPool_fmt_message_key_bundleRef.get(MessageTag.class);
      // Set up and run the same way as the seconds handler, with the minutes key.
      _jspx_th_fmt_message_1.setPageContext(pageContext);
      _jspx_th_fmt_message_1.setParent(null);
      _jspx_th_fmt_message_1.setBundleRef("resourceBundleParameter");
      _jspx_th_fmt_message_1.setKey("common_minutes");
      _jspx_th_fmt_message_1.doStartTag();
      // As before, SKIP_PAGE ends output at this point.
      if (_jspx_th_fmt_message_1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
        return;
      _jspx_tagPool_fmt_message_key_bundleRef.reuse(_jspx_th_fmt_message_1);
      // Hours need maxUnitToShow of at least 2 and sit inside the minutes check.
      out.write("\", \"1\", false, false );\r\n        o.add( min );\r\n        if (maxUnitToShow >=2)\r\n        {\r\n            var hours = new Option( \"");
      //  fmt:message
      MessageTag _jspx_th_fmt_message_2 = (MessageTag) _jspx_tagPool_fmt_message_key_bundleRef.get(MessageTag.class);
      // Same sequence with the hours key, still using a fresh handler from the pool.
      _jspx_th_fmt_message_2.setPageContext(pageContext);
      _jspx_th_fmt_message_2.setParent(null);
      _jspx_th_fmt_message_2.setBundleRef("resourceBundleParameter");
      _jspx_th_fmt_message_2.setKey("common_hours");
      _jspx_th_fmt_message_2.doStartTag();
      if (_jspx_th_fmt_message_2.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
        return;
      _jspx_tagPool_fmt_message_key_bundleRef.reuse(_jspx_th_fmt_message_2);
      // Days need maxUnitToShow of at least 3; passing 3 shows all four units with values "0" to
      // "3".
      out.write("\", \"2\", false, false );\r\n            o.add( hours );\r\n            if (maxUnitToShow >=3)\r\n            {\r\n                var days = new Option( \"");
      //  fmt:message
      MessageTag _jspx_th_fmt_message_3 = (MessageTag) _jspx_tagPool_fmt_message_key_bundleRef.get(MessageTag.class);
      // Last lookup, with the days key; its text ends the series of units.
      _jspx_th_fmt_message_3.setPageContext(pageContext);
      _jspx_th_fmt_message_3.setParent(null);
      _jspx_th_fmt_message_3.setBundleRef("resourceBundleParameter");
      _jspx_th_fmt_message_3.setKey("common_days");
      _jspx_th_fmt_message_3.doStartTag();
      if (_jspx_th_fmt_message_3.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
        return;
      // After this handler goes back to the pool, the rest of the script is fixed text.
      _jspx_tagPool_fmt_message_key_bundleRef.reuse(_jspx_th_fmt_message_3);
      // isDirty returns true on the first element whose current state differs from its loaded
      // default and false otherwise, including for a form with no elements; text, textarea and
      // file fields compare value with defaultValue.
      out.write("\", \"3\", false, false );\r\n                o.add( days );\r\n            }\r\n        }\r\n    }\r\n}\r\n\r\n\r\n////////////////////////////////////////////////////////////////////////////////\r\n// Determine if any values in a form have changed (use to activate Apply button)\r\n////////////////////////////////////////////////////////////////////////////////\r\nfunction isDirty( eForm )\r\n{\r\n    var iNumElems = eForm.elements.length;\r\n    for ( var i = 0; i ");
      // Checkboxes and radios compare checked with defaultChecked; a select is checked option by
      // option, so moving the selection marks the form changed even when the number of chosen
      // options is the same.
      out.write("< iNumElems; i++ )\r\n    {\r\n        var eElem = eForm.elements[i];\r\n        if ( \"text\" == eElem.type || \"TEXTAREA\" == eElem.tagName || \"file\" == eElem.type )\r\n        {\r\n            if ( eElem.value != eElem.defaultValue )\r\n            {\r\n                // alert( \"isDirty: text input '\" + eElem.id + \"' new value='\" + eElem.value + \"', old value='\" + eElem.defaultValue + \"'\" );\r\n                return true;\r\n            }\r\n        }\r\n        else if ( \"checkbox\" == eElem.type || \"radio\" == eElem.type )\r\n        {\r\n            if ( eElem.checked != eElem.defaultChecked )\r\n            {\r\n                // alert( \"isDirty: checkbox '\" + eElem.id + \"' new value='\" + eElem.checked + \"', old value='\" + eElem.defaultChecked + \"'\" );\r\n                return true;\r\n            }\r\n        }\r\n        else if ( \"SELECT\" == eElem.tagName )\r\n        {\r\n            var cOpts = eElem.options;\r\n            var iNumOpts = cOpts.length;\r\n            for ( var j = 0; j ");
      // Other element types, such as buttons and hidden inputs, are never compared, so changes to
      // them do not make the form count as changed.
      out.write("< iNumOpts; j++ )\r\n            {\r\n                var eOpt = cOpts[j];\r\n                if ( eOpt.selected != eOpt.defaultSelected )\r\n                {\r\n                    // alert( \"isDirty: select '\" + eElem.id + \"', option \" + j + \" new value='\" + eOpt.selected + \"', old value='\" + eOpt.defaultSelected + \"'\" );\r\n                    return true;\r\n                }\r\n            }\r\n        }\r\n    }\r\n    return false;\r\n}\r\n\r\n");
    } catch( Throwable e ) {
      // A buffer size of zero means output is not buffered; otherwise the partly written script is
      // discarded so the error output is not mixed into it.
      if (_jspx_out != null && _jspx_out.getBufferSize() != 0)
        _jspx_out.clearBuffer();
      // Passes the failure to the container's page error handling; if the page context was never
      // created, the exception is dropped here.
      if (pageContext != null) pageContext.handlePageException(e);
    } finally {
      // Runs on normal completion, on early return after SKIP_PAGE and after errors, so the page
      // context goes back to the factory each time it was obtained.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
  /**
   * Shared by all instances and only readable through getIncludes.
   */
  private static Vector _jspx_includes;
}
