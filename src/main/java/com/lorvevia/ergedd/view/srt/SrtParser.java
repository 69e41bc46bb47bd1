/*
 * Turns raw SRT subtitle text into a list of SrtRow objects sorted by cue index. parseRows fills
 * one SrtRow at a time from index, timing and text lines, and adds it to the result when a blank
 * line or the end of input closes it. parseTimestamp converts each timing into milliseconds. Null
 * or empty input, and any exception while parsing, give null instead of a list.
 */
package com.lorvevia.ergedd.view.srt;

import android.text.TextUtils;
import android.util.Log;

import com.lorvevia.ergedd.util.Utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SrtParser {

    /**
     * Rows with no primary or secondary text are dropped even if they carried an index or timing,
     * and rows without an index line keep index 0.
     */
    public List parseRows(String rawSrt) {
        Log.d("DefaultSrtBuilder", "getSrtRows by rawString");
        if (rawSrt == null || rawSrt.length() == 0) {
            Log.e("DefaultSrtBuilder", "getSrtRows rawSrt null or empty");
            return null;
        }

        StringReader reader = new StringReader(rawSrt);
        BufferedReader buffReader = new BufferedReader(reader);
        String line;
        SrtRow curSrtRow = new SrtRow();
        List srtRows = new ArrayList<SrtRow>();
        try {
            do {
                // At end of input readLine returns null, which TextUtils.isEmpty treats as empty,
                // so the last pass takes the closing branch and flushes the final row even without
                // a trailing blank line.
                line = buffReader.readLine();
                Log.d("DefaultSrtBuilder", "srt raw line:" + line);
                if (!TextUtils.isEmpty(line) && line.trim().length() > 0) {
                    line = line.trim();
                    // A text line made only of digits is read as the index, overwriting any
                    // earlier one, rather than kept as text.
                    if (line.matches("\\d+")) {
                        curSrtRow.setIndex(Integer.parseInt(line));
                        continue;
                    }
                    // The timing line must match exactly, with two-digit hours and one space on
                    // each side of the arrow; anything else falls through and is treated as text.
                    if (line.matches("\\d{2}:\\d{2}:\\d{2},\\d{3} --> \\d{2}:\\d{2}:\\d{2},\\d{3}")) {
                        String[] parts = line.split(" --> ");
                        curSrtRow.setStartTimeText(parts[0]);
                        curSrtRow.setStartTime(parseTimestamp(parts[0]));
                        curSrtRow.setEndTimeText(parts[1]);
                        curSrtRow.setEndTime(parseTimestamp(parts[1]));
                        continue;
                    }
                    // Lines for which Utility.containsChinese is true go to secondary text and all others to
                    // primary text; further lines of the same kind are joined with a space.
                    if (Utility.containsChinese(line)) {
                        String oldText = curSrtRow.getSecondaryText();
                        if (TextUtils.isEmpty(oldText)) {
                            curSrtRow.setSecondaryText(line);
                        } else {
                            curSrtRow.setSecondaryText(oldText + " " + line);
                        }
                    }else{
                        String oldText = curSrtRow.getPrimaryText();
                        if(TextUtils.isEmpty(oldText)) {
                            curSrtRow.setPrimaryText(line);
                        }else{
                            curSrtRow.setPrimaryText(oldText+" "+line);
                        }
                    }
                } else {
                    // A blank line (or end of input) closes the current row
                    if (!TextUtils.isEmpty(curSrtRow.getPrimaryText()) || !TextUtils.isEmpty(curSrtRow.getSecondaryText())) {
                        srtRows.add(curSrtRow);
                    }
                    curSrtRow = new SrtRow();
                }
            } while (line != null);
            if (srtRows.size() > 0) {
                // Sorting uses SrtRow.compareTo, so rows follow their numeric index, and since
                // Collections.sort is stable, rows with equal indexes keep file order.
                Collections.sort(srtRows);
            }
        } catch (Exception e) {
            Log.e("DefaultSrtBuilder", "parse exceptioned:" + e.getMessage());
            return null;
        } finally {
            try {
                buffReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            reader.close();
        }
        return srtRows;
    }

    /**
     * Method used to parse the timestamp string into milliseconds.
     */
    public static long parseTimestamp(String timeStr) {
        // Example: "00:01:02,500" gives 0 + 60000 + 2000 + 500 = 62500 ms.
        long hr = Integer.parseInt(timeStr.split(":")[0]) * 60 * 60 * 1000;
        long min = Integer.parseInt(timeStr.split(":")[1]) * 60 * 1000;
        long sec = Integer.parseInt(timeStr.split(":")[2].split(",")[0]) * 1000;
        long mil = Integer.parseInt(timeStr.split(":")[2].split(",")[1]);
        return hr + min + sec + mil;
    }

}
