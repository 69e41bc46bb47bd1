/*
 * Converts between date strings, epoch milliseconds and Date objects, and shifts or aligns dates
 * with Calendar. Parsing goes through parseDate and formatting through formatTimestamp, and each
 * call builds a new SimpleDateFormat in the default locale and time zone. The shifting helpers
 * parse a yyyy-MM-dd string, move it with Calendar.add, then format the result with the caller's
 * pattern.
 */
package com.lorvevia.ergedd.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 工具类
 */
public abstract class DateUtils2 {

    /**
     * Any failure is caught and yields 0, so stringToDate and addToDate silently work from the
     * epoch instant rather than reporting an error. Failures include a null or malformed string
     * and an invalid pattern.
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
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(new Date(timestamp));
    }

    public static String parseDateToStr(Date date, String pattern) {
        return formatTimestamp(date.getTime(), pattern);
    }

    public static String formatDateText(Date date, String pattern) {
        return parseDateToStr(date, pattern);
    }

    public static Date stringToDate(String dateStr, String pattern) {
        return new Date(parseDate(dateStr, pattern));
    }

    /**
     * Moves a "yyyy-MM-dd" date by amount of the Calendar field and formats it with pattern.
     */
    public static String addToDate(String dateStr, int field, int amount, String pattern) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(parseDate(dateStr, "yyyy-MM-dd"));
        // Calendar.add clamps a month-end day that the target month lacks, so the 31st plus one
        // month in a 30-day month gives the 30th.
        calendar.add(field, amount);
        return formatTimestamp(calendar.getTimeInMillis(), pattern);
    }

    public static String addYears(String dateStr, int amount, String pattern) {
        return addToDate(dateStr, Calendar.YEAR, amount, pattern);
    }

    public static String addMonths(String dateStr, int amount, String pattern) {
        return addToDate(dateStr, Calendar.MONTH, amount, pattern);
    }

    public static String addWeeks(String dateStr, int amount, String pattern) {
        return addToDate(dateStr, Calendar.WEEK_OF_YEAR, amount, pattern);
    }

    /**
     * The Monday of the date's week.
     */
    public static Date getFirstDayOfWeek(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.setTime(date);
        // Because the week starts on Monday, a Sunday input moves back six days to its Monday
        // rather than forward one. Only DAY_OF_WEEK changes, so the time of day is kept.
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        return calendar.getTime();
    }

    /**
     * The Sunday that ends the date's week.
     */
    public static Date getLastDayOfWeek(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getFirstDayOfWeek(date));
        // Built on getFirstDayOfWeek, so the result is that Monday plus six days, with the same
        // time of day.
        calendar.add(Calendar.DAY_OF_MONTH, 6);
        return calendar.getTime();
    }

    public static int getYear(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.YEAR);
    }
}
