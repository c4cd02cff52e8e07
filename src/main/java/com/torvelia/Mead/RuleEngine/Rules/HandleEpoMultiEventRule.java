/*
 * Splits an XML message that holds several products, each with an EventList of events, so that the
 * true rules run once per event. For each event it stores the current product and event elements
 * in instance fields and installs an inner fixture that reads paths through those fields, so later
 * rules see one product and one event at a time. A message with no Product children, or whose
 * products contain no events, goes to the false rules instead. The fields must be set before the
 * true rules run, since the fixture reads them at call time.
 */
package com.torvelia.Mead.RuleEngine.Rules;

import com.torvelia.Mead.RuleEngine.MessageAdaptorInterface;
import com.torvelia.Mead.RuleEngine.Messages.JDomFixture;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public class HandleEpoMultiEventRule extends IsXmlRule {
	private static final Logger m_log = Logger.getLogger(HandleEpoMultiEventRule.class);

	/*
	 * TODO: EPO_MULTI_EVENT_SIGNATURE should be really configurable
	 */
	final static String EPO_MULTI_EVENT_SIGNATURE = "epoMultipleEventContainer";
	final static String MACHINE_INFO = "MachineInfo";
	final static String PRODUCTS = "Product";
	final static String EVENT_LIST = "EventList";
	final static String EVENT_TAG = "event";

	/**
	 * Current product and event, set by evaluate before each true-rule call and read by
	 * JDomMultiEventFixture; they keep their last values after evaluate returns.
	 */
	private Element productNode = null;
	private Element eventNode = null;

	@Override
	public boolean evaluate(MessageAdaptorInterface message, Hashtable eventFilterData) {

		/*
		 * Get virtual document to deal with
		 */
		Document xmlDoc = (Document) message.getMessage();
		// getMessage must return a JDOM Document here; any other object makes the cast fail with
		// an uncaught ClassCastException.
		Element rootNode = xmlDoc.getRootElement();
		String rootName = rootNode.getName();
		m_log.debug("Check for EPO_MULTI_EVENT_SIGNATURE in " + rootName);
		try {
			if (rootName != null) {

				m_log.debug("*****************\n" + message.getFixture().toString(message.getMessage()) + "\n*****************");

				/*
				 * own check: if there isn't at least one Product with an event underneath,
				 * this rule is not for processing.
				 */
				List productsList = rootNode.getChildren(PRODUCTS);
				// Only direct children of the root named Product are considered; with none,
				// control jumps to the false rules.
				if (productsList.size() == 0)
					throw new NotMultiEventException();

				m_log.debug("I found these products: " + productsList);

				// Tracks whether at least one event across all products was handed to the true
				// rules; a message with products but no events still counts as not a multi-event
				// message.
				boolean eventFound = false;
				for (Iterator productsIter = productsList.iterator(); productsIter.hasNext();) {
					productNode = (Element) productsIter.next();
					m_log.debug("Product: " + productNode.getAttributeValue("ProductName"));
					if (productNode == null)
						throw new NotMultiEventException();


					Element eventList = productNode.getChild(EVENT_LIST);
					m_log.debug("I found an eventList: " + eventList);
					// A product with no EventList, or no events in it, is passed over.
					if (eventList == null)
						continue;
					
					/*
					 * own check: see above
					 */
					List events = eventList.getChildren(EVENT_TAG);
					m_log.debug("I found events: " + events);
					if (events.size() == 0)
						continue;

					for (Iterator itEvents = events.iterator(); itEvents.hasNext();) {
						eventNode = (Element) itEvents.next();

						m_log.debug("Processing event: " + eventNode.getAttribute("format"));
						/*
						 * Use JDomMultiEventFixture so that the parent message and the current
						 * product and event sections are used for all processing.
						 */
						message.setFixture(new JDomMultiEventFixture());
						if (m_log.isDebugEnabled()) {
							m_log.debug("..............\n" + message.getFixture().toString(message.getMessage())
									+ "\n..............");
						}
						// The true rules run once per event, so a message with 2 products of 3
						// events each triggers them 6 times.
						doTrueRules(message, eventFilterData);
						eventFound = true;
					}
				}
				if (!eventFound)
					throw new NotMultiEventException();
				m_log.debug("================= Processing of this message is done =================");
				return true;
			}
		} catch (NotMultiEventException nmex) {
			// nothing
		}
		// Reached when the root has no name or when NotMultiEventException signalled that no
		// product or event was found.
		doFalseRules(message, eventFilterData);
		return false;
	}

	/**
	 * Used only as a jump from the checks inside the try block to the false-rule path.
	 */
	class NotMultiEventException extends Exception {
	}

	class JDomMultiEventFixture extends JDomFixture {

		/**
		 * Path prefixes: PRODUCT_SECTION is "*.Product." and EVENT_SECTION is
		 * "*.Product.EventList.event."; EVENT_TYPE names the format value of the event.
		 */
		final static String PRODUCT_SECTION = "*." + PRODUCTS + ".";
		final static String EVENT_SECTION = "*." + PRODUCTS + "." + EVENT_LIST + "." + EVENT_TAG + ".";
		final static String EVENT_TYPE = EVENT_SECTION + "format";

		public Object get(Object message, Object pathString) {
			String path = pathString.toString();
			String tempString;
			Object result = null;
			m_log.debug("GET: " + path);
			// The event prefix is tested first because the product prefix is also a prefix of it.
			// Example: "*.Product.EventList.event.format" becomes "*.format" looked up in
			// eventNode, while "*.Product.ProductName" becomes "*.ProductName" looked up in
			// productNode; other paths go to the parent fixture on the whole document.
			if (path.startsWith(EVENT_SECTION)) {
				m_log.debug("Process event section: " + (tempString = path.substring(EVENT_SECTION.length())));
				result = getValueFromElement(eventNode, "*." + tempString);
			} else if (path.startsWith(PRODUCT_SECTION)) {
				m_log.debug("Process product section: " + (tempString = path.substring(PRODUCT_SECTION.length())));
				result = getValueFromElement(productNode, "*." + tempString);
			} else
				result = super.get(message, pathString);

			if (result == null)
				return null;
			return result;
		}

		/**
		 * Returns the format of the current event, or an empty string if it has none.
		 */
		public String getSecondMarker(MessageAdaptorInterface message) {
			String result = (String) get(message, EVENT_TYPE);

			if (result == null)
				result = "";
			return result;
		}

		/**
		 * Builds a copy of the document that keeps the root and its non-Product children but holds
		 * only the current product, without its own EventList, plus a new EventList with just the
		 * current event. Cloning leaves the original document unchanged.
		 */
		private Document createFromVirtualDocument(Document message) {
			Element rootNode = (Element) message.getRootElement().clone();

			Document newDoc = new Document(rootNode);
			
			rootNode.removeChildren(PRODUCTS);

			Element productNode = (Element) HandleEpoMultiEventRule.this.productNode.clone();
			productNode.removeChildren(EVENT_LIST);
			rootNode.addContent(productNode);

			productNode.addContent(new Element(EVENT_LIST).addContent((Element) eventNode.clone()));

			return newDoc;
		}

		public String toString(Object message) {
			ByteArrayOutputStream bs = new ByteArrayOutputStream();
			XMLOutputter outputter = new XMLOutputter();
			outputter.setTextTrim(true);
			outputter.setIndent(" ");
			outputter.setNewlines(true);
			try {
				// XMLOutputter.output declares IOException; if one occurs it is logged at debug
				// level and whatever was written so far is returned.
				outputter.output(createFromVirtualDocument((Document) message), bs);
			} catch (IOException e) {
				m_log.debug("this errror should never be displayed...", e);
			}
			return bs.toString();
		}
	}
}
