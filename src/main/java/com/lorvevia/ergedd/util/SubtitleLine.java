package com.lorvevia.ergedd.util;

/**
 * One cue of a subtitle file: its time span in milliseconds and its text.
 */
public class SubtitleLine {
    public long startTime;
    public long endTime;
    public String content;

    public SubtitleLine(long startTime, long endTime, String content) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.content = content;
    }
}
