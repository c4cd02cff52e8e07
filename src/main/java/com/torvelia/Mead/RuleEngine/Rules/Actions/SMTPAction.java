package com.torvelia.Mead.RuleEngine.Rules.Actions;

import com.torvelia.Mead.RuleEngine.MessageAdaptorInterface;
import com.torvelia.Mead.RuleEngine.Rules.MessageAdaptorMap;
import com.torvelia.Mead.RuleEngine.Rules.NotificationTarget.NotificationTargetBase;
import com.torvelia.Mead.RuleEngine.Rules.UserNotificationRule;
import com.torvelia.Mead.db.ActionStatusTypes;
import com.torvelia.Mead.db.AlertingConfig;
import com.torvelia.Mead.db.NotificationLog;
import com.torvelia.Mead.server.Server;
import com.torvelia.Mead.util.Resource;
import com.torvelia.Utility.MailClient;
import com.torvelia.Utility.MailClientException;
import com.torvelia.mcafee.common.db.DatabaseUtil;
import com.torvelia.mcafee.common.db.destination.Contact;
import com.torvelia.mcafee.common.util.StringUtil;

import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * A class to send messages to a pre-configured mail server
 */
public class SMTPAction extends NotificationTargetBase {
    /** The default log handle */
    private static final Logger m_log;
    /** The setting tags */
    public static final String RECIPIENTS_TAG = "Recipients",
    					SUBJECT_TAG = "Subject",
    					BODY_TAG = "Body",
    					MESSAGE_TYPE_TAG = "MessageType";
    /** Message type settings */
    static final String [] MESSAGE_TYPES = new String [] {
        "smtpaction_email",
        "smtpaction_sms",
        "smtpaction_pager"
    };
    /** The maximum length we store */
    public static final int MAX_LEN_RECIPIENTS = 2048;
    /** Separator between the entries of the recipient list */     
    public static final String RECIPIENT_LIST_SEPARATOR =";";
    
    /** The tag types used to describe the action */
    public static final String TYPE = "smtp";
    public static final String [] SETTING_NAMES = new String [] {
        RECIPIENTS_TAG,
        SUBJECT_TAG,
        BODY_TAG,
        MESSAGE_TYPE_TAG
    };

    public SMTPAction() {
        super(TYPE);
    }

    /**
     * A utility method to get the array of parsed recipients
     * @return a String[]
     */
    private String[] parseRecipientList(String internalProperty)
    {
        m_log.debug("Parsing the recipient list from the " + internalProperty + " property.");
        Vector vRecipients = new Vector();
		Connection dbConnection = null;
		try {
	        if(Server.getDb() != null) {
	            m_log.debug("Server was not null.");
	            dbConnection = Server.getDb().getConnection();
	            String sRecipients = (String)getSetting(RECIPIENTS_TAG);
	            if(sRecipients != null){
	            	String [] recips = sRecipients.split(RECIPIENT_LIST_SEPARATOR);
	                for(int i = 0; i < recips.length; i++){
	                    m_log.debug("Checking: " + recips[i]);
	                    recips[i] = recips[i].trim();
	                    if(recips[i].startsWith("@")) {
	                        m_log.debug("Contains an '@'");
	                        try {
		                        Contact contact;
	                            // It is a contact
	                            m_log.debug("Getting contact for ID: " + Integer.parseInt(recips[i].substring(1)));
	                            contact = Contact.getById(dbConnection, Integer.parseInt(recips[i].substring(1)));
	                            m_log.debug("Contact is: " + contact);
	                            if (contact != null) {
	                                m_log.debug("Adding recipient: " + contact.getProperty(internalProperty));
	                                vRecipients.add(contact.getProperty(internalProperty));
	                            }
	                        }
	                        catch(Exception sq) {
	                            m_log.error(Resource.getString("smtpaction_failed_to_parse_recipients"), sq);
	                        }
	                    }
	                    else if(recips[i].length() > 0) {
	                        vRecipients.add(recips[i]);
	                    }
	                }
	            } 
	            else {
	                m_log.debug("No recipients were found, returning.");
	            }
	        } else {
	            m_log.debug("Server was null, skipping.");
	        }
		 }
		   catch(SQLException sq){
			   m_log.error("Failed to get the connection from the server DB..", sq);
		   }
		   finally {
			DatabaseUtil.close(dbConnection);   
		   }
        return (String[])vRecipients.toArray(new String[]{});
    }
    
