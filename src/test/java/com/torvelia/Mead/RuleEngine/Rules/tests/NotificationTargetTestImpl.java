/*
 * Test notification target of type "tester" with three fixed settings, Email, Testing and Yoohoo.
 * These are read and written through the base class's getSetting and setSetting under those names.
 * invoke returns 0, while validate and calculateProperties do nothing. Its public no-argument
 * constructor lets NotificationTargetFactory.create(Class) instantiate it.
 */
package com.torvelia.Mead.RuleEngine.Rules.tests;

import com.torvelia.Mead.RuleEngine.MessageAdaptorInterface;
import com.torvelia.Mead.RuleEngine.Rules.NotificationTarget.NotificationTargetBase;
import com.torvelia.Mead.db.NotificationLog;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;

public class NotificationTargetTestImpl extends NotificationTargetBase {
  public final static String TYPE = "tester";
  /**
   * The order fixes the indices getSettingName uses. getSettingsForTarget passes this same array
   * to NotificationTargetSettings.
   */
  public final static String[] SETTING_NAMES = {"Email", "Testing", "Yoohoo"};

  public NotificationTargetTestImpl() {
    super(TYPE);
  }

  public String getType() {
    return TYPE;
  }

  public int getNumSettings() {
    return SETTING_NAMES.length;
  }

  public String getSettingName(int nIndex) {
    // An index outside 0 to 2 throws ArrayIndexOutOfBoundsException.
    return SETTING_NAMES[nIndex];
  }

  public void validate() {
  }

  public int invoke(MessageAdaptorInterface msg, Hashtable context,
                    NotificationLog log, StringBuffer message) {
    return 0;
  }

  // The test target has no properties to calculate.
  public void calculateProperties(Connection dbConnection) throws SQLException {

  }

  public String[] getSettingNames() {
    return SETTING_NAMES;
  }

  public String getEmail() {
    // The cast assumes the stored value is a String or null.
    return (String)getSetting("Email");
  }

  public void setEmail(String toAddress) {
    setSetting("Email", toAddress);
  }

  public String getTesting() {
    return (String)getSetting("Testing");
  }

  public void setTesting(String fromAddress) {
    setSetting("Testing", fromAddress);
  }

  public String getYoohoo() {
    return (String)getSetting("Yoohoo");
  }

  public void setYoohoo(String mailServer) {
    setSetting("Yoohoo", mailServer);
  }
}
