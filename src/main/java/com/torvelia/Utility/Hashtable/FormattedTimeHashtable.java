/*
 * Behaves like FormattedHashtable, but its numeric keys are turned into Timestamps before
 * formatting.
 */
package com.torvelia.Utility.Hashtable;

public class FormattedTimeHashtable extends FormattedHashtable {

    public FormattedTimeHashtable() {
        setElementFormatter(new TimeElementFormatter());
    }
}
