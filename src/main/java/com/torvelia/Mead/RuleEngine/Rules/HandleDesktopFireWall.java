/*
 * Rule that accepts events by their product name and, for the version 8.0 name, rewrites numeric
 * event IDs into pseudo IDs before passing the message on. Any accepted product sends the message
 * to the true rules. An unknown or missing name, or an event ID that is not an integer, sends it
 * to the false rules. The pseudo ID for low event numbers is a static value shared by every
 * instance, so setting it affects all these rules at once.
 */
package com.torvelia.Mead.RuleEngine.Rules;

import com.torvelia.Mead.RuleEngine.MessageAdaptorInterface;

import java.util.Hashtable;

import org.apache.log4j.Logger;

/*
 * Accepts DesktopFirewall events and maps the event IDs of version 8.0
 * events onto the pseudo event IDs used for further processing.
 */
public class HandleDesktopFireWall extends RuleBase {
	private static final Logger m_log = Logger.getLogger(HandleDesktopFireWall.class);

	private static int m_psuedoEventId = 1;

	static public void setFirewallPsuedoEventId(int psuedoEventId) {
		m_psuedoEventId = psuedoEventId;
	}

	/*
	 * TAGS
	 */

	/*
	 * product name can be
	 * - DesktopFirewall (version 8.0)
	 * - PGP (version 7.5)
	 */
	final static String PRODUCT_NAME_DTFW7500 = "PGP";
	final static String PRODUCT_NAME_DTFW8000 = "DesktopFirewall";

	final static String PRODUCT_NAME_TAG = "ProductName";
	final static String PRODUCT_EVENT_ID_TAG = "EventID";

	@Override
	public boolean evaluate(MessageAdaptorInterface message, Hashtable eventFilterData) {
		boolean result = false;
		try {
			String productName = (String) message.getValue(PRODUCT_NAME_TAG);
			m_log.debug("Product name found was: " + productName);

			if (productName != null) {
				if (productName.equals(PRODUCT_NAME_DTFW8000)) {
					m_log.debug("Handle as DTFW Version 8 ");
					// fall thru for adjustment
					String aValue = (String) message.getValue(PRODUCT_EVENT_ID_TAG);
					// A missing EventID stays at -1, which matches neither range below, so the
					// message is still accepted with its fields unchanged.
					int aCurrentEventId = -1;
					if (aValue != null)
						aCurrentEventId = Integer.parseInt(aValue);
					m_log.debug("EventID is " + aCurrentEventId);

					// Example: EventID 57 becomes the pseudo ID (1 by default), 31234 becomes
					// 30000, and 500 keeps its value.
					if (aCurrentEventId >= 0 && aCurrentEventId <= 100) {
						m_log.debug("Set EventID to EventID:" + m_psuedoEventId);
						message.setValue(PRODUCT_EVENT_ID_TAG, Integer.toString(m_psuedoEventId));
					} else if (aCurrentEventId >= 30000 && aCurrentEventId <= 33000) {
						m_log.debug("Set EventID to EventID:" + 30000);
						message.setValue(PRODUCT_EVENT_ID_TAG, "30000");
					}
					m_log.debug("Retrieved EventID is " + message.getValue(PRODUCT_EVENT_ID_TAG));
					result = true;
				} else if (productName.equals(PRODUCT_NAME_DTFW7500)) {
					m_log.debug("Handle as DTFW Version 7.5 ");
					result = true;
				}
			}
		} catch (Exception e) {
			// A non-numeric EventID makes parseInt throw NumberFormatException and lands here,
			// turning the result to false.
			m_log.error("", e);
			result = false;
		}

		if (result) {
			m_log.debug("Call true rules");
			doTrueRules(message, eventFilterData);
		} else {
			m_log.debug("Call false rules");
			doFalseRules(message, eventFilterData);
		}
		return result;
	}

}
