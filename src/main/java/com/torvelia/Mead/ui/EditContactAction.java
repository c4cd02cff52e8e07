package com.torvelia.Mead.ui;

import com.torvelia.Mead.ui.util.SessionUtil;
import com.torvelia.mcafee.common.db.destination.Contact;
import com.torvelia.mcafee.common.db.destination.DestinationTable;

import java.sql.Connection;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

/**
 * Action to edit a contact in the database.
 */
public class EditContactAction extends EditDestinationActionBase
{
    public EditContactAction()
    {
        // The contact form is reused for editing.
        m_returnPage = "createcontact.jsp";
    }

    /**
     * Returns the destination for the specified id
     */
    protected DestinationTable getById(Connection con, int id) throws SQLException
    {
        return Contact.getById(con, id);
    }

    /**
     * Ensures that all the parameters are ok.
     */
    public String validate(HttpServletRequest request) throws Exception
    {
        // The base result is ignored. Only the permission check below can stop execute.
        super.validate(request);
        // Users without edit rights on the contact list get actiontaken.jsp instead of the form.
        if (!SessionUtil.canEdit(request, "displaycontacts.do"))
        {
            return "actiontaken.jsp";
        }
        return null;
    }
}
