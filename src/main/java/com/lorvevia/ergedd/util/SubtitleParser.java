package com.lorvevia.ergedd.util;

import android.text.TextUtils;

import com.lorvevia.ergedd.view.srt.SrtParser;
import com.lorvevia.ergedd.view.srt.SrtRow;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a local SRT file into subtitle lines, with SrtParser doing the parsing.
 */
public abstract class SubtitleParser {

    /**
     * The line a position falls in. When no line contains it, matched is false and index is the
     * last line starting before the position (0 when none does).
     */
    public static class Match {
        public int index;
        public boolean matched;

        public Match(int index, boolean matched) {
            this.index = index;
            this.matched = matched;
        }
    }

    /**
     * The lines of the file in order; the English and Chinese texts of a cue are joined by a line
     * break. An unreadable file gives an empty list.
     */
    public static List<SubtitleLine> parse(String path) {
        List<SubtitleLine> lines = new ArrayList<>();
        try {
            String text = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
            List rows = new SrtParser().parseRows(text);
            if (rows == null) {
                return lines;
            }
            for (Object item : rows) {
                SrtRow row = (SrtRow) item;
                String content = row.getPrimaryText();
                if (TextUtils.isEmpty(content)) {
                    content = row.getSecondaryText();
                } else if (!TextUtils.isEmpty(row.getSecondaryText())) {
                    content = content + "\n" + row.getSecondaryText();
                }
                lines.add(new SubtitleLine(row.getStartTime(), row.getEndTime(), content));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lines;
    }

    public static Match findLineAt(List<SubtitleLine> lines, int position) {
        int before = 0;
        for (int i = 0; i < lines.size(); i++) {
            SubtitleLine line = lines.get(i);
            if (position >= line.startTime && position <= line.endTime) {
                return new Match(i, true);
            }
            if (line.startTime <= position) {
                before = i;
            }
        }
        return new Match(before, false);
    }
}
