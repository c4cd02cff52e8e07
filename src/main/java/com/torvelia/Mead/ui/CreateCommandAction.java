/*
 * Guards and builds the form for creating a command. validate returns actiontaken.jsp to divert
 * the user, or null to continue. It requires at least one registered executable and edit rights.
 * execute reads the display name and arguments from request attributes. It then builds a three-row
 * HtmlTable: a name field, a select of registered executables, and an arguments field with a token
 * picker. It stores the rendered HTML as "toolsCommandTable" and forwards to createcommand.jsp.
 */
package com.torvelia.Mead.ui;

import com.torvelia.Mead.db.TokenList;
import com.torvelia.Mead.ui.util.SessionUtil;
import com.torvelia.Mead.util.Resource;
import com.torvelia.mcafee.common.db.ToolInstance;
import com.torvelia.mcafee.common.ui.tables.HtmlTable;
import com.torvelia.mcafee.common.ui.tables.HtmlTableRow;
import com.torvelia.mcafee.common.util.StringUtil;

import java.util.Iterator;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CreateCommandAction extends CommandActionBase
{
    public String validate(HttpServletRequest request) throws Exception
    {
        //
        // The user must have at least one registered executable to create the command.
        //
        int numExes = ToolInstance.getExeCount();
        // With zero executables the select would be empty, so the user gets an error page that
        // links back to displaycommands.do.
        if (numExes < 1)
        {
            SessionUtil.setActionTakenPageAttr(request,
                                               Resource.getString("common_server_error", m_lang),
                                               Resource.getString("commands_req_at_least_one_reg_exe", m_lang),
                                               "displaycommands.do");
            return "actiontaken.jsp";
        }

        //
        // Check whether the user has permission to commit an action that modifies data.
        //
        if (!SessionUtil.canEdit(request, "displaycommands.do"))
        {
            // The return page is passed to canEdit, and this method sets no message of its own on
            // this path.
            return "actiontaken.jsp";
        }

        // A null result means every check passed.
        return null; // No error.
    }

    /**
     * Initializes the create command page.
     */
    public String execute(HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        // Both values are HTML-escaped with safeHtml before they go into the value attributes
        // below.
        String dispName = (String) request.getAttribute("toolsCmdDisplayName");
        String args = (String) request.getAttribute("toolsCmdArgs");
        StringBuffer buf = null;
        HtmlTable table = null;
        HtmlTableRow row = null;

	    //
	    // Initialize the create command table.
	    //
	    table = new HtmlTable();
        row = null;

	    //
	    // Generate the table header.
        //
	    table.getHeader().addCell(
                Resource.getString("genericdestination_table_title", m_lang)).setColspan(2);

        //
        // Command name.
        //
	    row = table.addRow();
	    row.addCell(Resource.getString("createcommand_name", m_lang));
	    buf = new StringBuffer();
	    // Client scripts cap the name at 255 characters on keypress and on paste. The field name
	    // matches the setToolsCmdDisplayName bean property.
	    buf.append("<input type='text' class='clsInputText' size='30' onchange='enable_buttons()' ").append(
		       "onkeypress='validateString(event);limitSize(event,255);'" ).append(
	    	   "onkeyup='blankInvalidString(event);enable_buttons();' ").append(
	    	   "onpaste='limitSizeOnPaste(event,255);' name='toolsCmdDisplayName' id='toolsCmdDisplayName' ").append(
		       "value='").append(StringUtil.safeHtml(dispName, false)).append("'></input>");
	    row.addCell(buf.toString());

        //
        // Executable name.
        //
	    row = table.addRow();
	    row.addCell(Resource.getString("createcommand_registered_exe", m_lang));
        // The select is named toolsCmdExeName, which matches setToolsCmdExeName.
        row.addCell(addExeNames());

        //
        // Command arguments.
        //
	    row = table.addRow();
	    row.addCell(Resource.getString("createcommand_arguments", m_lang));
	    buf = new StringBuffer(1024);
	    // Unlike the name field, the arguments field has no client-side length cap.
	    buf.append(
	        "<input type='text' class='clsInputText' size='75' " ).append(
	    	"onkeypress='validateString(event);' ").append(
	    	"onchange='enable_buttons()' onkeyup='blankInvalidString(event);enable_buttons();' ").append(
	    	"id='").append("toolsCmdArgs").append("' name='").append("toolsCmdArgs").append(
	        "' value='").append(StringUtil.safeHtml(args, false)).append(
	        "'></input><br>").append(
	        Resource.getString("createcommand_token",m_lang)).append("&nbsp;").append(
	        "<select id='argsSel' class='Toolbar'>");
	    //
	    // Add options for the arguments to substitute for (token).
	    //
	    buf.append(addTokensAsOptions());
	    // The Insert button passes the arguments field and the argsSel token list to the page's
	    // insertString script.
	    buf.append("</select><img height=1 src='images/px_trans.gif' width=3 border=0 />").append(
    	    "<input type='button' class='clsBtn' onclick='insertString(").append("toolsCmdArgs").append(
    	    ", argsSel)' ").append("value='").append(Resource.getString("common_insert", m_lang)).append(
    	    "'></input>");
	    row.addCell(buf.toString());

	    //
	    // Set table as request attribute so that its
	    // HTML contents can be written to the output stream.
	    //
        request.setAttribute("toolsCommandTable", table.getHtml(m_lang));

        return "createcommand.jsp";
    }

    /**
     * Builds one option per name returned by ToolInstance.getToolNames, in iterator order. Each
     * name is escaped once and used as both the option value and its text. The executable count
     * checked in validate and these names come from separate calls.
     */
    private String addExeNames()
    {
        StringBuffer buf = new StringBuffer();
        buf.append("<select class='Toolbar' onchange='enable_buttons()' id='")
           .append("toolsCmdExeName")
           .append("' name='")
           .append("toolsCmdExeName")
           .append("' >");

        String temp = null;
		Iterator nameItr = ToolInstance.getToolNames();

        //
		// Go over registered executables and append them to the list box.
        //
		while(nameItr.hasNext())
		{
			temp = StringUtil.safeHtml((String) nameItr.next());
			buf.append("<option value='").append(temp).append("'>").append(temp).append("</option>");
		}
		buf.append("</select>");

        return buf.toString();
    }

    /**
     * This method generates a string of HTML <option> tags
     * based on a collection of tokens defined in the database.
     * @return said string.
     */
    private String addTokensAsOptions()
    {
        StringBuffer buf = new StringBuffer();
        TreeMap tokenMap = TokenList.getTokenMap(null,m_lang);
        final String END_OPTION = "}'>";

        for(Iterator itr = tokenMap.keySet().iterator(); itr.hasNext();)
        {
            String tokenName = (String) itr.next();
            buf.append("<option value='{").append(tokenMap.get(tokenName)).append(END_OPTION).append(
                 tokenName).append("</option>");
        }

        return buf.toString();
    }
}
