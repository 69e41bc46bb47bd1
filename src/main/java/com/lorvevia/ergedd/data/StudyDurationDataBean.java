package com.lorvevia.ergedd.data;

/**
 * Study seconds of one day from v1/study_stat.
 */
public class StudyDurationDataBean {

    private long value;
    private boolean is_today;

    public long getValue() {
        return value;
    }

    public boolean isIs_today() {
        return is_today;
    }
}
