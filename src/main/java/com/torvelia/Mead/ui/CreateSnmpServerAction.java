/*
 * Create-destination action whose inherited execute forwards to createsnmpserver.jsp.
 */
package com.torvelia.Mead.ui;

public class CreateSnmpServerAction extends CreateDestinationActionBase
{
    public CreateSnmpServerAction()
    {
	    m_returnPage = "createsnmpserver.jsp";
    }
}
