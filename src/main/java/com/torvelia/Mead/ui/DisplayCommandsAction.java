package com.torvelia.Mead.ui;

import com.torvelia.Mead.server.Server;
import com.torvelia.Mead.ui.util.SessionState;
import com.torvelia.Mead.ui.util.SessionUtil;
import com.torvelia.Mead.util.Resource;
import com.torvelia.mcafee.common.db.DatabaseUtil;
import com.torvelia.mcafee.common.db.Tool;
import com.torvelia.mcafee.common.db.ToolInstance;
import com.torvelia.mcafee.common.db.epo.EpoUser;
import com.torvelia.mcafee.common.servlet.util.UserUtil;
import com.torvelia.mcafee.common.ui.ActionBeanBase;
import com.torvelia.mcafee.common.ui.tables.HtmlTable;
import com.torvelia.mcafee.common.ui.tables.HtmlTableCell;
import com.torvelia.mcafee.common.ui.tables.HtmlTableHeader;
import com.torvelia.mcafee.common.ui.tables.HtmlTableRow;
import com.torvelia.mcafee.common.util.StringUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The class responsible for formatting the response to the user when they are displaying the
 * commands page. Generates a page with a list of custom command lines, a list of defined
 * executables, and an option to add custom command-lines or executables.
 */
public class DisplayCommandsAction extends ActionBeanBase
{
  /** The user that is viewing the page. */
  protected EpoUser m_epoUser = null;

  /** Whether or not this user can edit EPO settings */
  boolean m_canEdit = false;

  /** True if the client is the local machine. */
  private boolean m_isLocal = false;

  /**
   * Record whether the client is the local machine and which user is viewing the page.
   * Always returns null.
   *
   * @param request the page request
   * @return null in order to always proceed
   * @throws Exception if an error occurs
   */
  public String validate( HttpServletRequest request ) throws Exception
  {
    // Both values are read in execute and by the HTML builders, so they must be recorded here
    // first.
    m_isLocal = Server.isLocal( request );
    m_epoUser = UserUtil.getEpoUser( request );
    return null;
  }

  /**
   * Display the page.
   *
   * @param request the page request
   * @param response the page response
   * @return commands.jsp, the page to forward to
   * @throws Exception if an error occurs and the page is not to be forwarded or redirected
   */
  public String execute( HttpServletRequest request, HttpServletResponse response )
    throws Exception
  {
    // Edit rights are worked out once per request. Every HTML builder below reads them, so this
    // must come before the builders run.
    m_canEdit = SessionUtil.canEdit( m_epoUser );
    // Save the registered exes
    Vector exeFiles = SaveExeAction.saveRegisteredExes( request );

    // Output the command table
    request.setAttribute( "toolsCommandToolbar", getCmdToolbarHtml());
    request.setAttribute( "toolsCommandTable", getCmdTableHtml());

    // Output the exe table
    request.setAttribute( "toolsExeToolbar", getExeToolbarHtml());
    request.setAttribute( "toolsExeTable", getExeTableHtml( exeFiles ));

    return "commands.jsp";
  }

  /**
   * Get the toolbar string for the command section.
   *
   * @return a String containing the HTML for the toolbar that is located in the section that
   *     describes currently defined command lines
   */
  private String getCmdToolbarHtml()
  {
    StringBuffer html = new StringBuffer( 1024 );

    html.append( "<table id='toolbar1' cellSpacing=3 cellPadding=3 border=0 " ).
      append( "class='Toolbar' width='100%'>\n" ).
      append( "<tr valign=center>\n" ).
      append( "<td>" );
    if( m_canEdit )
    {
      // Adding a command line needs at least one registered executable. Without one, the link is
      // greyed out and its tooltip explains why.
      if( ToolInstance.getExeCount() > 0 )
      {
        html.append( "<a href=\"Javascript:doAction( 'createcommand.do' )\"> " ).
          append( "<img src='images/AddItem.gif' align=absMiddle border=0 />" );
      }
      else
      {
        html.append( "<a style='CURSOR:default; color:#AAAAAA' " ).
          append( "title='" ).
          append( Resource.getString( "commands_req_at_least_one_reg_exe", m_lang )).
          append( "' >" ).
          append( "<img src='images/AddItemDisabled.gif' align=absMiddle border=0 />" );
      }
    }
    else
    {
      // Without edit rights the link is greyed out and has no tooltip.
      html.append( "<a style='CURSOR:default; color:#AAAAAA' > " ).
        append( "<img src='images/AddItemDisabled.gif' align=absMiddle border=0 />" );
    }
    // Every branch above leaves an anchor open, and this closes it.
    html.append( " " ).
      append( Resource.getString( "commands_add_command_line", m_lang )).
      append( "</a>\n" ).
      append( "</td></tr>" ).
      append( "</table>" );

    return html.toString();
  }

