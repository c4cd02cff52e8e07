package com.torvelia.Mead.ui;

import com.torvelia.mcafee.common.ui.ActionBeanBase;

/**
 * Defines common methods used by command action classes.
 */
public abstract class CommandActionBase extends ActionBeanBase
{
    /**
     * All fields start as empty strings, and subclasses read them directly.
     */
    protected String m_cmdName        = "";
    protected String m_cmdDisplayName = "";
    protected String m_cmdArgs        = "";
    /**
     * Held as text. DeleteCommandAction parses it as an int after validate has checked it.
     */
    protected String m_cmdId          = "";

    /**
     * @return command executable name.
     */
    public String getToolsCmdExeName()
    {
        return m_cmdName;
    }

    /**
     * Sets the command name.
     * @param name Command name.
     */
    public void setToolsCmdExeName(String name)
    {
        m_cmdName = name;
    }

    /**
     * @return command display name, provided by the user.
     */
    public String getToolsCmdDisplayName()
    {
        return m_cmdDisplayName;
    }

    /**
     * Sets display name.
     * @param name Display name.
     */
    public void setToolsCmdDisplayName(String name)
    {
        m_cmdDisplayName = name;
    }

    /**
     * @return command arguments.
     */
    public String gettoolsCmdArgs()
    {
        return m_cmdArgs;
    }

    /**
     * Sets command arguments.
     * @param args Command arguments.
     */
    public void setToolsCmdArgs(String args)
    {
        m_cmdArgs = args;
    }

    /**
     * @return command ID.
     */
    public String getToolsCmdId()
    {
        return m_cmdId;
    }

    /**
     * Sets command ID.
     * @param id Command ID.
     */
    public void setToolsCmdId(String id)
    {
        m_cmdId = id;
    }
}