    private String[] parseRecipientListValues(String internalProperty)
    {
        m_log.debug("Parsing the recipient list from the " + internalProperty + " property.");
        Vector vRecipients = new Vector();
		{
            m_log.debug("Server was not null.");
            String sRecipients = (String)getSetting(RECIPIENTS_TAG);
            if(sRecipients != null){
            	String [] recips = sRecipients.split(RECIPIENT_LIST_SEPARATOR);
                for(int i = 0; i < recips.length; i++){
                    m_log.debug("Checking: " + recips[i]);
                    vRecipients.add(recips[i]);
                }
            } 
            else {
                m_log.debug("No recipients were found, returning.");
            }
        } 
        return (String[])vRecipients.toArray(new String[]{});
    }

	/**
	 * A utility method for combining the list of recipients into the right string
	 * (implodes the list into a delimited string)
	 * @param recipients
	 * @return The combined string
	 */
	public final static String makeRecipientsFromArray(String [] recipients) 
	{
		if (recipients.length == 0)
			return null;
		
		StringBuffer sb = new StringBuffer();
		boolean first = true;
		
		for (int i=0; i<recipients.length; i++) {
			if (first)
				first = false;
			else
				sb.append(RECIPIENT_LIST_SEPARATOR).append(" ");
			m_log.debug("Adding: " + recipients[i] + " to the list of recipients");
			sb.append(recipients[i]);
		}
		return sb.toString();
	}
    
    /**
     * A method to dispatch this action.
     * @param msgAdapter the adapter for the message
     * @param hshData the data for variable substitution
     * @param dbLog the log to store the results
     * @param sbMessage the arguments for the failed message
     * @return 0 on success, a positive error code on failure
     */
    public int invoke(final MessageAdaptorInterface msgAdapter,
                      final Hashtable hshData, final NotificationLog dbLog, StringBuffer sbMessage) {
        String [] recipients = parseRecipientList("EmailAddress");
        Vector recips = new Vector();
        int res = ActionStatusTypes.ACTION_SUCCESS; // default success
        MessageAdaptorMap msgMap = new MessageAdaptorMap(msgAdapter, hshData);
        Object ruleObj = msgAdapter.getValue(UserNotificationRule.RULE_OBJECT_TAG);
        if(ruleObj == null) {
            ruleObj = hshData.get(UserNotificationRule.RULE_OBJECT_TAG);
        }
        String sValue = msgMap.get("ConfiguredEventCategories");
        if(sValue == null || sValue.equals(""))
            hshData.put("ConfiguredEventCategories", Resource.getString("AlertUserRulepropdisplay_any", getLanguage()));
        sValue = msgMap.get("ConfiguredProductFamilies");
        if(sValue == null || sValue.equals(""))
            hshData.put("ConfiguredProductFamilies", Resource.getString("AlertUserRulepropdisplay_any", getLanguage()));
        m_log.debug("Setting the recipients: " + recipients);
        recips.addAll(Arrays.asList(recipients));
        MailClient mailC = new MailClient();
        mailC.addProgressListener(this);
        String notAvail = Resource.getString("propdisplay_not_available", getLanguage());
        // Configure the mail client with the default stuff
        AlertingConfig alertConf = Server.getConfiguration();
        m_log.debug("Sending to server: " + alertConf.getSmtpServer());
        m_log.debug("From addr: " + alertConf.getSmtpFromAddr());
        mailC.setSender(alertConf.getSmtpFromAddr());
        mailC.setMailServer(alertConf.getSmtpServer());
        mailC.setRecipients(StringUtil.substitute(recips, msgMap, notAvail));
        String subjectString = getSubject();
        // Set the subject
        if(subjectString != null) {
            subjectString = StringUtil.substitute(subjectString, msgMap, notAvail);
            m_log.debug("Setting mail subject: " + subjectString);
            if(subjectString != null) mailC.setSubject(subjectString);
            setLogMessageSubject(dbLog, subjectString);
        }
        // Set the body
        String bodyString = getBody();
        if(bodyString != null) {
            bodyString = StringUtil.substitute(bodyString, msgMap, notAvail);
            m_log.debug("Setting the mail body: " + bodyString);
            mailC.setBody(bodyString);
            setLogMessageBody(dbLog, bodyString);
        }
        if(ruleObj != null && ruleObj instanceof UserNotificationRule) {
           mailC.setPriority(((UserNotificationRule)ruleObj).getPriority() + "");
        }
        // Send the mail
        try {
            m_log.debug("Sending email.");
            mailC.send();
            m_log.debug("Done sending email.");
        }
        catch(MailClientException mce) {
            String sErr = Resource.formatString(
                "smtpaction_send_failed", mce.getMessage());
            String sTransErr = Resource.formatString("smtpaction_send_failed",
                mce.getMessage(), getLanguage());
            m_log.error(sErr, mce);
            sbMessage.append(sTransErr);
            res = 1;
        }
        catch(ConnectException ce) {
            String sErr = Resource.formatString(
                "smtpaction_connect_failed", ce.getMessage());
            String sTransErr = Resource.formatString(
                "smtpaction_connect_failed", ce.getMessage(), getLanguage());
            m_log.error(sErr, ce);
            sbMessage.append(sTransErr);
            res = 2;
        }
        catch(UnknownHostException uhe) {
            String sErr = Resource.formatString(
                "smtpaction_unknown_host", uhe.getMessage());
            String sTransErr = Resource.formatString(
                "smtpaction_unknown_host", uhe.getMessage(), getLanguage());
            m_log.error(sErr, uhe);
            sbMessage.append(sTransErr);
            res = 3;
        }
        catch(IOException ioe) {
            String sErr = Resource.formatString(
                "smtpaction_io_failed", ioe.getMessage());
            String sTransErr = Resource.formatString(
                "smtpaction_io_failed", ioe.getMessage(), getLanguage());
            m_log.error(sErr, ioe);
            sbMessage.append(sTransErr);
            res = 4;
        }
        // return the result of the mail sending
        return res;
    }