  /**
   * Get the table html that contains the list of defined command lines.
   *
   * @return the table and row HTML for the custom command line table.
   * @throws Exception if a database error occurs
   */
  private String getCmdTableHtml() throws Exception
  {
    // Create the table that will contain the command table
    HtmlTable cmdTable = new HtmlTable();

    // Setup the table header
    HtmlTableHeader cmdHeader = cmdTable.getHeader();
    cmdTable.setId( "cmdTable" );

    cmdHeader.addCell( Resource.getString( "common_name", m_lang ));
    cmdHeader.addCell( Resource.getString( "common_registered_executable", m_lang ));
    cmdHeader.addCell( Resource.getString( "common_arguments", m_lang ));
    cmdHeader.addCell( Resource.getString( "common_delete", m_lang ));

    // If there are no tools, only the header row is produced and no connection is opened.
    Tool[] tools = Server.getTools();
    HtmlTableRow cmdRow = null;
    HtmlTableCell nameCell = null;
    HtmlTableCell exeCell = null;
    HtmlTableCell argCell = null;
    String onClick = null;
    HtmlTableCell cell = null;
    if( tools != null )
    {
      // Need to query the database to see if this tool ( command line ) is in use
      Connection conn = null;
      try
      {
        // One connection serves the in-use checks for every row. It is closed in finally even if a
        // check fails.
        conn = Server.getDb().getConnection();
        StringBuffer toAppend = new StringBuffer();
        for( int i = 0; i < tools.length; i++ )
        {
          Tool curTool = tools[ i ];
          // For example, a tool with id 42 gives editCmd("42").
          onClick = new StringBuffer().append( "editCmd(\"" ).append( curTool.getId()).append( "\")" ).toString();
          // Create the row
          cmdRow = cmdTable.addRow();

          nameCell = cmdRow.addCell( StringUtil.safeHtml( curTool.getDisplayName()));
          if( m_canEdit )
          {
            nameCell.setOnClick( onClick );
          }

          exeCell = cmdRow.addCell( StringUtil.safeHtml( curTool.getExeName()));
          if( m_canEdit )
          {
            exeCell.setOnClick( onClick );
          }
          argCell = cmdRow.addCell( StringUtil.safeHtml( curTool.getCmdLine()));
          if( m_canEdit )
          {
            argCell.setOnClick( onClick );
          }
          // Create the delete button
          // May want to seperate this stuff out so that it won't be over in
          // the command bean.
          cell = null;
          // toAppend is shared by all rows, so it is emptied before this row's delete cell is
          // built.
          toAppend.delete( 0, toAppend.length());
          if( m_canEdit )
          {
            // A command line that a response uses cannot be deleted, so its icon is shown disabled
            // with an explanatory tooltip.
            if( ToolInstance.isCmdLineUsedByResponse( conn, curTool.getId()))
            {
              // Do not allow deletes.
              cell = cmdRow.addCell( 
                toAppend
                .append( "<img src='images/DeleteItemDisabled.gif' alt='" )
                .append( Resource.getString( "commands_command_line_in_use", m_lang ))
                .append( "' title='" ) 
                .append( Resource.getString( "commands_command_line_in_use", m_lang ))
                .append( "'>" )
                .toString());
              cell.setStyle( "cursor:default" );
            }
            else
            {
              // Allow delete of command line
              cell = cmdRow.addCell( 
                toAppend
                .append( "<img src='images/DeleteItem.gif' alt='" ) 
                .append( Resource.getString( "commands_delete_command_line", m_lang )).append( "' " )
                .append( "title='" ) 
                .append( Resource.getString( "commands_delete_command_line", m_lang )).append( "'>" )
                .toString());
              cell.setOnClick( 
                new StringBuffer().append( "deleteCmd(\"" ).append( curTool.getId()).append( "\")" ).toString());
            }
          }
          else
          {
            // Do not allow deletes.
            cell = cmdRow.addCell( 
              toAppend
              .append( "<img src='images/DeleteItemDisabled.gif' alt='" ) 
              .append( Resource.getString( "genericdestination_cannot_delete_no_perms", m_lang )).append( "' " )
              .append( "title='" ) 
              .append( Resource.getString( "genericdestination_cannot_delete_no_perms", m_lang )).append( "'>" )
              .toString());
            cell.setStyle( "cursor:default" );
          }
          // Every branch above sets cell, so it is never null here.
          cell.setAlign( "center" );
        }
      }
      finally
      {
        DatabaseUtil.close( conn );
      }
    }
    return cmdTable.getHtml( m_lang );
  }

