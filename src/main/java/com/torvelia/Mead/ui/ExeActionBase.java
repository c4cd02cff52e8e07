/*
 * Holds the exe form fields used by the exe actions. validate records whether the request is
 * local, and EditExeAction checks that flag after calling super.validate.
 */
package com.torvelia.Mead.ui;

import com.torvelia.Mead.server.Server;
import com.torvelia.mcafee.common.ui.ActionBeanBase;

import javax.servlet.http.HttpServletRequest;

/**
 * Base class for all of the exe actions.  Provides getters
 * and setters for the form fields
 * 
 */
abstract public class ExeActionBase extends ActionBeanBase
{
    public String validate( HttpServletRequest request ) throws Exception
    {
        // Subclasses must call super.validate first; otherwise m_isLocal stays false and
        // EditExeAction refuses the edit.
        m_isLocal = Server.isLocal( request );
        
        return null;
    }
    
    /**
     * Holds a number as text, which EditExeAction parses with Integer.parseInt, so an empty or
     * non-numeric value throws NumberFormatException there.
     */
    protected String m_exeNameIndex = "";
    /**
     * The fields start as empty strings, not null, until their setters are called.
     */
    protected String m_exeName = "";
    protected String m_exeOldName = "";
    protected String m_exePath = "";
    protected boolean m_isLocal = false;
    
    public String getToolsExeNameIndex()
    {
        return m_exeNameIndex;
    }
    
    public void setToolsExeNameIndex( String name )
    {
        m_exeNameIndex = name;
    }
    
    public String getToolsExeName()
    {
        return m_exeName;
    }
    
    public void setToolsExeName( String name )
    {
        m_exeName = name;
    }
    
    public String getToolsExeOldName()
    {
        return m_exeOldName;
    }
    
    public void setToolsExeOldName( String name )
    {
        m_exeOldName = name;
    }
    
    public String getToolsExePath()
    {
        return m_exePath;
    }
    
    public void setToolsExePath( String path )
    {
        m_exePath = path;
    }
}