    /**
     * A method to retrieve the message body of this action
     * @return a String
     */
    public String getBody() {
        return (String)getSetting(BODY_TAG);
    }
    
    /**
     * A method to retrieve the e-mail list of this action for editing
     * @return a String
     */
    public String getRecipients(){
    	return makeRecipientsFromArray(parseRecipientList("Name"));
    }
    
    /**
     * A method to retrieve the e-mail list of this action for editing
     * @return a String
     */
    public String getRecipientValues(){
    	return makeRecipientsFromArray(parseRecipientListValues("Name"));
    }

    /**
     * A method to retrieve the message subject
     * @return a String
     */
    public String getSubject() {
        return (String)getSetting(SUBJECT_TAG);
    }
    /**
     * A method to retrieve the message type of this action
     * @return a String
     */
    public String getMessageType() {
        return (String)getSetting(MESSAGE_TYPE_TAG);
    }
    /**
     * A method to set the message body of this action
     * @param sValue a String
     */
    public void setBody(final String sValue) {
        setSetting(BODY_TAG, sValue);
    }
    /**
     * A method to set the recipient list of this action
     * @param sValue a String
     */
    public void setRecipients(final String sValue) {
    	setSetting(RECIPIENTS_TAG, sValue);
    }

    /**
     * A method to set the message subject
     * @param sValue a String
     */
    public void setSubject(final String sValue) {
        setSetting(SUBJECT_TAG, sValue);
    }
    /**
     * A method to set the message type of this action
     * @param sValue a String
     */
    public void setMessageType(final String sValue) {
        setSetting(MESSAGE_TYPE_TAG, sValue);
    }
    
    /**
     * A method to get type information for this action
     * @return a string
     */
    public String getType() {
        return TYPE;
    }
    
    /**
     * A method to get localized type information for this action
     * @return a string
     */
    public String getTypeForDisplay(String sLocale) {
        return Resource.getString("common_email",sLocale);
    }
    /**
     * A method to get the number of settings
     * @return the number of settings
     */
    public int getNumSettings() {
        return SETTING_NAMES.length;
    }
    /**
     * The callback to get the name of a specific setting by index
     * @return a setting name
     */
    public String getSettingName(int nIndex) {
        return SETTING_NAMES[nIndex];
    }
    /**
     * The callback to get the list of setting names
     * @return a list of string setting names
     */
    public String [] getSettingNames() {
        return SETTING_NAMES;
    }
    /**
     * A method to get non-localized info for displaying.
     * @return non-localized string
     */
    public String getUnLocalizedDetail() {
    	return SMTPAction.MESSAGE_TYPES[Integer.parseInt(getMessageType())];
    }
    /**
     * A method to validate this action
     */
    public void validate() {
        // Validate
        m_validateError = null;
        if(getMessageType() == null) {
            m_validateError = "smtpaction_missing_message_type";
        }
        else if(Integer.parseInt(getMessageType()) != 2 && getSubject() == null) {
            m_validateError = "smtpaction_missing_subject";
        }
        else if(Integer.parseInt(getMessageType()) != 1 && getBody() == null) {
            m_validateError = "smtpaction_missing_body";
        }
        else if(getRecipients() == null) {
            m_validateError = "smtpaction_missing_recipients";
        }
    }

    /**
     * Calculate any properties that are needed for the display/processing.
     * @param conn
     */
    public void calculateProperties(Connection conn) {  }

    static {
        // Init the log property
        m_log = Logger.getLogger(SMTPAction.class);
    }
}
