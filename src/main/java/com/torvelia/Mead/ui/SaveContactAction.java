package com.torvelia.Mead.ui;

import com.torvelia.Mead.server.Server;
import com.torvelia.Mead.ui.util.SessionUtil;
import com.torvelia.Mead.util.Resource;
import com.torvelia.mcafee.common.db.DatabaseUtil;
import com.torvelia.mcafee.common.db.destination.Contact;
import com.torvelia.mcafee.common.ui.ActionBeanBase;
import com.torvelia.mcafee.common.ui.util.EmailParamUtil;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;

/**
 * This class is for saving a contact to the contact table. It will either
 * modify an existing row or create a new one depending on whether the contact
 * bean in the session context already has an id.
 */
public class SaveContactAction extends SaveDestinationActionBase
{
    /**
     * Default ctor
     */
    public SaveContactAction()
    {
        m_returnPage = "displaycontacts.do";
    }
    
    /**
     * Validate the input parameters in the http request
     * 
     * @param p_request
     *            http request
     * @return error page if error exists
     */
    public String validate(HttpServletRequest p_request) throws Exception
    {

        if( !SessionUtil.canEdit( p_request,  "displaycontacts.do" ) )
        {
            return "actiontaken.jsp";
        }

        // retrieve the bean stored in the session
        Contact contactBean = (Contact)SessionUtil.getSessionAttribute(p_request, "dbobean");

        // populate the bean with the http request parameters
        ActionBeanBase.initBean( p_request, contactBean );

        // check that the name have been set
        if (!SessionUtil.isNonEmptyString(contactBean.getName()))
        {
            String alertText = Resource.getString( "savecontact_need_contact_name", m_lang );
            SessionUtil.setActionTakenPageAttr( p_request, 
                                                Resource.getString( "common_invalid_input_error", m_lang ), 
                                                alertText, "redisplaycontact.do" );
            return "actiontaken.jsp";
        }
        else if( contactBean.getName().length() > 255 )
        {
            String alertText = Resource.getString( "savecontact_name_too_long", m_lang );
            SessionUtil.setActionTakenPageAttr( p_request, 
                                                Resource.getString( "common_invalid_input_error", m_lang ), 
                                                alertText, "redisplaycontact.do" );
            return "actiontaken.jsp";
        }

        // check that the email has been set and is valid
        if (!SessionUtil.isNonEmptyString(contactBean.getEmailAddress())
                        || !EmailParamUtil.isValidEmail(contactBean.getEmailAddress(), m_lang))
        {
            String alertText = Resource.getString( "savecontact_need_email", m_lang );
            SessionUtil.setActionTakenPageAttr( p_request, 
                                                Resource.getString( "common_invalid_input_error", m_lang ), 
                                                alertText, "redisplaycontact.do" );
            return "actiontaken.jsp";
        }
        else if( contactBean.getEmailAddress().length() > 254 )
        {
            String alertText = Resource.getString( "savecontact_address_too_long", m_lang );
            SessionUtil.setActionTakenPageAttr( p_request, 
                                                Resource.getString( "common_invalid_input_error", m_lang ), 
                                                alertText, "redisplaycontact.do" );
            return "actiontaken.jsp";
        }

        // check that name is unique -- as long as it is not a
        // case mixture of existing name, unless it's for the contact we
        // are editing, in which case there will be only one.
        Connection conn = null;
        try
        {
            conn = Server.getDb().getConnection();

            Contact[] contacts = Contact.getAll(conn);

            for (int i = 0; i < contacts.length; i++)
            {
                if (contactBean.getName().equalsIgnoreCase( contacts[ i ].getName() ) 
                                && (contactBean.getId() != contacts[ i ].getId()))
                {
                    String alertText = Resource.getString( "savecontact_name_not_unique", m_lang );
                    SessionUtil.setActionTakenPageAttr( p_request, 
                                                        Resource.getString( "common_invalid_input_error", m_lang ), 
                                                        alertText, "redisplaycontact.do" );
                    return "actiontaken.jsp";
                }
            }
        }
        finally
        {
            if (conn != null)
            {
                conn.commit();
            }
            DatabaseUtil.close(conn);
        }

        return null;
    }
        
}
