/*
 * Maps event-id strings to tables of attribute names and values, filled either from text lines of
 * the form "id :: attribute :: value" or from event categories read over a database connection.
 * Every path fills the tables through setProperty, which creates an id's table on first use.
 * Lookups of an id with no table get one shared fallback table. main reads connection settings
 * from a properties file, builds the mapping from the database and prints it to standard output as
 * bean XML.
 */
package com.torvelia.Utility;

import com.torvelia.Mead.db.EventCategory;
import com.torvelia.mcafee.common.db.Database;
import com.torvelia.mcafee.common.db.DatabaseUtil;
import com.torvelia.mcafee.common.db.Queries;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Logger;

public class EventIdDatabase implements Serializable {

    private static final Logger m_log = Logger.getLogger(EventIdDatabase.class);

    final String EVENTID_UNKNOWN = "UNKNOWN EVENT ID";

    /**
     * Keys are event ids, values are Hashtables of attribute to value; Hashtable rejects null keys
     * and values with a NullPointerException.
     */
    Hashtable eventIds = new Hashtable();

    /**
     * One instance serves every unknown id, so a caller that changes it changes what all later
     * unknown lookups on this object return.
     */
    Hashtable unknownEventId = new Hashtable();

    public EventIdDatabase() {
        unknownEventId.put(EVENTID_UNKNOWN, EVENTID_UNKNOWN);
    }

    public Hashtable getEventIds() {
        return eventIds;
    }

    public void setEventIds(Hashtable eventIds) {
        this.eventIds = eventIds;
    }

    /**
     * Returns the stored table itself, so changes to it change this database. A null eventIds map
     * counts as empty.
     */
    public Hashtable getProperties(String eventId) {
        Hashtable properties = null;
        if (eventIds != null) {
            properties = (Hashtable) eventIds.get(eventId);
        }
        if (properties != null) {
            return properties;
        }
        return unknownEventId;
    }

    public void setProperties(String eventId, Hashtable properties) {
        eventIds.put(eventId, properties);
    }

    /**
     * A repeated attribute for the same id replaces the earlier value.
     */
    public void setProperty(String eventId, String attribute, String value) {
        Hashtable properties = (Hashtable) eventIds.get(eventId);

        if (properties == null) {
            properties = new Hashtable();
            eventIds.put(eventId, properties);
        }

        properties.put(attribute, value);
    }

    public static EventIdDatabase load(Reader in) {

        BufferedReader buffReader = new BufferedReader(in);
        EventIdDatabase db = new EventIdDatabase();
        String line = null;
        // in is never null by this point, since wrapping a null reader already fails, so the loop
        // ends only through a break.
        while (in != null) {
            try {
                if ((line = buffReader.readLine()) == null) {
                    break;
                } else {
                    // Spaces or tabs around "::" are dropped: "4001 :: Severity :: High" gives id
                    // "4001", attribute "Severity", value "High". Whitespace at the very start or
                    // end of the line is kept.
                    String splitLine[] = line.split("[ \t]*::[ \t]*");
                    // A line with too few or too many parts, such as "a::b" or "a::b::c::d", is
                    // skipped and only logged at debug level.
                    if (splitLine.length != 3) {
                        m_log.debug("Can't handle: " + line);
                        continue;
                    }
                    db.setProperty(splitLine[0], splitLine[1], splitLine[2]);
                }
            } catch (IOException e) {
                // A read error ends loading and the lines read so far are returned, not an
                // exception.
                m_log.error("", e);
                break;
            }
        }

        return db;
    }

    public static EventIdDatabase load(String fileName) throws FileNotFoundException, IOException {
        // The file is decoded in the platform default charset.
        Reader reader = new InputStreamReader(new FileInputStream(fileName));
        try {
            return load(reader);
        } finally {
            reader.close();
        }
    }

    public static EventIdDatabase load(Connection connection) throws SQLException {
        EventIdDatabase db = new EventIdDatabase();

        Vector eventCategories = EventCategory.getAllEventIdsWithCategory(connection);
        for (Iterator iterator = eventCategories.iterator(); iterator.hasNext();) {
            EventCategory eventCategory = (EventCategory) iterator.next();
            // Each category becomes an attribute named after it, with the placeholder value "<not
            // set>", under its numeric id as a string; an id shared by several categories collects
            // several attributes.
            db.setProperty(eventCategory.getId() + "", eventCategory.getName(), "<not set>");
        }
        return db;
    }

    public static void main(String args[]) {

        Connection connection = null;
        System.out.println("Starting...");
        try {
            Properties properties = new Properties();
            // The file name is resolved against the working directory.
            InputStream inputStream = new BufferedInputStream(new FileInputStream("Alerting.properties"));
            properties.load(inputStream);
            inputStream.close();
            System.out.println(properties.toString());

            connection = Database.createFromPropertiesFile(properties, "alerting", Queries.VALIDATE_SALT_DB)
                    .getConnection();
            EventIdDatabase dbase = EventIdDatabase.load(connection);
            BeanUtil.writeObject(System.out, dbase);

        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseUtil.close(connection);
        }
        System.out.println("Done");
    }

}
