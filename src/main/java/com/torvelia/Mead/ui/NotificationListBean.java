/*
 * Handles the notification list action: validate and execute do no checks or work, so every
 * request is forwarded to notificationlist.jsp. ACTION_STRING holds the path
 * displaynotificationlist.do.
 */
package com.torvelia.Mead.ui;

import com.torvelia.mcafee.common.ui.ActionBeanBase;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class NotificationListBean extends ActionBeanBase
{
    public static final String ACTION_STRING = "displaynotificationlist.do";

    public String validate( HttpServletRequest request ) throws Exception
    {
        //nothing to validate, everything is done in execute
        return null;
    }
    
    public String execute( HttpServletRequest request, HttpServletResponse response ) throws Exception
    {
        return "notificationlist.jsp";
    }
}
