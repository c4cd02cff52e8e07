/*
 * Holds one message with its timestamp and a table of locally set values, and answers key lookups
 * from that table first. If the table has no value, it maps the key through an alias table and
 * asks the attached fixture to read it from the message. setFixture installs the fixture and, when
 * an alias cache was handed to a constructor, swaps in the aliases the cache returns for the
 * fixture class name and the fixture's two markers. Those markers are read from the stored
 * message, so setMessage should run before setFixture. The cache is static, so once any instance
 * sets it, every instance uses it.
 */
package com.torvelia.Mead.RuleEngine.Messages;

import com.torvelia.Mead.RuleEngine.MessageAdaptorInterface;
import com.torvelia.Utility.Cache.AlertAliasMappingCache;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;

public class GenericMessageAdaptor implements MessageAdaptorInterface {

  private static final Logger m_log = Logger.getLogger(GenericMessageAdaptor.class);
  /**
   * Static: assigned only by the cache-taking constructor, yet read by setFixture in every
   * instance, including those built with the other constructors.
   */
  private static AlertAliasMappingCache m_aliasCache;
  
  Properties    aliases    = new Properties();
  /**
   * Local values plus the message and timestamp under the reserved keys below; as a Hashtable it
   * throws NullPointerException on a null key or value, so setValue(key, null) fails.
   */
  Hashtable     lookup    = null;
  FixtureInterface fixture  = null;
  boolean useResourceAsStream = true;
  Vector ancestorList = new Vector();

  /**
   * Reserved keys share the lookup table, so setValue with either exact string overwrites the
   * stored message or timestamp.
   */
  final String MESSAGE_ID = "GenericMessageAdaptor:MESSAGE";
  final String MESSAGE_TIMESTAMP = "GenericMessageAdaptor:MESSAGE TIMESTAMP";

  public GenericMessageAdaptor() { lookup   = new Hashtable(); }

  public GenericMessageAdaptor(AlertAliasMappingCache aliasCache) { 
  	m_aliasCache = aliasCache;
    lookup   = new Hashtable(); 
  }

  /**
   * A null table here makes getValue skip de-aliasing until setFixture replaces it.
   */
  public GenericMessageAdaptor(Properties aliases) {
    this.aliases = aliases;
    lookup   = new Hashtable();
  }

  /**
   *  This gets the internal message associated with this alert
   *
   */
  public Object getMessage() {
    return lookup.get(MESSAGE_ID);
  }
   
  public double getTimeStamp() {
    // Needs setMessage to have run; otherwise the lookup yields null and unboxing it throws
    // NullPointerException.
    return ((Double) lookup.get(MESSAGE_TIMESTAMP)).doubleValue();
  }

  public Object getValue(String key) {
      
    Object value = null;

    m_log.debug("Getting value for: " + key);

      //--- Test the key first to see if they want the raw message back out
    if (key.equals("MESSAGE")) {
      m_log.debug("Getting the Message from the map.");
      value = lookup.get(MESSAGE_ID);
    }
    else {
      String cannonicalKey = key; 
      
        //--- Search the local table for the value using the key as given ...
      value = lookup.get(cannonicalKey);
      
      // Local values win: after setValue("a.b", "x"), getValue("a.b") returns "x" without touching
      // aliases or the fixture.
      if (value == null) {
        //--- ... otherwise de-alias the key and ask the fixture
        if (aliases != null) {
          m_log.debug("Looking up the true tag from aliases...");
          // With the key as its own default, an unmapped key reaches the fixture unchanged; if
          // "Name" maps to "root.name", the fixture is asked for "root.name", while "other" is
          // passed as "other".
          String newkey = aliases.getProperty(key, key);

          if (newkey != null) {
            cannonicalKey = newkey;
            m_log.debug("De-aliased tag: " + cannonicalKey);
          } else { 
            m_log.debug("Alias was not found... using original tag.");
          }
        }

        if (fixture != null) {
          value = fixture.get (this.getMessage(),cannonicalKey);
        } else {
          value = null;
        }
      }
    }
    return value;
  }
  
