/*
 * Serves a JavaScript library that lets a form build, validate and prefill rows of search
 * conditions. Each request reads four string attributes and pastes them into the script verbatim:
 * two become the array literals condValues and condOperators, one is the master logic operator and
 * one is the HTML of a property select. The emitted functions find a condition's data by scanning
 * these flat arrays for marker strings. They name every input "conditionParam<cond>:<param>" and
 * share the page counters conditionCount and condParamIndex. The delete icon's alt and title come
 * from two pooled message tag handlers, which _jspInit sets up before requests are served.
 */
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.TagHandlerPool;
import org.apache.taglibs.i18n.MessageTag;

import com.torvelia.Mead.db.Parameterizer.ParamPropertyTypes;

public class conditionlib_jsp extends HttpJspBase {


    private static Vector _jspx_includes;

    /**
     * Returns the static include list; nothing in this class assigns the field, so here it yields
     * null.
     */
    public List getIncludes() {
        return _jspx_includes;
    }

    /**
     * Pool that supplies MessageTag handlers to both message helpers; the instance created here is
     * replaced in _jspInit by the pool for this servlet's configuration.
     */
    private TagHandlerPool _jspx_tagPool_fmt_message_key_bundleRef = new TagHandlerPool();

    /**
     * Runs once before requests are served, so the message helpers draw handlers from the pool
     * bound to this servlet's configuration rather than from the default one created at field
     * initialization.
     */
    public void _jspInit() {
      _jspx_tagPool_fmt_message_key_bundleRef = TagHandlerPool.getTagHandlerPool(getServletConfig());
    }

    /**
     * Releases the handlers the pool still holds when the servlet is taken out of service.
     */
    public void _jspDestroy() {
        _jspx_tagPool_fmt_message_key_bundleRef.release();
    }

