/*
 * Holds one subtitle cue: its index, its start and end times both as milliseconds and as the
 * original text, and its primary and secondary lines, plus display flags (order, highlighted,
 * expanded, visible) that SrtParser never sets. Fields are public, so callers may read or write
 * them directly as well as through the accessors.
 */
package com.lorvevia.ergedd.view.srt;

public class SrtRow implements Comparable {

    public int      index;
    public long     startTime;
    public long     endTime;
    public int      order;
    public boolean  highlighted;
    public boolean  expanded;
    public boolean  visible;
    public String   primaryText;
    public String   secondaryText;
    public String   startTimeText;
    public String   endTimeText;

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getPrimaryText() {
        return primaryText;
    }

    public String getSecondaryText() {
        return secondaryText;
    }

    public int compareIndex(SrtRow another) {
        // Orders rows by ascending index by subtraction; equal indexes return 0, as with rows that
        // had no index line and kept 0.
        return this.index - another.index;
    }

    @Override
    public int compareTo(Object o) {
        // Casts the argument, so comparing with anything other than an SrtRow throws
        // ClassCastException.
        return compareIndex((SrtRow) o);
    }

    public int getOrder() {
        return order;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setVisible(boolean value) {
        visible = value;
    }

    public void setOrder(int value) {
        order =  value;
    }

    public void setHighlighted(boolean value) {
        highlighted = value;
    }

    public void setExpanded(boolean value) {
        expanded = value;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setStartTimeText(String startTimeText) {
        this.startTimeText = startTimeText;
    }

    public void setEndTimeText(String endTimeText) {
        this.endTimeText = endTimeText;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setPrimaryText(String primaryText) {
        this.primaryText = primaryText;
    }

    public void setSecondaryText(String secondaryText) {
        this.secondaryText = secondaryText;
    }
}
