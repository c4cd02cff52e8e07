/*
 * Replaces the key set with a Vector holding one Timestamp per Number key, with each key read as
 * milliseconds since the epoch.
 */
package com.torvelia.Utility.Hashtable;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class TimeElementFormatter extends ElementFormatter{

    public Collection convert(Hashtable keys) {
        Enumeration keyEnum = keys.keys();
        Vector collection = new Vector();
        while (keyEnum.hasMoreElements()) {

            Object object = keyEnum.nextElement();
            // Non-numeric keys are dropped, so a table with only String keys yields an empty
            // Vector.
            if (object instanceof Number ){
                Number number = (Number)object;
                // longValue truncates fractions, so a Double key of 1500.9 gives the instant 1500
                // ms after the epoch.
                collection.add(new Timestamp(number.longValue()));
            }

        }
        return collection;
     }
}
