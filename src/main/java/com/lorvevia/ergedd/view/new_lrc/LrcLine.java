package com.lorvevia.ergedd.view.new_lrc;

/**
 * One lyric line: its time stamp as written ("mm:ss.xx"), that time in seconds, and the text.
 */
public class LrcLine {

    public String timeText;
    public int time;
    public String text;

    public LrcLine(String timeText, int time, String text) {
        this.timeText = timeText;
        this.time = time;
        this.text = text;
    }
}
