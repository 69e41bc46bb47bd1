/*
 * Holds two ready-formatted text values for total and today's study hours. No numeric hours are
 * kept, so callers receive display text, not numbers to compute with.
 */
package com.lorvevia.ergedd.data;

public class PlayReportBean {

    private String study_hours_text;
    private String today_study_hours_text;

    public String getStudy_hours_text() {
        return study_hours_text;
    }

    public String getToday_study_hours_text() {
        return today_study_hours_text;
    }

    public void setStudy_hours_text(String study_hours_text) {
        this.study_hours_text = study_hours_text;
    }

    public void setToday_study_hours_text(String today_study_hours_text) {
        this.today_study_hours_text = today_study_hours_text;
    }
}