  /**
   * Returns a String containing the HTML for the toolbar that is located in the section that
   * describes the currently defined executables.
   *
   * @return a String containing the HTML for the toolbar in the section describing currently
   *     defined executables.
   */
  private String getExeToolbarHtml()
  {
    StringBuffer html = new StringBuffer( 1024 );

    html.append( "<table id='toolbar2' cellSpacing=3 cellPadding=3 border=0 class='Toolbar' " ).
      append( "style='CURSOR: default;' width='100%'>\n" ).
      append( "<tr valign=center><td>" );
    if( m_canEdit )
    {
      // Registering an executable is offered only to a client on the local machine.
      if( m_isLocal )
      {
        html.append( "<a href=\"Javascript:doAction( 'createexe.do' )\" " ).
          append( "title='" ).
          append( Resource.getString( "commands_add_registered_exe", m_lang )).
          append( "'>" ).
          append( "<img src='images/AddItem.gif' align=absMiddle border=0>" );
      }
      else
      {
        html.append( "<a style='CURSOR:default; color:#AAAAAA' " ).
          append( "title='" ).
          append( Resource.getString( "commands_must_be_on_local_machine", m_lang )).
          append( "'>" ).
          append( "<img src='images/AddItemDisabled.gif' align=absMiddle border=0>" );
      }
    }
    else
    {
        // Without edit rights the link is greyed out and has no tooltip.
        html.append( "<a style='CURSOR:default; color:#AAAAAA' >" ).
          append( "<img src='images/AddItemDisabled.gif' align=absMiddle border=0>" );
    }

    // Every branch above leaves an anchor open, and this closes it.
    html.append( " " ).
      append( Resource.getString( "commands_add_registered_exe", m_lang )).
      append( "</a>\n" ).
      append( "</td></tr>" ).
      append( "</table>" );
    return html.toString();
  }

