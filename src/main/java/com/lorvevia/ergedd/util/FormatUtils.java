/*
 * String formatting and lenient parsing helpers: media durations as clock text, dates by pattern,
 * and a Chinese trial-viewing hint. Number parsing and string trimming fall back to 0 or an empty
 * string instead of throwing. getCurrentDate is the only method that calls another here,
 * delegating to formatDate.
 */
package com.lorvevia.ergedd.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

public abstract class FormatUtils {

    /**
     * 视频时间逻辑（2种格式）
     *
     * H:mm:ss
     *
     * mm:ss
     */
    public static String formatDuration(int milliseconds) {
        if (milliseconds <= 0)
            return "00:00";
        //计算时分秒
        long totalSeconds = milliseconds / 1000;
        // Integer division truncates. For example, 61999 ms is 61 s, giving 0 hours, 1 minute and
        // 1 second, printed "01:01". 3723000 ms gives "1:02:03", with the hour left unpadded.
        int seconds = (int) (totalSeconds % 60);
        int minutes = (int) ((totalSeconds / 60) % 60);
        int hours = (int) (totalSeconds / 3600);
        StringBuilder mFormatBuilder = new StringBuilder();
        Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() :
                mFormatter.format("%02d:%02d", minutes, seconds).toString();
    }


    /**
     * 根据指定格式格式化日期
     */
    public static String formatDate(Date date, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(date);
    }

    /**
     * 时长格式化
     */
    public static String formatWatchHint(int limit) {
        // Seconds under a minute, otherwise minutes and seconds. Example: 90 gives "试看01分30秒，".
        // Minutes do not wrap at 60, so 3660 gives "试看61分00秒，".
        if (limit < 60) {
            return String.format("试看%02d秒，", limit);
        } else {
            return String.format("试看%02d分%02d秒，", limit / 60, limit % 60);
        }
    }

    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    public static String getCurrentDate() {
        return formatDate(new Date(), "yyyy-MM-dd");
    }


    /**
     * Null, blank or non-numeric input all return 0, so a genuine zero and a bad value look the
     * same to the caller.
     */
    public static float parseFloatSafe(String str) {
        try {
            return Float.parseFloat(str);
        } catch (Exception ex) {
        }
        return 0;
    }

    public static int parseIntSafe(String str) {
        try {
            return Integer.parseInt(str);
        } catch (Exception ex) {
        }
        return 0;
    }

    public static String truncate(String str, int len) {
        try {
            if (TextUtils.isEmpty(str))
                return "";
            // A negative len keeps the whole string, and len 0 gives an empty string. For example,
            // truncate("abcdef", 3) gives "abc".
            if (len >= 0 && str.length() > len)
                return str.substring(0, len);
            return str;
        } catch (Exception e) {
        }
        return "";
    }

    public static String trimToEmpty(String param) {
        if (param == null)
            return "";
        return param.trim();
    }
}
