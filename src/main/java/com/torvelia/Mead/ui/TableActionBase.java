package com.torvelia.Mead.ui;

import com.torvelia.mcafee.common.db.DatabaseObject;
import com.torvelia.mcafee.common.ui.ActionBean;

import java.util.Iterator;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * This is the base class for all Table Delete type ActionBases.
 * 
 * Must implement:
 * - getBaseCheckboxString
 * - getDbo
 */
public abstract class TableActionBase implements ActionBean
{
    private final static Logger m_log = Logger.getLogger( TableActionBase.class );
    protected Vector m_dbos;
    protected String m_lang;
    
    /**
     * Default constructor.
     */
    public TableActionBase()
    {
        m_dbos = new Vector();
        m_lang = null;
    }
    
    public void setLanguageId(String lang)
    {
        m_lang = lang;
    }

    public String getLanguageId()
    {
        return m_lang;
    }
    
    /**
     * The base checkbox string identifies the string that would appear in a checkbox
     * parameter name before the actual id.
     * 
     * For example disableRule:5. In this the base string would be 'disableRule:'.
     * This is used to parse out the id from the checkbox.
     * 
     * @return The base checkbox string.
     */
    public abstract String getBaseCheckboxString();
    
    /**
     * Returns the correct DatabaseObject for the passed id. This is specific to each
     * subclass, therefore this will need to be overriden.
     * 
     * @param id  The id of the object to retrieve.
     * @return The object that is being requested.
     */
    public abstract DatabaseObject getDbo(long id) throws Exception;
    
    /*
     * Collects the database object for every checkbox parameter in the request.
     */
    public void initBean(HttpServletRequest request)
    {
        // We need to go through all the parameters.
        String baseString = getBaseCheckboxString();
        assert(baseString != null);
        int baseLength = baseString.length();
        for (Iterator i = request.getParameterMap().keySet().iterator(); i.hasNext();)
        {
        	String parameter = (String) i.next();
            m_log.debug("Found a parameter: " + parameter);
            long id = -1;
            
            if (parameter.indexOf(baseString) != -1)
            {
                m_log.debug("Paramater " + parameter + " contains the base checkbox string, parsing out id.");
                
                
                try
                {
                    // the id will be the substring from the baseLength to end of string.
                    String strId = parameter.substring(baseLength);
                    m_log.debug("Id is: " + strId);
                    id = Integer.parseInt(strId);
                    DatabaseObject dobj = getDbo(id);
                    if (dobj != null)
                    {
                        m_log.debug("Successfully retrieved a database object, storing it.");
                        m_dbos.add(dobj);                        
                    }
                }
                catch (NumberFormatException nfe)
                {
                    m_log.debug("The checkbox didn't parse out to string and number correctly.", nfe);
                }
                catch (Exception e)
                {
                    // The DB had a problem.
                    m_log.debug("Failed to retrieve " + id + " from the database.", e);
                }
            }
        }
    }

    public String validate(HttpServletRequest request)
    {
        // Make sure we selected at least one object.
        if (m_dbos.size() == 0)
        {
            return "displayrulelist.do";
        }
        
        return null;
    }
}
