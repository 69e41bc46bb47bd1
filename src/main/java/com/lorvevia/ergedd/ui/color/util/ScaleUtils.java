/*
 * Turns a percent string into a view scale factor.
 */
package com.lorvevia.ergedd.ui.color.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public abstract class ScaleUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * For example, "20" becomes 20/100f, is formatted as "0.20", parsed back to 0.2, and 1.2 is
     * returned, while "-50" gives 0.5. Empty or non-integer input returns 0.
     */
    public static float parseScale(String scale) {
        if (isEmpty(scale)) {
            return 0;
        }
        try {
            int percent = Integer.valueOf(scale);
            // Locale.US symbols keep the decimal point a dot, so Float.valueOf can parse the
            // formatted text.
            DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
            return 1 + Float.valueOf(df.format(percent / 100f));
        } catch (Exception e) {
        }
        return 0;
    }
}
