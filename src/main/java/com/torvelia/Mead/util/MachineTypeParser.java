package com.torvelia.Mead.util;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses the XML file defining host classification and provides methods to
 * classify various objects based on the interface definition of the object.
 */
public class MachineTypeParser extends DefaultHandler {
	
	private static final Logger m_log = Logger.getLogger(MachineTypeParser.class);
	
	/**
	 * Flow control parameter for the Xml element "ServerTypePattern".
	 */
	private static final String SERVER_KEY = "ServerTypePattern";

	/**
	 * Flow control parameter for the Xml element "WorkstationTypePattern".
	 */
	private static final String WKSTA_KEY = "WorkstationTypePattern";
	
	/**
	 * Flow control parameter for the Xml element "property".
	 */
	private static final String PROPERTY_KEY = "property";

	/**
	 * Flow control parameter for the Xml element "value".
	 */
	private static final String VALUE_KEY = "value";
	
	/**
	 * HashMap that holds eqivalence definition for the <tt>Servers</tt>.
	 * The HashMap is formated as {key: <property>, value: LinkedList{<values>}}.
	 */
	private HashMap m_serverMap;
	
	
	/**
	 * HashMap that holds eqivalence definition for the <tt>Workstations</tt>.
	 * The HashMap is formated as {key: <property>, value: LinkedList{<values>}}.
	 */
	private HashMap m_wkstaMap;
	
	/**
	 * Stores the name of the property we are checking in the following value.
	 */
	private String m_curProp;
	
	/**
	 * Internal flow parameter indicating the state of parser.
	 */
	private boolean m_inServer;

	/**
	 * Internal flow parameter indicating the state of parser.
	 */
	private boolean m_inWksta;

	/**
	 * Internal flow parameter indicating the state of parser.
	 */
	private boolean m_inprop;

	/**
	 * Internal flow parameter indicating the state of parser.
	 */
	private boolean m_inval;

	/**
	 * Private, so instances come only from MachineTypeParserFactory and the maps are filled by
	 * parsing before classifyObject runs.
	 */
	private MachineTypeParser() {
		m_serverMap = new HashMap();		
		m_wkstaMap = new HashMap();
		m_inServer = false;
		m_inWksta = false;
		m_inprop = false;
		m_inval = false;
	}
	
	/**
	 * 
	 * @param obj Object on which the property-value will be invoked.
	 * @param propName Name of the property for exampe "Name" would get the "getName" method.
	 * @return String representation of the return value or null if no string could be returned.
	 */
	private String getObjectValue(Object obj, String propName) 
		throws IllegalAccessException, InvocationTargetException {
		// Stays null when obj is null, when no getter matches, or when the matched getter does not
		// return String.
		String propValue = null;
		if (obj != null){
			m_log.debug("Looking for method get" + propName + " in object " + obj);
			Method[] objectsMethods = obj.getClass().getMethods();
			Method methodToInvoke = null;
			for (int i =0; i< objectsMethods.length; i++){
				// The name is matched case-insensitively and the first match in getMethods order
				// wins. If that method does not return String, no other overload is tried.
				if (objectsMethods[i].getName().equalsIgnoreCase("get" + propName)) {
					methodToInvoke = objectsMethods[i];
					break;
				}
			}
			
			if (methodToInvoke != null && methodToInvoke.getReturnType() == String.class) {
				m_log.debug("Found method " + methodToInvoke.getName() + " with return type: " + methodToInvoke.getReturnType());
				// Invoked with no arguments. A getter that needs parameters throws here, and
				// classifyObject catches that and skips the property.
				propValue = (String)methodToInvoke.invoke(obj, null);
			} else {
				m_log.debug("Not found.");
			}
		}
		return propValue;
	}
	
