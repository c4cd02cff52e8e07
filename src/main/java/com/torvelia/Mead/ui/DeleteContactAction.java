package com.torvelia.Mead.ui;

import com.torvelia.Mead.ui.util.SessionUtil;
import com.torvelia.mcafee.common.db.destination.Contact;

import java.sql.Connection;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

/**
 * This class deletes a Contact destination.
 */
public class DeleteContactAction extends DeleteDestinationActionBase
{
    /**
     * Constructor, sets return page.
     */
    public DeleteContactAction()
    {
        m_returnPage = "displaycontacts.do";
    }

    /**
     * Deletes a contact from the database.
     */
    protected void deleteFromDatabase(Connection con, long id) throws SQLException
    {
        // Called by the base execute with the id parsed from setId.
        Contact.deleteFromDatbase(con, id);
    }

    /**
     * Ensures that the user has edit rights.
     * Returns to the contact page on error.
     */
    public String validate(HttpServletRequest request) throws Exception
    {
        //
	    // Pass common validation to base class.
	    //
	    super.validate(request);

        //
        // Check security.
        //
        if (!SessionUtil.canEdit(request, "displaycontacts.do"))
        {
            // The base validate always returns null, so only this edit-rights check can stop the
            // delete.
            return "actiontaken.jsp";
        }
        return null;
    }
}
