/*
 * Defines the three priority levels 0 to 2, their matching key strings, and builds per-user
 * display names from the common_priority_0 to common_priority_2 resource keys.
 */
package com.torvelia.Mead.db;

import com.torvelia.Mead.util.Resource;

public class PriorityValues {

    // --------------------------------------------------------------
    // Priority
    // --------------------------------------------------------------
    public static final int PRIORITY_INVALID = -1;
    public static final int PRIORITY_LOW = 0;
    public static final int PRIORITY_MED = 1;
    public static final int PRIORITY_HIGH = 2;
    public static final String[] DISPLAY_NAMES = new String[]{};
    /**
     * Each entry is the decimal string of the priority at that index, for example KEY_NAMES[2] is
     * "2" for PRIORITY_HIGH.
     */
    public static final String[] KEY_NAMES = new String[]{"0", "1", "2"};

    public static final String[] getDisplayNames(String epoUser) {
        // Builds a new array on each call, with index i holding the display name for priority i.
        return new String[]{
                Resource.getString("common_priority_0", epoUser),
                Resource.getString("common_priority_1", epoUser),
                Resource.getString("common_priority_2", epoUser)
        };
    }
}