    /**
     * Writes the whole script into one buffered response; any Throwable, including one raised by a
     * message tag, goes to the page exception handler, and the page context is released on every
     * path.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        JspWriter out = null;
        JspWriter _jspx_out = null;


        try {
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // Requests a page context with no error page URL, a session, an 8192-character buffer
            // and auto-flush, in that argument order.
            pageContext = _jspxFactory.getPageContext(this, request, response,
            			null, true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            pageContext.getSession();
            out = pageContext.getOut();
            // Keeps the original writer so the catch block can still clear its buffer.
            _jspx_out = out;
      out.write("\r\n");
      out.write("\r\n");


    // A missing attribute yields null, and JspWriter.print writes a null String as the text null,
    // so the script would then read, for example, var condValues = null;.
    String conditionMasterLogicOp = ( String ) request.getAttribute( "conditionMasterLogicOp" );
    String condValuesDef          = ( String ) request.getAttribute( "conditionValuessDef" );
    String condOperatorsDef       = ( String ) request.getAttribute( "conditionOperatorsDef" );
    String conditionSelectHtml    = ( String ) request.getAttribute( "conditionSelectHTML" );

      out.write("\r\n");
      out.write("/////////////////////////////////////////////////////////////////////////////////////////////////////\r\n");
      out.write("//\r\n");
      out.write("// Holds utility methods for displaying conditions in UI, see search.jsp for usage examples\r\n");
      out.write("// and control id/name labels to use.  Consumes condition definition information\r\n");
      out.write("// from ActionUtil\r\n");
      out.write("//\r\n");
      out.write("/////////////////////////////////////////////////////////////////////////////////////////////////////\r\n");
      out.write("\r\n");
      out.write("// Condition Type description strings\r\n");
      // condValues must be script array text laid out in runs of "condition", property key,
      // display type code, option count, then, for enum types, count pairs of option value and
      // label; ["condition","sev","2","2","1","Low","2","High"] describes one enum property with
      // two options.
      out.write("var condValues     = ");
      out.print( condValuesDef );
      out.write(";\r\n");
      // condOperators uses runs of "conditionType", display type code, operator count, then count
      // pairs passed to buildOption in their stored order; setCompareCellHtml depends on this
      // layout.
      out.write("var condOperators  = ");
      out.print( condOperatorsDef );
      out.write(";\r\n");
      out.write("\r\n");
      out.write("// Display Types\r\n");
      // One text box with id "conditionParam<cond>:<param>" and string validation; size is handed
      // straight to buildText.
      out.write("function buildString( condNum, paramNum, size )\r\n");
      out.write("{\r\n");
      out.write("    return buildText( condParamID( condNum, paramNum ), size, \"\", \"validateString(event);\", \"blankInvalidString(event);\" );\r\n");
      out.write("}\r\n");
      out.write("\r\n");
      // Six three-character boxes with param indexes 0 to 5 joined by colons;
      // enableButtonsCheckConditionsFilled checks exactly these six ids.
      out.write("function buildMAC( condNum )\r\n");
      out.write("{\r\n");
      out.write("    // to add auto-advance use this line for all but the last buildText\r\n");
      out.write("    //var s = buildText( condParamID( condNum, 0 ), 3, \"\", \"validateMAC(event);\", \"blankInvalidMAC(event);advanceMACInput( event, 2);\" );\r\n");
      out.write("    var s = buildText( condParamID( condNum, 0 ), 3, \"\", \"validateMAC(event);\", \"blankInvalidMAC(event);\" );\r\n");
      out.write("    s += addColon();\r\n");
      out.write("    s += buildText( condParamID( condNum, 1 ), 3, \"\", \"validateMAC(event);\", \"blankInvalidMAC(event);\" );\r\n");
      out.write("    s += addColon();\r\n");
      out.write("    s += buildText( condParamID( condNum, 2 ), 3, \"\", \"validateMAC(event);\", \"blankInvalidMAC(event);\" );\r\n");
      out.write("    s += addColon();\r\n");
      out.write("    s += buildText( condParamID( condNum, 3 ), 3, \"\", \"validateMAC(event);\", \"blankInvalidMAC(event);\" );\r\n");
      out.write("    s += addColon();\r\n");
      out.write("    s += buildText( condParamID( condNum, 4 ), 3, \"\", \"validateMAC(event);\", \"blankInvalidMAC(event);\" );\r\n");
      out.write("    s += addColon();\r\n");
      out.write("    s += buildText( condParamID( condNum, 5 ), 3, \"\", \"validateMAC(event);\", \"blankInvalidMAC(event);\" );\r\n");
      out.write("    return s;\r\n");
      out.write("}\r\n");
      out.write("\r\n");
      // A number box at param 0 and a unit select at param 1; the unit values 0 to 3 (seconds,
      // minutes, hours, days) are the codes setConditionParamStrings writes back when prefilling a
      // timestamp.
      out.write("function buildTime( condNum, onChange, timeUnit )\r\n");
      out.write("{\r\n");
      out.write("    var s = buildText( condParamID( condNum, 0 ), 5, \"\", \"validatePosNum(event);\", \"blankInvalidPosNum(event);\" );\r\n");
      out.write("    s += addSpacer();\r\n");
      out.write("    s += buildSelectStart( condParamID( condNum, 1 ), onChange );\r\n");
      out.write("    s += buildTimeOptions();\r\n");
      out.write("    s += buildSelectEnd();\r\n");
      out.write("    return s;\r\n");
      out.write("}\r\n");
      out.write("\r\n");
      out.write("function buildTimeOptions()\r\n");
      out.write("{\r\n");
      out.write("    var s = buildOption( \"seconds\", 0 );\r\n");
      out.write("    s += buildOption( \"minutes\",    1 );\r\n");
      out.write("    s += buildOption( \"hours\",      2 );\r\n");
      out.write("    s += buildOption( \"days\",       3 );\r\n");
      out.write("    return s;\r\n");
      out.write("}\r\n");
      out.write("\r\n");
      // Eight three-character boxes, params 0 to 3 and 4 to 7, form two dotted addresses separated
      // by a dash and a line break; every box except the last advances focus on a period key.
      out.write("function buildIP( condNum )\r\n");
      out.write("{\r\n");
      out.write("    var s = buildText( condParamID( condNum, 0 ), 3, \"\", \"validateIP(event);\", \"blankInvalidIP(event);advanceIPInput( event, 3 );\" );\r\n");
      out.write("    s += addPeriod();\r\n");
      out.write("    s += buildText( condParamID( condNum, 1 ), 3, \"\", \"validateIP(event);\", \"blankInvalidIP(event);advanceIPInput( event, 3 );\" );\r\n");
      out.write("    s += addPeriod();\r\n");
      out.write("    s += buildText( condParamID( condNum, 2 ), 3, \"\", \"validateIP(event);\", \"blankInvalidIP(event);advanceIPInput( event, 3 );\" );\r\n");
      out.write("    s += addPeriod();\r\n");
      out.write("    s += buildText( condParamID( condNum, 3 ), 3, \"\", \"validateIP(event);\", \"blankInvalidIP(event);advanceIPInput( event, 3 );\" );\r\n");
      out.write("    s += \"&nbsp-\";\r\n");
      out.write("    s += addNewLine();\r\n");
      out.write("    s += buildText( condParamID( condNum, 4 ), 3, \"\", \"validateIP(event);\", \"blankInvalidIP(event);advanceIPInput( event, 3 );\" );\r\n");
      out.write("    s += addPeriod();\r\n");
      out.write("    s += buildText( condParamID( condNum, 5 ), 3, \"\", \"validateIP(event);\", \"blankInvalidIP(event);advanceIPInput( event, 3 );\" );\r\n");
      out.write("    s += addPeriod();\r\n");
      out.write("    s += buildText( condParamID( condNum, 6 ), 3, \"\", \"validateIP(event);\", \"blankInvalidIP(event);advanceIPInput( event, 3 );\" );\r\n");
      out.write("    s += addPeriod();\r\n");
      out.write("    s += buildText( condParamID( condNum, 7 ), 3, \"\", \"validateIP(event);\", \"blankInvalidIP(event);\" );\r\n");
      out.write("    return s;\r\n");
      out.write("}\r\n");
      out.write("\r\n");
      // Example: condParamID(2, 5) yields "conditionParam2:5"; nextCondParam and the validators
      // rebuild ids in this same form.
      out.write("function condParamID( condNum, paramNum )\r\n");
      out.write("{\r\n");
      out.write("    return paramID( \"conditionParam\", condNum, paramNum );\r\n");
      out.write("}\r\n");
      out.write("\r\n");
      out.write("function paramID( type, number, paramNum )\r\n");
      out.write("{\r\n");
      out.write("    return type + number + \":\" + paramNum;\r\n");
      out.write("}\r\n");
      out.write("\r\n");
      out.write("function addPeriod()\r\n");
      out.write("{\r\n");
      out.write("    return \".\";\r\n");
      out.write("}\r\n");
      out.write("\r\n");
      out.write("function addColon()\r\n");
      out.write("{\r\n");
      out.write("    return \":\";\r\n");
      out.write("}\r\n");
      out.write("\r\n");
      out.write("function addNewLine()\r\n");
      out.write("{\r\n");
      out.write("    return \"");
      out.write("<br>");
      out.write("\";\r\n");
      out.write("}\r\n");
      out.write("\r\n");
      out.write("function addSpacer()\r\n");
      out.write("{\r\n");
      out.write("    return \"");
      out.write("<img height=1 width=3 alt=Spacer src='images/px_trans.gif' border=0 />");
      out.write("\";\r\n");
      out.write("}\r\n");
      out.write("\r\n");
      // Key codes 190 and 110 are the main-keyboard period and the keypad decimal point; focus
      // moves only when the box already holds a character, so a period typed into an empty box
      // does not skip it.
      out.write("function advanceIPInput( e, maxLength )\r\n");
      out.write("{\r\n");
      out.write("    // Mozilla uses event.keyCode (like IE) for onKeyUp\r\n");
      out.write("    var o      = getEventSource( e );\r\n");
      out.write("    var length = o.value.length;\r\n");
      out.write("\r\n");
      out.write("    // check period pressed\r\n");
      out.write("    if (((parseEvent(e) == 190) || (parseEvent(e) == 110 )) &&\r\n");
      out.write("         (length > 0))\r\n");
      out.write("    {\r\n");
      out.write("        focusOn( nextCondParam( o.id ) );\r\n");
      out.write("    }\r\n");
      out.write("\r\n");
      out.write("    // check at end of text box\r\n");
      out.write("    /*if ( regAdvanceIP.test(o.value) ||\r\n");
      out.write("         length > maxLength - 1)\r\n");
      out.write("    {\r\n");
      out.write("        focusOn( nextCondParam( o.id ) );\r\n");
      out.write("    }*/\r\n");
      out.write("}\r\n");
      // Moves focus once the box holds maxLength characters or more, e.g. three for a MAC byte
      // box.
      out.write("function advanceMACInput( e, maxLength )\r\n");
      out.write("{\r\n");
      out.write("    // Mozilla uses event.keyCode (like IE) for onKeyUp\r\n");
      out.write("    var o      = getEventSource( e );\r\n");
      out.write("    var length = o.value.length;\r\n");
      out.write("\r\n");
      out.write("    // check at end of text box\r\n");
      out.write("    if (length > maxLength - 1)\r\n");
      out.write("    {\r\n");
      out.write("        focusOn( nextCondParam( o.id ) );\r\n");
      out.write("    }\r\n");
      out.write("}\r\n");
      out.write("\r\n");
      // Increments the number after the first colon, so "conditionParam2:3" becomes
      // "conditionParam2:4"; the part up to and including the colon is kept as is.
      out.write("function nextCondParam( id )\r\n");
      out.write("{\r\n");
      out.write("    var s = id.substring( id.indexOf( \":\" ) + 1 );\r\n");
      out.write("    var n = Number( s );\r\n");
      out.write("    n++;\r\n");
      out.write("    return id.substring( 0, id.indexOf( \":\" ) + 1 ) + n.toString();\r\n");
      out.write("}\r\n");
      out.write("\r\n");
      out.write("/////////////////////////////////////////////////////////////////////////////////////\r\n");
      out.write("// Displaying condition comparisions and value fields\r\n");
      out.write("/////////////////////////////////////////////////////////////////////////////////////\r\n");
      out.write("\r\n");
      // Enables both radios, then checks radio1 unless the master operator is exactly "or", in
      // which case radio2 is checked; a null attribute prints as null and so selects radio1. With
      // fewer than two conditions both radios are disabled again.
      out.write("function setConditionRadioButton()\r\n");
      out.write("{\r\n");
      out.write("    enableConditionRadioButtons( true );\r\n");
      out.write("    var flag = true;\r\n");
      out.write("    if ( \"");
      out.print( conditionMasterLogicOp );
      out.write("\" == \"");
      out.print( "or" );
      out.write("\" )\r\n");
      out.write("        flag = false;\r\n");
      out.write("    document.theForm.radio1.checked = flag;\r\n");
      out.write("    document.theForm.radio2.checked = !flag;\r\n");
      out.write("    if ( conditionCount ");
      out.write("< 2 )\r\n");
      out.write("        enableConditionRadioButtons( false );\r\n");
      out.write("}\r\n");
      out.write("\r\n");
      // Finds the property's run in condValues to get its display type and option count, finds
      // that type's run in condOperators to fill the operator select, then replaces the value cell
      // with the controls for the type. Both lookups return 0 when no marker matches, so they then
      // read from the start of the arrays.
      out.write("function buildConditionComparisonCell( propertyKey,\r\n");
      out.write("                                       condNum,\r\n");
      out.write("                                       cellCompare,\r\n");
      out.write("                                       cellValue )\r\n");
      out.write("{\r\n");
      out.write("    var condIndex  = getParamIndexFromPropKey( propertyKey );  // gets condParam index\r\n");
      // After this step condIndex points at the display type, and after the next at the option
      // count; the enum loop walks forward from there.
      out.write("    condIndex      += 1;\r\n");
      out.write("    var condType   = condValues[condIndex];\r\n");
      out.write("    condIndex      += 1;\r\n");
      out.write("    var options    = condValues[condIndex];\r\n");
      out.write("    var typeIndex  = getParamTypeIndexFromDisplayType( condType ); // gets condParmTypes index\r\n");
      // typeIndex now points at the operator count, which setCompareCellHtml skips before reading
      // pairs.
      out.write("    typeIndex      += 1;\r\n");
      out.write("    var numOptions = condOperators[typeIndex];\r\n");
      out.write("\r\n");
      out.write("    setCompareCellHtml( cellCompare, condNum, \"enableButtons()\", typeIndex, numOptions );\r\n");
      out.write("\r\n");
      out.write("    // now build Value cell...\r\n");
      out.write("    var cv = \"\";\r\n");
      out.write("    switch( condType  )\r\n");
      out.write("    {\r\n");
      out.write("        case \"0\" : // String\r\n");
      out.write("            cv = buildString( condNum, 0, 0 );\r\n");
      out.write("            break;\r\n");
      out.write("        case \"1\" : // Timstamp\r\n");
      out.write("            cv = buildTime( condNum, \"enableButtons()\", \"1\" );\r\n");
      out.write("            break;\r\n");
      out.write("        case \"2\" : // Enum_Is\r\n");
      out.write("        case \"5\" : // Enum_Contains\r\n");
      out.write("        case \"6\" : // Enum_Is_Only\r\n");
      out.write("            cv = buildSelectStart(  condParamID( condNum, 0 ), \"enableButtons()\" );\r\n");
      out.write("            for ( var i =0; i ");
      out.write("< options; i++ )\r\n");
      out.write("            {\r\n");
      // Each pass steps onto the option value, emits its label and value, then steps onto the
      // label so the next pass lands on the next value; the example run gives options Low/1 and
      // High/2.
      out.write("                condIndex += 1;\r\n");
      out.write("                cv += buildOption( condValues[condIndex+1], condValues[condIndex] );\r\n");
      out.write("                condIndex += 1;  // enums now have display value and key value\r\n");
      out.write("            }\r\n");
      out.write("            cv += buildSelectEnd();\r\n");
      out.write("            break;\r\n");
      out.write("        case \"3\" : // IP\r\n");
      out.write("            cv = buildIP( condNum );\r\n");
      out.write("            break;\r\n");
      out.write("        case \"4\" : // MAC\r\n");
      out.write("            cv = buildMAC( condNum );\r\n");
      out.write("            break;\r\n");
      out.write("        default:\r\n");
      out.write("            cv = \"&nbsp;\";\r\n");
      out.write("    }\r\n");
      // Types not listed, including the one code read when a lookup fails, get a bare non-breaking
      // space.
      out.write("    cellValue.innerHTML = cv;\r\n");
      out.write("}\r\n");
      out.write("\r\n");
      out.write("function getDisplayTypeFromPropKey( propertyKey )\r\n");
      out.write("{\r\n");
      out.write("    return condValues[ getParamIndexFromPropKey(propertyKey) + 1 ];\r\n");
      out.write("}\r\n");
      // Returns the index of the first element equal to propertyKey that directly follows a
      // "condition" marker; starting at 1 keeps i-1 in range. Returns 0 when nothing matches.
      out.write("function getParamIndexFromPropKey( propertyKey )\r\n");
      out.write("{\r\n");
      out.write("    var condIndex = 0;\r\n");
      out.write("    for ( var i = 1; i ");
      out.write("< condValues.length; i++ )\r\n");
      out.write("    {\r\n");
      out.write("        if ( condValues[i-1] == \"condition\" &&\r\n");
      out.write("             condValues[i] == propertyKey )\r\n");
      out.write("        {\r\n");
      out.write("            condIndex = i;\r\n");
      out.write("            break;\r\n");
      out.write("        }\r\n");
      out.write("    }\r\n");
      out.write("    return condIndex;\r\n");
      out.write("}\r\n");
      out.write("\r\n");
      // Same scan over condOperators using the "conditionType" marker; returns the index of the
      // type code, or 0.
      out.write("function getParamTypeIndexFromDisplayType( conditionType )\r\n");
      out.write("{\r\n");
      out.write("    var typeIndex = 0;\r\n");
      out.write("    for ( var i = 1; i ");
      out.write("< condOperators.length; i++ )\r\n");
      out.write("    {\r\n");
      out.write("        if ( condOperators[i-1] == \"conditionType\" &&\r\n");
      out.write("             condOperators[i] == conditionType )\r\n");
      out.write("        {\r\n");
      out.write("            typeIndex = i;\r\n");
      out.write("            break;\r\n");
      out.write("        }\r\n");
      out.write("    }\r\n");
      out.write("    return typeIndex;\r\n");
      out.write("}\r\n");
      out.write("\r\n");
      out.write("function getEventPropertyTypeFromPropName( propName )\r\n");
      out.write("{\r\n");
      out.write("    var i = getParamIndexFromPropKey( propName );\r\n");
      out.write("    return condValues[ i + 1 ];\r\n");
      out.write("}\r\n");
      out.write("\r\n");
      // Skips the count slot, then reads numOptions pairs two at a time; with a count of 3 it
      // reads offsets 0/1, 2/3 and 4/5 past the count.
      out.write("function setCompareCellHtml( cellCompare, condNum, onChange, typeIndex, numOptions )\r\n");
      out.write("{\r\n");
      out.write("    var cell  = buildOpSelectStart( condNum, onChange );\r\n");
      out.write("    typeIndex += 1;\r\n");
      out.write("    for ( var i = 0; i ");
      out.write("< numOptions * 2; i=i+2 )\r\n");
      out.write("    {\r\n");
      out.write("        cell += buildOption( condOperators[typeIndex + i],\r\n");
      out.write("                             condOperators[typeIndex + i + 1] );\r\n");
      out.write("    }\r\n");
      out.write("    cell += buildSelectEnd();\r\n");
      out.write("    cellCompare.innerHTML = cell;\r\n");
      out.write("}\r\n");
      out.write("\r\n");
      // Appends a row "conditionRow:<conditionCount>" with property, operator, value and delete
      // cells, draws the selected property's controls, and only then increments conditionCount, so
      // the new row's number equals the count before the call.
      out.write("function addCondition()\r\n");
      out.write("{\r\n");
      out.write("    var table         = document.getElementById( \"conditionTable\" );\r\n");
      out.write("    var newRow        = table.insertRow();\r\n");
      out.write("    newRow.id         = \"conditionRow:\" + conditionCount;\r\n");
      out.write("    newRow.name       = \"conditionRow:\" + conditionCount;\r\n");
      out.write("    newRow.className  = \"TaskTableRow\";\r\n");
      out.write("\r\n");
      out.write("    var newCell       = newRow.insertCell();\r\n");
      out.write("    newCell.className = \"TaskTableText\";\r\n");
      // conditionSelectHtml lands inside a double-quoted script string, so it must contain no
      // unescaped double quotes or line breaks.
      out.write("    newCell.innerHTML = \"&nbsp;\" + \"");
      out.print( conditionSelectHtml );
      out.write("\";\r\n");
      out.write("\r\n");
      out.write("    newCell              = newRow.insertCell();\r\n");
      out.write("    newCell.className    = \"TaskTableText\";\r\n");
      out.write("    newCell.innerHTML    = \"&nbsp;\";\r\n");
      out.write("\r\n");
      out.write("    newCell              = newRow.insertCell();\r\n");
      out.write("    newCell.className    = \"TaskTableText\";\r\n");
      out.write("    newCell.innerHTML    = \"&nbsp;\";\r\n");
      out.write("\r\n");
      out.write("    newCell              = newRow.insertCell();\r\n");
      out.write("    newCell.className    = \"TaskTableTextCapRight\";\r\n");
      out.write("    newCell.align        = \"center\";\r\n");
      out.write("    newCell.valign       = \"middle\";\r\n");
      // Each emitted line ends with a backslash before the line break, which continues the script
      // string literal onto the next line.
      out.write("    newCell.innerHTML    = \"");
      out.write("<img src='images/DeleteItem.gif' \\\r\n");
      // The localized text lands inside a single-quoted attribute, so an apostrophe in the message
      // would end the attribute early.
      out.write("        alt='");
      // A true result means the tag asked to skip the rest of the page, so nothing further is
      // written.
      if (_jspx_meth_fmt_message_0(pageContext))
        return;
      out.write("' \\\r\n");
      out.write("        title='");
      if (_jspx_meth_fmt_message_1(pageContext))
        return;
      out.write("' \\\r\n");
      out.write("        onclick='Javascript:deleteRow( event )' style='cursor:pointer'>\";\r\n");
      out.write("\r\n");
      // Expects the inserted select to carry the id "conditionProp:<conditionCount>"; the counter
      // is not yet incremented at this point.
      out.write("    var sel = document.getElementById( \"conditionProp:\" + conditionCount );\r\n");
      out.write("    redrawConditionParamsViaSelect( sel );\r\n");
      out.write("\r\n");
      out.write("    conditionCount ++;\r\n");
      out.write("    enableButtons();\r\n");
      out.write("}\r\n");
      out.write("function redrawConditionParams( event )\r\n");
      out.write("{\r\n");
      out.write("    var sel = getEventSource( event );\r\n");
      out.write("    redrawConditionParamsViaSelect( sel );\r\n");
      out.write("}\r\n");
      // The text after the colon in the select's id is the condition number; child nodes 1 and 2
      // are the operator and value cells, which holds for rows built by insertCell with no text
      // nodes between cells.
      out.write("function redrawConditionParamsViaSelect( sel )\r\n");
      out.write("{\r\n");
      out.write("    var row = getParentRow( sel );\r\n");
      out.write("    var id  = sel.id.substring( sel.id.indexOf(\":\") + 1);\r\n");
      out.write("\r\n");
      out.write("    var cellCompare = row.childNodes.item(1);\r\n");
      out.write("    var cellValue   = row.childNodes.item(2);\r\n");
      out.write("    buildConditionComparisonCell( sel.options[sel.selectedIndex].value,\r\n");
      out.write("                                  id,\r\n");
      out.write("                                  cellCompare,\r\n");
      out.write("                                  cellValue );\r\n");
      out.write("    enableButtons();\r\n");
      out.write("}\r\n");
      out.write("function enableConditionRadioButtons( flag )\r\n");
      out.write("{\r\n");
      out.write("    disableControl( document.theForm.radio1, !flag );\r\n");
      out.write("    disableControl( document.theForm.radio2, !flag );\r\n");
      out.write("}\r\n");
      out.write("function disableOK()\r\n");
      out.write("{\r\n");
      out.write("    disableControl( document.theForm.btnOK, true );\r\n");
      out.write("}\r\n");
      // Counts every table row, so the logic radios and their labels are enabled only at three or
      // more rows. Then each select whose id starts with "conditionProp:" is checked against its
      // display type, and the first incomplete condition makes the result false.
      out.write("function enableButtonsCheckConditionsFilled()\r\n");
      out.write("{\r\n");
      out.write("    var t = document.getElementById( \"conditionTable\" );\r\n");
      out.write("    var radio1      = document.getElementById( \"radio1\" );\r\n");
      out.write("    var radio2      = document.getElementById( \"radio2\" );\r\n");
      out.write("    var radiolabel1 = document.getElementById( \"radiolabel1\" );\r\n");
      out.write("    var radiolabel2 = document.getElementById( \"radiolabel2\" );\r\n");
      out.write("\tif( t.rows.length ");
      out.write("< 3 )\r\n");
      out.write("    {\r\n");
      out.write("\t\tdisableControl( radio1, true );\r\n");
      out.write("\t\tdisableControl( radiolabel1, true );\r\n");
      out.write("\t\tdisableControl( radio2, true );\r\n");
      out.write("\t\tdisableControl( radiolabel2, true );\r\n");
      out.write("\t}\r\n");
      out.write("    else\r\n");
      out.write("    {\r\n");
      out.write("\t\tdisableControl( radio1, false );\r\n");
      out.write("\t\tdisableControl( radiolabel1, false );\r\n");
      out.write("\t\tdisableControl( radio2, false );\r\n");
      out.write("\t\tdisableControl( radiolabel2, false );\r\n");
      out.write("\t}\r\n");
      out.write("\r\n");
      out.write("    // validate Display Type fields\r\n");
      out.write("    var selects = document.getElementsByTagName( \"select\" );\r\n");
      out.write("    for ( var i=0; i ");
      out.write("< selects.length; i++ )\r\n");
      out.write("    {\r\n");
      out.write("        var name = selects[i].id;\r\n");
      out.write("        if ( name != null &&\r\n");
      out.write("             name.length > 0 &&\r\n");
      out.write("             name.indexOf( \"conditionProp:\" ) == 0 )\r\n");
      out.write("        {\r\n");
      // The condition number is kept as the text after the colon and passed to condParamID
      // unchanged.
      out.write("            var condNum  = name.substring( name.indexOf( \":\" ) + 1);\r\n");
      out.write("            var propName = selects[i].value;\r\n");
      out.write("            var displayType = getDisplayTypeFromPropKey( propName );\r\n");
      out.write("            var o = null;\r\n");
      out.write("\r\n");
      // The case labels are ParamPropertyTypes values printed into the script and compared with
      // the numeric display type code read from condValues.
      out.write("            switch( Number( displayType ) )\r\n");
      out.write("            {\r\n");
      out.write("                case ");
      // IP address display type
      out.print( ParamPropertyTypes.IP );
      out.write(" :\r\n");
      // All eight range boxes must exist and pass regValidateIP.
      out.write("                    for ( var j = 0; j ");
      out.write("< 8; j++ )\r\n");
      out.write("                    {\r\n");
      out.write("                        o = document.getElementById( condParamID( condNum, j ) );\r\n");
      out.write("                        if ( o == null ||\r\n");
      out.write("                             !regValidateIP.test( o.value ) )\r\n");
      out.write("                        {\r\n");
      out.write("                            return false;\r\n");
      out.write("                        }\r\n");
      out.write("                    }\r\n");
      out.write("                    break;\r\n");
      out.write("                case ");
      // MAC address display type
      out.print( ParamPropertyTypes.MAC );
      out.write(" :\r\n");
      // All six boxes must exist and pass regValidateMAC.
      out.write("                    for ( var j = 0; j ");
      out.write("< 6; j++ )\r\n");
      out.write("                    {\r\n");
      out.write("                        o = document.getElementById( condParamID( condNum, j ) );\r\n");
      out.write("                        if ( o == null ||\r\n");
      out.write("                             !regValidateMAC.test( o.value ) )\r\n");
      out.write("                        {\r\n");
      out.write("                            return false;\r\n");
      out.write("                        }\r\n");
      out.write("                    }\r\n");
      out.write("                    break;\r\n");
      out.write("                case ");
      // string display type
      out.print( ParamPropertyTypes.STRING );
      out.write(" :\r\n");
      // String conditions pass even when their box is empty.
      out.write("                    break;\r\n");
      out.write("                case ");
      // timestamp display type
      out.print( ParamPropertyTypes.TIMESTAMP );
      out.write(" :\r\n");
      out.write("                case ");
      // enum "is" display type
      out.print( ParamPropertyTypes.ENUM_IS );
      out.write(" :\r\n");
      out.write("                case ");
      // enum "contains" display type
      out.print( ParamPropertyTypes.ENUM_CONTAINS );
      out.write(":\r\n");
      // Timestamp and both enum types share one check: param 0, the number box or the enum select,
      // must exist and be non-empty; the timestamp unit select is not checked.
      out.write("                    o = document.getElementById( condParamID( condNum, 0 ) );\r\n");
      out.write("                    if ( o == null ||\r\n");
      out.write("                         o.value.length ");
      out.write("< 1 )\r\n");
      out.write("                    {\r\n");
      out.write("                        return false;\r\n");
      out.write("                    }\r\n");
      out.write("                    break;\r\n");
      out.write("                default:\r\n");
      out.write("            }\r\n");
      out.write("        }\r\n");
      out.write("    }\r\n");
      out.write("    return true;\r\n");
      out.write("}\r\n");
      out.write("\r\n");
      out.write("/////////////////////////////////////////////////////////////////////////////////////\r\n");
      out.write("// Validating condition value fields\r\n");
      out.write("/////////////////////////////////////////////////////////////////////////////////////\r\n");
      out.write("\r\n");
      // Writes one stored value into the boxes of condition condIndex, starting at the shared
      // cursor condParamIndex and leaving it just past the last box filled, so successive calls
      // for one condition fill consecutive boxes.
      out.write("function setConditionParamStrings( propType, param, condIndex )\r\n");
      out.write("{\r\n");
      out.write("    var o = document.getElementById( condParamID( condIndex, condParamIndex ) );\r\n");
      out.write("    switch( propType  )\r\n");
      out.write("    {\r\n");
      out.write("        case \"0\" : // String\r\n");
      out.write("            o.value = param;\r\n");
      out.write("            condParamIndex ++;\r\n");
      out.write("            break;\r\n");
      out.write("        case \"1\" : // Timestamp\r\n");
      // The value is in milliseconds; after dividing by 1000 the largest unit that divides the
      // seconds evenly wins, e.g. 7200000 becomes 7200 seconds, not whole days, so the box gets 2
      // and the unit select 2 (hours). Zero counts as whole days.
      out.write("            var n = new Number( param );\r\n");
      out.write("            n = n / 1000;\r\n");
      out.write("            var i = 0;\r\n");
      out.write("            if ( n % 86400 == 0 )\r\n");
      out.write("            {\r\n");
      out.write("                n = n / 86400;\r\n");
      out.write("                i = 3;\r\n");
      out.write("            }\r\n");
      out.write("            else if ( n % 3600 == 0 )\r\n");
      out.write("            {\r\n");
      out.write("                n = n / 3600;\r\n");
      out.write("                i = 2;\r\n");
      out.write("            }\r\n");
      out.write("            else if ( n % 60 == 0 )\r\n");
      out.write("            {\r\n");
      out.write("                n = n / 60;\r\n");
      out.write("                i = 1;\r\n");
      out.write("            }\r\n");
      out.write("            o.value = n;\r\n");
      out.write("            condParamIndex++;\r\n");
      out.write("\r\n");
      out.write("            o = document.getElementById( condParamID( condIndex, condParamIndex ) );\r\n");
      out.write("            o.value = i;\r\n");
      out.write("            condParamIndex++;\r\n");
      out.write("            break;\r\n");
      out.write("        case \"2\" : // Enum_Is\r\n");
      out.write("        case \"5\" : // Enum_Contains\r\n");
      out.write("            o.value = param;\r\n");
      out.write("            condParamIndex ++;\r\n");
      out.write("            break;\r\n");
      out.write("        case \"3\" : // IP\r\n");
      out.write("            var pos  = 0;\r\n");
      out.write("            var last = 0;\r\n");
      out.write("            for ( var i = 0; i ");
      out.write("< 4; i++ )\r\n");
      out.write("            {\r\n");
      out.write("                o = document.getElementById( condParamID( condIndex, condParamIndex ) );\r\n");
      out.write("                pos = param.indexOf( \".\", last );\r\n");
      out.write("                if ( pos != -1 )\r\n");
      out.write("                    o.value = param.substring( last, pos );\r\n");
      out.write("                else\r\n");
      out.write("                    o.value = param.substring( last );\r\n");
      out.write("                last = pos + 1;\r\n");
      out.write("                condParamIndex++;\r\n");
      out.write("            }\r\n");
      out.write("            break;\r\n");
      out.write("        case \"4\" : // MAC\r\n");
      // Expects twelve characters with no separators and writes two per box, e.g. "00A0C914C829"
      // gives 00, A0, C9, 14, C8 and 29.
      out.write("            for ( var i = 0; i ");
      out.write("< 12; i=i+2 )\r\n");
      out.write("            {\r\n");
      out.write("                o = document.getElementById( condParamID( condIndex, condParamIndex ) );\r\n");
      out.write("                o.value = param.substring( i, i+2 );\r\n");
      out.write("                condParamIndex++;\r\n");
      out.write("            }\r\n");
      out.write("            break;\r\n");
      out.write("        default:\r\n");
      out.write("    }\r\n");
      out.write("}\r\n");
      out.write("\r\n");
      out.write("function redrawConditionParams( event )\r\n");
      out.write("{\r\n");
      out.write("    var sel = getEventSource( event );\r\n");
      out.write("    redrawConditionParamsViaSelect( sel );\r\n");
      out.write("}\r\n");
      out.write("\r\n");
      out.write("function redrawConditionParamsViaSelect( sel )\r\n");
      out.write("{\r\n");
      out.write("    var row = getParentRow( sel );\r\n");
      out.write("    var id  = sel.id.substring( sel.id.indexOf(\":\") + 1);\r\n");
      out.write("\r\n");
      out.write("    var cellCompare = row.childNodes.item(1);\r\n");
      out.write("    var cellValue   = row.childNodes.item(2);\r\n");
      out.write("    buildConditionComparisonCell( sel.options[sel.selectedIndex].value,\r\n");
      out.write("                                  id,\r\n");
      out.write("                                  cellCompare,\r\n");
      out.write("                                  cellValue );\r\n");
      out.write("    enableButtons();\r\n");
      out.write("}\r\n");
      out.write("\r\n");
      // Returns the position of the first option whose value equals type, or 0 when none does, so
      // an unknown value selects the first option.
      out.write("function getSelectedIndex( sel, type )\r\n");
      out.write("{\r\n");
      out.write("    for ( var i = 0; i ");
      out.write("< sel.options.length; i ++ )\r\n");
      out.write("    {\r\n");
      out.write("         if ( sel.options[i].value == type )\r\n");
      out.write("            return i;\r\n");
      out.write("    }\r\n");
      out.write("    return 0;\r\n");
      out.write("}\r\n");
    } catch (Throwable t) {
        // Any partial script still held in the buffer is discarded before the page exception
        // handler runs.
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
            out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(t);
    } finally {
        // Returns the page context to the factory on every path, including after an error.
        if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }

  /**
   * Renders the delete-condition message for the alt attribute through a pooled MessageTag with
   * bundle reference "resourceBundleParameter" and key "addresponse_delete_condition"; returns
   * true only when the tag asks to skip the rest of the page.
   */
  private boolean _jspx_meth_fmt_message_0(PageContext _jspx_page_context)
          throws Throwable {
    //  fmt:message
    MessageTag _jspx_th_fmt_message_0 = (MessageTag) _jspx_tagPool_fmt_message_key_bundleRef.get(MessageTag.class);
    _jspx_th_fmt_message_0.setPageContext(_jspx_page_context);
    // A null parent marks the tag as top level, not nested in another tag.
    _jspx_th_fmt_message_0.setParent(null);
    _jspx_th_fmt_message_0.setBundleRef("resourceBundleParameter");
    _jspx_th_fmt_message_0.setKey("addresponse_delete_condition");
    _jspx_th_fmt_message_0.doStartTag();
    if (_jspx_th_fmt_message_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
      return true;
    // The handler goes back to the pool only after a normal end tag.
    _jspx_tagPool_fmt_message_key_bundleRef.reuse(_jspx_th_fmt_message_0);
    return false;
  }

  /**
   * Same steps as the alt helper, for the title attribute; both use the same key, so alt and title
   * show identical text.
   */
  private boolean _jspx_meth_fmt_message_1(PageContext _jspx_page_context)
          throws Throwable {
    //  fmt:message
    MessageTag _jspx_th_fmt_message_1 = (MessageTag) _jspx_tagPool_fmt_message_key_bundleRef.get(MessageTag.class);
    _jspx_th_fmt_message_1.setPageContext(_jspx_page_context);
    _jspx_th_fmt_message_1.setParent(null);
    _jspx_th_fmt_message_1.setBundleRef("resourceBundleParameter");
    _jspx_th_fmt_message_1.setKey("addresponse_delete_condition");
    _jspx_th_fmt_message_1.doStartTag();
    if (_jspx_th_fmt_message_1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
      return true;
    // As in the alt helper, the handler is returned to the pool only when the page continues.
    _jspx_tagPool_fmt_message_key_bundleRef.reuse(_jspx_th_fmt_message_1);
    return false;
  }
}
