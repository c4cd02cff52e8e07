package com.torvelia.Mead.ui.util;

/**
 * Enumerates the behavior of data table rows.
 */
public class RowStyle {
    /**
     * Codes start at 1, so 0 matches no style.
     */
    public static final int STYLE_GOOD = 1;
    public static final int STYLE_BAD = 2;
    public static final int STYLE_DEAD = 3;
    public static final int STYLE_EXCEPTION = 4;
}
