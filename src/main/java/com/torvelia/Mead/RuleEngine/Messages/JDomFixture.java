/*
 * Reads and writes values in a JDOM Document addressed by dotted paths whose first part must match
 * the root element name, or be empty or "*" to match any root. get walks the path by taking the
 * first child with each name. If only the final part is missing as an element, it falls back to an
 * attribute of that name on the last element found. put creates any missing elements along the
 * path and appends the value as text. The first marker is the root name; the second is whatever
 * the adaptor resolves for "*.format".
 */
package com.torvelia.Mead.RuleEngine.Messages;

import com.torvelia.Mead.RuleEngine.MessageAdaptorInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public class JDomFixture implements FixtureInterface {

  private static final Logger m_log = Logger.getLogger(JDomFixture.class);
  public static final String TYPE_TAG  = "xml";
  /**
   * The leading "*" matches any root, so this names a format child or attribute directly under the
   * root, looked up through the adaptor's local values and aliases first.
   */
  public static final String FORMAT_TAG = "*.format";
  
  public Object get(Object message, Object tag) {

    m_log.debug("Getting the value for: " + tag + " from the document.");

    if (!(message instanceof Document)) {
    	m_log.debug("The accessed object is not a Dom Document, returning null.");
    	return null;
    }
    if (!(tag instanceof String)) {
    	m_log.debug("The passed in key is not a String, returning null.");
    	return null;
    }
    
    Document doc = (Document) message;
    return getValueFromElement(doc.getRootElement(), tag);
  }
  
  public Object getValueFromElement(Element parent, Object tag) {
    Object value = null;

    Element root = parent;

    String key = (String) tag;
    // split takes a regex, hence the escaped dot: "Alert.Source.host" gives ["Alert", "Source",
    // "host"], while "" gives [""], which returns the root's own text.
    String x[] = key.split("\\.");

    int i = 0;
    
    if (m_log.isDebugEnabled())
    	m_log.debug("Comparing the root elements: " + root.getName() + " to x[0]: " +x[0]);

    if ((x[0].length() > 0) && !x[0].equals("*") && !root.getName().equals(x[0])) {
      root = null;
    }

    if (m_log.isDebugEnabled()) {
	if (root != null)
	    m_log.debug("Tracing through the document elements.");
	else
	    m_log.debug("Root element didn't match, returning null.");
    }
    
    String attrValue = null;
    Element parentElement = root;

    // Example: for "Alert.Source.host" with <Source host="h1"/> and no <host> child, root becomes
    // null at i=2, the last part, so "h1" is returned; if a middle part is missing, no attribute
    // is checked and the result is null.
    for(i = 1; (root != null) && i < x.length; i++) {
      parentElement = root;
      root = root.getChild(x[i]);

      if (root == null) {
        // the last path part may name an attribute instead of a child element
        if (i + 1 == x.length) {
          attrValue = parentElement.getAttributeValue(x[i]);
        }
      }
    }

    if (root != null) {
    	m_log.debug("Found a final element, returning:" + root.getText());
    	// getText gives only the element's own text, not that of its descendants.
    	value = root.getText();
    }
    else if (attrValue != null) {
    	m_log.debug("Found a final attribute, returning:" + attrValue);
      	value = attrValue;
    }

    return value;
  }  
  
  public void put(Object message, Object tag, Object value) {

    if (!(message instanceof Document)) {
      return;
    }

    if (!(tag instanceof String)) {
      return;
    }

    Document doc = (Document) message;
    String key = (String) tag;
    String x[] = key.split("\\.");

    Element root = doc.getRootElement();

    if ((x[0].length() > 0) && !x[0].equals("*") &&!root.getName().equals(x[0])) {
      root = null;
    }

    Element child = null;

    for(int i = 1; (root != null) && i < x.length; i++) {
      child = root.getChild(x[i]);

      // Missing elements are created, so the write goes through whenever the root matches;
      // attributes are never written.
      if (child == null) {
        child = new Element(x[i]);
        root.addContent(child);
      }

      root =  child;
    }

    if (root != null) {
      // addContent appends, so a second put to the same path concatenates text rather than
      // replacing it; value must be non-null.
      root.addContent(value.toString());
    }
  }

	public String getFirstMarker(MessageAdaptorInterface adaptor) {
		// The adaptor must already hold a Document, or this cast fails.
		String retval = ((Document)adaptor.getMessage()).getRootElement().getName();
    	m_log.debug("Found first XML marker: " + retval);
    	return retval;
	}
    
	public String getSecondMarker(MessageAdaptorInterface adaptor) {
	    m_log.debug("Locating possible second marker for XML events.");
	    // look for a "format" element or attribute anywhere below the root
	    String retval = (String) adaptor.getValue(FORMAT_TAG);
	          
	    m_log.debug("Found Second XML marker: " + retval);

		// A missing format becomes the empty string, so the alias lookup never receives null from
		// this fixture.
		return (retval != null) ? retval : "";
	}

	public String toString(Object message) {
	    java.io.ByteArrayOutputStream os = new java.io.ByteArrayOutputStream();
	    XMLOutputter outputter = new XMLOutputter();
	    // Text is trimmed and each element goes on its own line, indented by one space per level.
	    outputter.setTextTrim(true);
	    outputter.setIndent(" ");
	    outputter.setNewlines(true);
	    
	    try {
	    	outputter.output((Document) message, os);
	    } catch (java.io.IOException e) {
	    	// A byte-array stream does not fail on write, so this catch only satisfies the checked
	    	// IOException.
	    	m_log.debug("this errror should never be displayed...", e);
	    }
	    return os.toString();
	}
    public String getTestSection() {
        // The "*" root part lets this path resolve under any root element.
        return "*.TestResults";
    }

}
