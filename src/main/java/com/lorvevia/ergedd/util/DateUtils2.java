package com.lorvevia.ergedd.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 工具类
 */
public abstract class DateUtils2 {

    /**
     * Returns 0 on parse failure, which cannot be told apart from the epoch.
     */
    public static long parseDate(String dateStr, String pattern) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            return format.parse(dateStr).getTime();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    public static String formatTimestamp(long timestamp, String pattern) {
        // A new formatter is made per call, so concurrent callers share no state.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(new Date(timestamp));
    }
}
