/*
 * Draws marks as dots on top of the seek bar's normal drawing. onDraw maps each mark from progress
 * units to an x on the track between the paddings, at the bar's vertical middle. The marks list
 * and the visibility flag are the shared state. Each method that changes them, except setmMarks,
 * calls invalidate so the bar redraws.
 */
package com.lorvevia.ergedd.view.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Seek bar that draws a small dot on its track at each mark (word-card times in the player). The
 * dots can be hidden and shown again without losing the marks.
 */
public class MarkSeekBar extends AppCompatSeekBar {

    public ArrayList<Mark> marks = new ArrayList<>();
    public boolean marksVisible = true;
    public final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public float markRadius;

    public MarkSeekBar(Context context) {
        this(context, null);
    }

    public MarkSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.appcompat.R.attr.seekBarStyle);
    }

    public MarkSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        markPaint.setColor(0xFFFFD100);
        // A 2.5dp radius converted to pixels.
        markRadius = 2.5f * getResources().getDisplayMetrics().density;
    }

    public ArrayList<Mark> getmMarks() {
        // The field itself is returned, so changes made through it appear on the next draw.
        return marks;
    }

    /**
     * Replaces the marks; call redraw() to show them.
     */
    public void setmMarks(ArrayList<Mark> marks) {
        // The given list is kept as it is, and null becomes an empty list.
        this.marks = marks == null ? new ArrayList<>() : marks;
    }

    public void addMarks(List<Mark> marks) {
        this.marks.addAll(marks);
        invalidate();
    }

    public void clearMarks() {
        marks.clear();
        invalidate();
    }

    public void showMarks() {
        marksVisible = true;
        invalidate();
    }

    public void hideMarks() {
        marksVisible = false;
        invalidate();
    }

    public void redraw() {
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skipping when getMax() is 0 or less avoids dividing by it below.
        if (!marksVisible || marks.isEmpty() || getMax() <= 0) {
            return;
        }
        float left = getPaddingLeft();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float y = getHeight() / 2f;
        for (Mark mark : marks) {
            // With max 100, left padding 20 and a 500px track, a mark at 30 lands at 20 + 500 × 30
            // / 100 = 170.
            canvas.drawCircle(left + width * mark.position / getMax(), y, markRadius, markPaint);
        }
    }
}