  /**
   * Returns a String containing the HTML for the defined executables.
   *
   * @param exeFiles A collection of the executables that are defined.
   * @return a String containing the HTML table for the defined executables.
   * @throws Exception if a database error occurs
   */
  private String getExeTableHtml( Vector exeFiles ) throws Exception
  {
    // Create current executables table.
    HtmlTable exeTable = new HtmlTable();

    HtmlTableHeader exeHeader = exeTable.getHeader();
    exeTable.setId( "exeTable" );

    exeHeader.addCell( Resource.getString( "commands_name", m_lang ));
    exeHeader.addCell( Resource.getString( "commands_path", m_lang ));
    exeHeader.addCell( Resource.getString( "common_delete", m_lang ));

    Iterator exeIter = exeFiles.iterator();
    // exeCount is the row's position in exeFiles and becomes the editExe/deleteExe argument. For
    // example, the third executable gives editExe(2). It advances for local and remote rows alike,
    // so it always matches the list position.
    int exeCount = 0;

    HtmlTableRow exeRow = null;
    HtmlTableCell nameCell = null;
    HtmlTableCell pathCell = null;
    String exeFile = null;
    HtmlTableCell delCell = null;
    Connection conn = null;
    try
    {
      conn = Server.getDb().getConnection();
      while( exeIter.hasNext())
      {
        exeFile = (String) exeIter.next();
        exeRow = exeTable.addRow();
        if ( m_isLocal )
        {
          nameCell = exeRow.addCell( StringUtil.safeHtml( exeFile ));
          if ( m_canEdit )
          {
            nameCell.setOnClick( new StringBuffer().append( "editExe(" ).append( exeCount ).append( ")" ).toString());
          }

          // Shorten long paths to 30 characters
          pathCell = exeRow.addCell( StringUtil.safeHtml( ToolInstance.getExeCommand( exeFile ), false, SessionState.SAFEHTML_MAX_FIELD_LENGTH, SessionState.SAFEHTML_STRING_TRUNCATION_CHAR ));
          if ( m_canEdit )
          {
            pathCell.setOnClick( new StringBuffer().append( "editExe(" ).append( exeCount ).append( ")" ).toString());
          }

          if ( m_canEdit )
          {
            // An executable still used by a command line cannot be deleted, so its icon is shown
            // disabled.
            if( ToolInstance.isExeUsedByCmdLine( conn, exeFile, 2 ))
            {
              delCell = exeRow.addCell( 
                new StringBuffer()
                  .append( "<img src='images/DeleteItemDisabled.gif' " ).append( "align=absMiddle border=0" )
                  .append( "alt='" ) 
                  .append( Resource.getString( "commands_registered_exe_in_use", m_lang ))
                  .append( "' title='" ) 
                  .append( Resource.getString( "commands_registered_exe_in_use", m_lang )).append( "' " )
                  .toString());
              delCell.setStyle( "cursor:default" );
            }
            else
            {
              // Allow delete of exe
              delCell = exeRow.addCell( 
                new StringBuffer()
                  .append( "<img src='images/DeleteItem.gif' " ).append( "align=absMiddle border=0" )
                  .append( "alt='" )
                  .append( Resource.getString( "commands_delete_registered_exe", m_lang ))
                  .append( "' title='" ) 
                  .append( Resource.getString( "commands_delete_registered_exe", m_lang )).append( "' " )
                  .toString());
              delCell.setOnClick( new StringBuffer().append( "deleteExe(" ).append( exeCount ).append( ")" ).toString());
            }
          }
          else
          {
            // Do not allow deletes.
            delCell = exeRow.addCell( 
              new StringBuffer()
                .append( "<img src='images/DeleteItemDisabled.gif' " ).append( "align=absMiddle border=0" )
                .append( "alt='" ) 
                .append( Resource.getString( "genericdestination_cannot_delete_no_perms", m_lang ))
                .append( "' title='" ) 
                .append( Resource.getString( "genericdestination_cannot_delete_no_perms", m_lang )).append( "' " )
                .toString());
            delCell.setStyle( "cursor:default" );
          }
          // Every branch above sets delCell, so it is never null here.
          delCell.setAlign( "center" );
        }
        else
        {
          // Cannot delete exe if not local
          exeRow.addCell( StringUtil.safeHtml( exeFile, false, SessionState.SAFEHTML_MAX_FIELD_LENGTH, SessionState.SAFEHTML_STRING_TRUNCATION_CHAR ));
          // For remote clients the name is cut to 30 characters and the full path is shown, which
          // reverses the local layout.
          exeRow.addCell( StringUtil.safeHtml( ToolInstance.getExeCommand( exeFile )));
          delCell = exeRow.addCell( 
            new StringBuffer()
              .append( "<img src='images/DeleteItemDisabled.gif' " ).append( "align=absMiddle border=0" )
              .append( "alt='" ) 
              .append( Resource.getString( "commands_delete_registered_exe_local_only", m_lang ))
              .append( "' title='" ) 
              .append( Resource.getString( "commands_delete_registered_exe_local_only", m_lang )).append( "' " )
              .toString());
          delCell.setStyle( "cursor:default" );
          delCell.setAlign( "center" );
        }

        exeCount++;
      }
    }
    finally
    {
      // An SQLException from close is swallowed, so it cannot replace an exception thrown while
      // building rows.
      try
      {
        if( conn != null )
        {
          conn.close();
        }
      }
      catch( SQLException e ){}
    }

    return exeTable.getHtml( m_lang );
  }
}
