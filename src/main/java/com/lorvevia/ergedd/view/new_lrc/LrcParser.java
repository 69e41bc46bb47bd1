package com.lorvevia.ergedd.view.new_lrc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads LRC text: each "[mm:ss.xx]text" line gives one LrcLine per time stamp it carries, and the
 * result is sorted by time. Lines without a time stamp (tags, plain text) are skipped, so plain
 * text gives an empty list.
 */
public class LrcParser {

    public static final Pattern TIME_PATTERN = Pattern.compile("\\[(\\d{1,2}):(\\d{1,2})(?:[.:](\\d{1,3}))?]");

    public List<LrcLine> parse(String lrc) {
        List<LrcLine> lines = new ArrayList<>();
        if (lrc == null) {
            return lines;
        }
        for (String row : lrc.split("\\r?\\n")) {
            Matcher matcher = TIME_PATTERN.matcher(row);
            List<String> stamps = new ArrayList<>();
            List<Integer> times = new ArrayList<>();
            int textStart = 0;
            while (matcher.find() && matcher.start() == textStart) {
                stamps.add(row.substring(matcher.start() + 1, matcher.end() - 1));
                times.add(Integer.parseInt(matcher.group(1)) * 60 + Integer.parseInt(matcher.group(2)));
                textStart = matcher.end();
            }
            String text = row.substring(textStart).trim();
            for (int i = 0; i < stamps.size(); i++) {
                lines.add(new LrcLine(stamps.get(i), times.get(i), text));
            }
        }
        Collections.sort(lines, new Comparator<LrcLine>() {
            @Override
            public int compare(LrcLine a, LrcLine b) {
                return Integer.compare(a.time, b.time);
            }
        });
        return lines;
    }
}
