/*
 * Holds the fixed set of token names a user may place in a notification rule. It can return them
 * as an array, find a token's column in NotificationLog.PROPERTY_NAMES, or build a map from each
 * token's localized label to the token. getTokenMap calls getTokenList, so both see the same token
 * set for a given rule.
 */
package com.torvelia.Mead.db;

import com.torvelia.Mead.util.Resource;

import java.text.Collator;
import java.util.Arrays;
import java.util.Locale;
import java.util.TreeMap;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * A List of User-Specifiable tokens
 */
public class TokenList {
  private static final Logger m_log = Logger.getLogger(TokenList.class);

  public static final String RULE_NAME_TOKEN = "NotificationRuleName";  
  public static final String SITE_NODE_NAME_TOKEN = "SiteNodeName";
  public static final String BRANCH_NODE_PATH_TOKEN = "BranchNodePath";
  public static final String CONFIGURED_PRODUCT_FAMILIES_TOKEN = "ConfiguredProductFamilies";
  public static final String CONFIGURED_EVENT_CATEGORIES_TOKEN = "ConfiguredEventCategories";
  public static final String CONFIGURED_THREAT_NAME_TOKEN = "ConfiguredThreatName";
  public static final String FIRST_EVENT_TIME_TOKEN = "FirstEventTime";
  public static final String EVENT_IDS_TOKEN = "EventIDs";
  public static final String EVENT_DESC_TOKEN = "EventDescriptions";
  public static final String RECEIVED_NUM_COMPUTERS_TOKEN = "ReceivedNumComputers";
  public static final String RECEIVED_NUM_EVENTS_TOKEN = "ReceivedNumEvents";
  public static final String RECEIVED_PRODUCT_FAMILIES_TOKEN = "ReceivedProductFamilies";
  public static final String RECEIVED_EVENT_CATEGORIES_TOKEN = "ReceivedEventCategories";
  public static final String RECEIVED_THREAT_NAMES_TOKEN = "ReceivedThreatNames";
  public static final String SOURCE_COMPUTERS_TOKEN = "SourceComputers";
  public static final String AFFECTED_COMPUTER_IPS_TOKEN = "AffectedComputerIPs";
  public static final String AFFECTED_COMPUTER_NAMES_TOKEN = "AffectedComputerNames";
  public static final String AFFECTED_OBJECTS_TOKEN = "AffectedObjects";
  public static final String ADDITIONAL_INFO_TOKEN = "AdditionalInformation";
  public static final String NOTIFICATION_TIMESTAMP_TOKEN = "TimeNotificationSent";
  
  /**
   * This token is not in m_tokens, so getTokenList and getTokenMap never return it.
   */
  public static final String ENGINE_EVENT_ID_TOKEN = "EventID";
  
  /**
   * Order here is the order getTokenList returns and the order in which getTokenMap inserts
   * entries.
   */
  private static final String[] m_tokens = new String[] {
    RULE_NAME_TOKEN,
    SITE_NODE_NAME_TOKEN,
    BRANCH_NODE_PATH_TOKEN,
    CONFIGURED_PRODUCT_FAMILIES_TOKEN,
    CONFIGURED_EVENT_CATEGORIES_TOKEN,
    CONFIGURED_THREAT_NAME_TOKEN,
    FIRST_EVENT_TIME_TOKEN,
    EVENT_IDS_TOKEN,
    EVENT_DESC_TOKEN,
    RECEIVED_NUM_COMPUTERS_TOKEN,
    RECEIVED_NUM_EVENTS_TOKEN,
    RECEIVED_PRODUCT_FAMILIES_TOKEN,
    RECEIVED_EVENT_CATEGORIES_TOKEN,
    RECEIVED_THREAT_NAMES_TOKEN,
    SOURCE_COMPUTERS_TOKEN,
    AFFECTED_COMPUTER_IPS_TOKEN,
    AFFECTED_COMPUTER_NAMES_TOKEN,
    AFFECTED_OBJECTS_TOKEN,
    ADDITIONAL_INFO_TOKEN,
    NOTIFICATION_TIMESTAMP_TOKEN
  };

  public static final String[] getTokenList(AlertUserRule rule) {
    // When the rule is null or has threat text, the shared static array itself is returned, so
    // callers must not write into it.
    String[] result = m_tokens;
    if (rule != null) {
      if (rule.getThreatText() == null ||
          rule.getThreatText().length() == 0) {
        // Without threat text a copy of the token list is returned
        Vector list = new Vector(Arrays.asList(result));
        result = (String[])list.toArray(new String[0]);
      }
    }
    return result;
  }
  
  public static final int getColumnForToken(String token) {
    // Linear scan of NotificationLog.PROPERTY_NAMES, not of m_tokens. The result is the index of
    // the first exact match, or -1 when the scan runs off the end.
    int columnForTest = 0;
    String[] tokenList = NotificationLog.PROPERTY_NAMES;
    while (columnForTest < tokenList.length && !token.equals(tokenList[columnForTest])) {
      columnForTest++;
    }
    if (columnForTest == tokenList.length) {  // loop exited but token not in list
      columnForTest = -1;
    }
    return columnForTest;
  }
  
  public static final TreeMap getTokenMap(AlertUserRule rule, String language) {
    // Keys are sorted by the Collator for the given language, so the labels come out in that
    // locale's alphabetical order rather than in token order.
    TreeMap result = new TreeMap(Collator.getInstance(new Locale(language)));
    String[] tokenList = getTokenList(rule);
    for (int i=0;i<tokenList.length;i++) {
      m_log.debug("Adding token: " + tokenList[i] + "   for language:" + language);
      // Each key is the localized text for "tokenlist_" plus the token. If two tokens localize to
      // the same text, the later token replaces the earlier one, and the map then holds fewer
      // entries than the token list.
      result.put(Resource.getString("tokenlist_"+tokenList[i], language), tokenList[i]);
    }
    m_log.debug("Returning: " + result);
    return result;
  }
}