  /**
   * 
   *  This will set the message associated with this object.   The message is
   *  used to return unmapped keys to establish a relation.
   *  
   *  @param message - final representation of this message.
   *  It can be of any object type, no assumptions should be made.
   */
  public void setMessage(Object message, double timestamp) {
    // A null message leaves any earlier message in place, because Hashtable rejects null values,
    // but the timestamp is replaced on every call.
    if (message != null) {
      lookup.put(MESSAGE_ID, message);
    } 
    lookup.put(MESSAGE_TIMESTAMP, new Double(timestamp));
  }

  public void setValue(String key, Object value) {
    lookup.put(key,value);
  }

  public void setValues(Hashtable values) {
    if (values != null) {     
      String key;
      Enumeration keys = values.keys();
      while(keys.hasMoreElements()) {
        // Keys must be Strings or this cast throws ClassCastException; equal keys overwrite
        // existing local values.
        key = (String) keys.nextElement();
        lookup.put(key, values.get(key));
      }
    }
  }

  public void setFixture(FixtureInterface fixture) {
    // The fixture must be non-null; it is dereferenced here before being stored.
    m_log.debug("Setting fixture to type: " + fixture.getClass().getName() );

    this.fixture = fixture;
    if (m_aliasCache != null) {
    	// The cache result replaces any aliases passed to a constructor, and the markers depend on
    	// the message already stored.
    	this.aliases = m_aliasCache.getAliasFile(this.fixture.getClass().getName(),
                                               this.fixture.getFirstMarker(this),
                                               this.fixture.getSecondMarker(this));
    }
    // Ensures the alias table is never null after this call, which getKeys and toString rely on.
    if (aliases == null) {
    	m_log.debug("Aliases file was null, creating an empty aliases file.");
			aliases = new Properties();
    } else {
    	m_log.debug("Aliases file set to: " + aliases);
    }
  }

  public FixtureInterface getFixture() {
    return fixture;
  }

  /**
   * Keeps, in input order, each key for which getValue finds a non-null value locally or through
   * the fixture; every element must be a String.
   */
  public List intersect(Vector keys) {
    Vector returnVector = new Vector();

    String key;
    Iterator iter = keys.iterator();
    while(iter.hasNext()) {
      key = (String) iter.next();

      if (this.getValue(key) != null) {
       returnVector.add(key);
      }
    }
    return returnVector;
  }
  
  /**
   * Returns the alias keys, not the keys of the local table.
   */
  public Set getKeys() {
		if (aliases != null)
			return aliases.keySet();
		return null;
	}

  public boolean isUseResourceAsStream() {
    return useResourceAsStream;
  }
  public void setUseResourceAsStream(boolean useResourceAsStream) {
    this.useResourceAsStream = useResourceAsStream;
  }
  
  public Collection getAncestorList() {
    return ancestorList;
  }
  
  public void setAncestorList(Collection ancestorList) {
    // Strings are parsed to Long, so a non-numeric String throws NumberFormatException; entries of
    // any other type are dropped, e.g. ["12", 7L, 3.0] becomes [12, 7].
    this.ancestorList = new Vector();
    
    Iterator iter = ancestorList.iterator();
    while (iter.hasNext()) {
      Object tmp = iter.next();
      if (tmp instanceof String) {
        String longValue = tmp.toString();
        this.ancestorList.add(new Long(longValue));
      } else if (tmp instanceof Long) {
        this.ancestorList.add(tmp);
      }
    }
  }
  
  public String toString() {
    StringBuffer result = new StringBuffer();
    
    result.append("Local symbols: " + lookup.toString() + "\n" +
                  "Aliases      : " + aliases.toString() + "\n");
    result.append(   "Ancestors    : " + ancestorList + "\n");
    result.append(   "Fixture      : " + ( (fixture !=null) ?
                                            (fixture.toString()) : ("<null>"))+"\n"+
                     "Event text   : " + ( (fixture !=null) ?
                                            (fixture.toString(this.getMessage())) : ("<null>"))+"\n");
                     
    
    return result.toString();                                        
  }
  
  public String getTestSection() {
    // Delegates to the fixture, so setFixture must already have been called.
    return fixture.getTestSection();
  }
}
