package com.torvelia.Mead.ui;

import com.torvelia.Mead.util.Resource;
import com.torvelia.mcafee.common.ui.ActionBeanBase;
import com.torvelia.mcafee.common.ui.util.SessionUtil;

import java.security.InvalidParameterException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * An action to delete an SNMP trap from the rule by deleting the notification target.
 *
 */
public class DeleteSnmpTrapAction extends ActionBeanBase
{
  /** The ID of the notification target associated with the SNMP trap to delete. */
  private long m_notificationTargetId = -1;

  /**
   * Verfiy that there is a rule to be deleted
   *
   * @param request the page request
   * @return null if successful
   * @throws Exception if a database error occurs or the id is missing
   */
  public String validate( HttpServletRequest request ) throws Exception
  {
    // The id is formatted as a string and checked against -1, the unset id. A rejected id is
    // thrown as an exception rather than returned as a page, so execute never runs for it.
    if( !SessionUtil.isLongNE( Long.toString( m_notificationTargetId ), -1 ))
    {
      throw new InvalidParameterException(
        Resource.getString( "deletesnmptrapaction_missing_rule_id", m_lang ));
    }
    return null;
  }

  /**
   * Execute the delete by removing the notificaton target from the rule (in the database).
   *
   * @param request the page request
   * @param response the page response
   * @return the page to forward to
   * @throws Exception if an error occurs and the page is not to be forwarded or redirected
   */
  public String execute( HttpServletRequest request, HttpServletResponse response )
    throws Exception
  {
    // A missing session attribute raises MissingParameterException here rather than returning
    // null, and that exception leaves this method. The rule bean must already be in the session
    // from the rule screens.
    UserRuleBean bean = (UserRuleBean) SessionUtil.getSessionAttribute( request, "userRuleBean" );

    // Delete the target with the associated id
    bean.deleteNotificationTargetById( m_notificationTargetId );

    // Remove the completed state for this screen
    SessionUtil.removeSessionAttribute( request, "snmpTarget" );

    // Go back to createrule.jsp and refresh it
    return "createrule.jsp";
  }

  /**
   * Get the ID of the notification target to delete.
   *
   * @return the ID of the notification target to delete.
   */
  public long getNotificationTargetId()
  {
    return m_notificationTargetId;
  }

  /**
   * Set the ID of the notification target to delete.
   *
   * @param notificationTargetId the ID of the notification target to delete.
   */
  public void setNotificationTargetId( long notificationTargetId )
  {
    m_notificationTargetId = notificationTargetId;
  }
}
