/*
 * Reads and writes values in an IniFile message by splitting a tag into a section name and a key.
 * get splits at the last backslash, or at the last dot when no backslash sits past the first
 * character; put splits only on backslashes, cutting at the first one. The two markers are the
 * software name and version read from fixed entries, and GenericMessageAdaptor uses them to choose
 * an alias table.
 */
package com.torvelia.Mead.RuleEngine.Messages;

import com.torvelia.Mead.RuleEngine.MessageAdaptorInterface;
import com.torvelia.Utility.ini.IniFile;

import org.apache.log4j.Logger;

public class IniFixture implements FixtureInterface {
	private static final Logger m_log = Logger.getLogger( IniFixture.class);
	private static final String SOFTWARE_NAME_TAG = "NAIStandardMIB\\SoftwareName";
	private static final String SOFTWARE_VER_TAG = "NAIStandardMIB\\SoftwareVersion";  

    public static final String TYPE_TAG  = "ini";

	public Object get(Object message,Object tag) {

		if (! (message instanceof IniFile)) return null;
		if (! (tag instanceof String)) return null;

		IniFile inifile = (IniFile) message;
		String key = (String) tag;
		String sectionName = null;
		Object value = null;


		int ndx = key.lastIndexOf('\\');
		// Example: "Sys.Name" has no backslash, so the dot at 3 gives section "Sys" and key
		// "Name"; "Name" alone gives section "" and key "Name".
		if (ndx < 1) ndx = key.lastIndexOf('.');

		// A separator at index 0 also counts as none, so "\Name" looks up key "\Name" in section
		// "".
		if ((ndx < 1) || (ndx > key.length()))  {
			sectionName="";
		}
		else {
			sectionName = key.substring(0, ndx);
			key = key.substring(ndx+1);
		}

		m_log.debug("Section = \"" + sectionName + "\", key = \"" + key + "\"" );

		value = inifile.getValue(sectionName,key);

		return value;
	}

    public void put(Object message, Object tag, Object value) {

    	if (! (message instanceof IniFile)) return;
    	if (! (tag instanceof String)) return;

    	IniFile inifile = (IniFile) message;
    	String key = (String) tag;
    	String sectionName = null;

    	int ndx = key.lastIndexOf('\\');

    	if ((ndx < 1) || (ndx > key.length()))  sectionName="";
    	else {
    		// Uses the first backslash, so "a\b\c" writes key "b\c" in section "a", whereas get
    		// reads it as key "c" in section "a\b".
    		sectionName = key.substring(0, key.indexOf("\\"));
    		key = key.substring(key.indexOf("\\")+1);
    	}

    	inifile.setValue(sectionName,key,value);
    }

    public String getFirstMarker(MessageAdaptorInterface adaptor) {
    	// Reads from the adaptor's current message; a non-IniFile message gives null.
    	String retval = (String) get (adaptor.getMessage(), SOFTWARE_NAME_TAG);
    	m_log.debug("Found first INI marker: " + retval);
    	return retval;
    }
    public String getSecondMarker(MessageAdaptorInterface adaptor) {
    	String retval = (String) get (adaptor.getMessage(), SOFTWARE_VER_TAG);
    	m_log.debug("Found second INI marker: " + retval);
    	return retval;
    }

	public String toString(Object message) {
		// The message must be an IniFile, or the cast throws ClassCastException.
		return ((IniFile) message).iniToString();
	}

    public String getTestSection() {
        return "TestResults";
    }
}
