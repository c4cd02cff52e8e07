package com.torvelia.Mead.ui;

/**
 * This class creates a new Contact destination.
 */
public class CreateContactAction extends CreateDestinationActionBase
{
    /**
     * Constructor, sets return page for the createcontact.jsp page.
     */
    public CreateContactAction()
    {
	    // Only the return page differs. The base execute clears dbobean first.
	    m_returnPage = "createcontact.jsp";
    }
}