	/**
	 * Checks whether the interface of a specific object is equivalent to a machine type 
	 * defined in the XML definition file from which this object has been instantiated.
	 * @param obj the object for which the interface needs to be verified.
	 * @return integer value representing the type of a <tt>Machine</tt>, possible
	 * values MachineTypes.MACHINE_TYPE_UNKNOWN, MachineTypes.MACHINE_TYPE_SERVER
	 * and MachineTypes.MACHINE_TYPE_WORKSTATION.
	 */
	public int classifyObject(Object obj){
		int matchedType = MachineTypes.MACHINE_TYPE_UNKNOWN;
		m_log.debug("Attempting to classify object: " + obj);
		// iterate through the list of lists
		HashMap[] classesToChk = {m_wkstaMap, m_serverMap};
		Iterator itClasses;
		// Stops after the first map that produced a match, so an object matching both maps is
		// classified as a workstation.
		for (int i =0; i < classesToChk.length && matchedType == MachineTypes.MACHINE_TYPE_UNKNOWN; i++){
			itClasses = classesToChk[i].entrySet().iterator();
			while(itClasses.hasNext()){
				Map.Entry cur = (Map.Entry)itClasses.next();
				LinkedList values;
				String curObjProp = (String)cur.getKey();
				values = (LinkedList)cur.getValue();
				try {
					m_log.debug("Getting property: " + curObjProp);
					String propValue = getObjectValue(obj, curObjProp);
					if (propValue != null) {
						Iterator itVal = values.iterator();
						String curval;
						while(itVal.hasNext()){
							curval = (String)itVal.next();
							m_log.debug("Checking for " + curval + " in the string " + propValue);
							// This is a substring test, case-sensitive. The value "Srv" matches a
							// property "WinSrv2003".
							if (propValue.indexOf(curval) != -1) {
								// we found the string matched the property. 
								matchedType = i;
								// Leaves only the value loop. The remaining properties of the same
								// map are still checked, but any further match sets the same
								// index.
								break;
							}
						}
					}
				} catch (Exception ex) {
					// Reflection or invocation failures count as "no match" for this property
					// only.
					m_log.debug("Unable to test property: " + curObjProp, ex);
					// skip it
				}
			}
		}
		return matchedType;
	}
	
	public static final MachineTypeParser MachineTypeParserFactory(String fileName) 
		throws SAXException, ParserConfigurationException, IOException {
		MachineTypeParser handler = new MachineTypeParser();

		// The name is resolved against the classpath root through the class loader. A missing
		// resource yields a null stream, which parse rejects.
		InputStream inFile = MachineTypeParser.class.getClassLoader().getResourceAsStream(fileName);
        SAXParserFactory factory = SAXParserFactory.newInstance();
		// external entities are not resolved
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		SAXParser saxParser = factory.newSAXParser();
		
		try {
			saxParser.parse(inFile, handler);
		} finally {
			if (inFile != null) inFile.close();
		}
		
		return handler;		
		
	}
	
	// *******************************************************************
	// Implementation of the interface methods of the DefaultHandler class
	// *******************************************************************
	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		
		m_log.debug("Starting to parse element: " + qName);
		
		// property and value elements are recognized only inside a server or workstation section.
		// Outside one, only the two section elements change state.
		if (m_inServer || m_inWksta){
			// we are already inside a tag
			if (qName.equals(PROPERTY_KEY)) {
				m_inprop = true;
			} else if (qName.equals(VALUE_KEY)) {
				m_inval = true;
			}
		} else {
			// we are not in any tag so it should be a server or workstation tag.
			if (qName.equals(SERVER_KEY)){
				m_inServer = true;
			} else if (qName.equals(WKSTA_KEY)) {
				m_inWksta = true;
			}
		}
		if (m_log.isDebugEnabled()){
			StringBuffer buff = new StringBuffer(50);
			buff.append("InServer: ").append(m_inServer);
			buff.append(" InWkSta: ").append(m_inWksta);
			buff.append(" InProp: ").append(m_inprop);
			buff.append(" InVal: ").append(m_inval);
			m_log.debug(buff.toString());
		}
	}
	
	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	public void endElement(String uri, String localName, String qName) {
		m_log.debug("Ending element: " + qName);
		// the innermost elements are checked first
		
		if (qName.equals(PROPERTY_KEY)) {
			m_inprop = false;
		} else if (qName.equals(VALUE_KEY)){
			m_inval = false;
		} else if (qName.equals(SERVER_KEY)) {
			m_inServer = false;
		} else if (qName.equals(WKSTA_KEY)) {
			m_inWksta = false;
		}
	}
	
	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
	 */
	public void characters(char[] ch, int start, int length) {
		
		// Whitespace between elements is ignored because both flags are false there. SAX may split
		// one text node into several calls: a property name keeps only the last chunk, and each
		// value chunk becomes a separate entry.
		if (m_inprop) {
			m_curProp = new String(ch, start, length);
			m_log.debug("Found property: " + m_curProp);
		} else if (m_inval){
			String curVal = new String(ch, start, length);
			HashMap whereToSave = null;
			
			if (m_inServer) {
				whereToSave = m_serverMap;
			} else if (m_inWksta) {
				whereToSave = m_wkstaMap;
			}
			
			// Text of a value outside any section is dropped. m_curProp is not reset, so a value
			// without its own property uses the last property read.
			if (whereToSave != null){
				m_log.debug("Creating association: " + m_curProp + "=" + curVal);
				LinkedList curValues = (LinkedList)whereToSave.get(m_curProp);
				if (curValues == null) {
					curValues = new LinkedList();
				}
				// add new value:
				curValues.add(curVal);
				// Needed for a newly created list. Duplicate values are kept.
				whereToSave.put(m_curProp, curValues);
			}
		}
	}
}
