/*
 * Draws a horizontal seek bar with labeled mark points and snaps the thumb to the nearest mark
 * when the user lets go. The constructor reads the style attributes, then initListener installs
 * the snapping listener and calls initPaints, so the paints pick up the colors just read. onDraw
 * lays out the custom track, the secondary and primary progress lines and the marks from the
 * padding and thumb offset, then lets the stock SeekBar draw on top. The marks list is shared with
 * callers through getmMarks and setmMarks, and onDraw writes each mark's screen bounds back into
 * it.
 */
package com.lorvevia.ergedd.view.seekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.util.Utility;

import java.util.ArrayList;

public class AverageMarkSeekBar extends AppCompatSeekBar {

    /**
     * Holds getMax() as it was when initListener ran; later changes to the max are not reflected
     * here, so mark positions are scaled against this value.
     */
    public int maxProgress;

    public Paint markPaint;

    public int markColor;
    public int trackColor;
    public int progressColor;
    public int secondaryProgressColor;
    public int lineWidth;

    public int markTextColor;
    public int activeMarkTextColor;


    public Paint linePaint;
    public Paint textPaint;

    /**
     * Positions are in progress units, from 0 to maxProgress, and are expected in ascending order
     * because snapping compares neighbouring pairs.
     */
    public ArrayList<AverageMark> marks = new ArrayList<>();
    public float markRadius = 8;  // mark's radius
    public Rect trackRect = new Rect();

    public int textSize = Utility.dp2px(16);
    public int maxTextLength = 4;
    public int textOffset; //Text interval


    public AverageMarkSeekBar(Context context) {
        this(context, null);
    }

    public AverageMarkSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AverageMarkSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read by index into the styleable array, so each index must match the
        // order in which that styleable declares its attributes.
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AverageMarkSeekBar, defStyleAttr, 0);
        trackColor = ta.getColor(0, ContextCompat.getColor(context, R.color.white60));
        secondaryProgressColor = ta.getColor(5, ContextCompat.getColor(context, R.color.white50));
        progressColor = ta.getColor(3, ContextCompat.getColor(context, R.color.white));
        markColor = ta.getColor(1, ContextCompat.getColor(context, R.color.color_FB342F));
        lineWidth = ta.getDimensionPixelSize(4, 8);
        markRadius = ta.getDimensionPixelSize(2, 8);
        markTextColor = ta.getColor(7, ContextCompat.getColor(context, R.color.color_D2D2D2));
        activeMarkTextColor = ta.getColor(9, ContextCompat.getColor(context, R.color.color_31312E));
        textSize = ta.getDimensionPixelSize(10, Utility.dp2px(16));
        textOffset = ta.getDimensionPixelSize(8, Utility.dp2px(13));
        maxTextLength = ta.getInteger(6, 4);
        // The TypedArray must be recycled once all values are read.
        ta.recycle();
        // Must come after the attribute reads, because initPaints copies markColor and textSize
        // into the paints.
        initListener();

    }

    public IndicatorSeekBarChangeListener getmIndicatorSeekBarChangeListener() {
        return null;
    }

    public void setmIndicatorSeekBarChangeListener(IndicatorSeekBarChangeListener mIndicatorSeekBarChangeListener) {
    }

    public ArrayList<AverageMark> getmMarks() {
        return marks;
    }

    /**
     * Stores the caller's list itself, so later edits by either side affect what is drawn.
     */
    public void setmMarks(ArrayList<AverageMark> marks) {
        this.marks = marks;
    }

    public final void initListener() {

        this.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                // Snap the progress to the nearest mark
                for (int i = 0; i < marks.size(); i++) {
                    // The last mark has no right neighbour, so the final pass re-checks the pair
                    // ending at it; progress below the first mark or above the last one matches no
                    // pair and is left as it is.
                    if (i == marks.size() - 1) {
                        int left = marks.get(i - 1).position;
                        int right = marks.get(i).position;
                        int spaceX = (right - left) / 2;
                        if (progress >= left && progress < left + spaceX) {  // left half
                            setProgressCompat(seekBar, left);
                            break;
                        } else if (progress >= (left + spaceX) && progress <= right) { // right half
                            setProgressCompat(seekBar, right);
                            break;
                        }
                    } else {
                        int left = marks.get(i).position;
                        int right = marks.get(i + 1).position;
                        // Midpoint of the gap, rounded down: with marks at 0 and 50, spaceX is 25,
                        // so progress 20 snaps to 0 and 25 or 30 snap to 50; with a gap of 5,
                        // spaceX is 2 and progress 2 already goes right.
                        int spaceX = (right - left) / 2;
                        if (progress >= left && progress < left + spaceX) {  // left half
                            setProgressCompat(seekBar, left);
                            break;
                        } else if (progress >= (left + spaceX) && progress <= right) { // right half
                            setProgressCompat(seekBar, right);
                            break;
                        }
                    }
                }
            }


            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });
        initPaints();
        maxProgress = getMax();

    }

    public final void initPaints() {
        markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        markPaint.setColor(markColor); //Set the color

        linePaint = new Paint();
        linePaint.setAntiAlias(true); // Set the lines are smooth
        linePaint.setStrokeCap(Paint.Cap.ROUND); //The end of the line with a circle
        linePaint.setTextAlign(Paint.Align.CENTER); // Text starts from the center of the position

        textPaint = new Paint();
        textPaint.setAntiAlias(true); // Set the lines are smooth
        textPaint.setTextSize(textSize);
    }

    public final void setProgressCompat(SeekBar seekBar, int progress) {
        // The animated overload of setProgress only exists from API 24, so older devices jump
        // without animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            seekBar.setProgress(progress, true);
        } else {
            seekBar.setProgress(progress);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        int offset = getThumbOffset(); // Thumb How far to cut off the seekBar both sides

        trackRect.left = getPaddingLeft();
        trackRect.top = getPaddingTop() + offset;
        trackRect.right = getWidth() - getPaddingRight();
        // Top and bottom are equal, so the track is a horizontal line at the padding plus the
        // thumb offset.
        trackRect.bottom = getPaddingTop() + offset;

        //Draw track line
        linePaint.setColor(trackColor);         //Line color
        linePaint.setStrokeWidth(lineWidth);   //Line width
        canvas.drawLine(trackRect.left,
                trackRect.top,
                trackRect.right,
                trackRect.bottom, linePaint);   //Draw a track line

        //Draw the second progress
        int secondOffsetX = trackRect.right * getSecondaryProgress() / getMax();
        if (secondOffsetX <= trackRect.left) {
            secondOffsetX = trackRect.left;
        } else if (secondOffsetX > trackRect.right) {
            secondOffsetX = trackRect.right;
        }
        linePaint.setColor(secondaryProgressColor);
        linePaint.setStrokeWidth(lineWidth);
        canvas.drawLine(trackRect.left, trackRect.top,
                secondOffsetX, trackRect.bottom, linePaint);

        //Draw a progress
        // Adding half the offset so the progress line matches the thumb position
        int offsetX = trackRect.right * getProgress() / getMax() + offset / 2;
        if (offsetX <= trackRect.left) {
            offsetX = trackRect.left;
        } else if (offsetX > trackRect.right) {
            offsetX = trackRect.right;
        }
        linePaint.setColor(progressColor);
        linePaint.setStrokeWidth(lineWidth);
        canvas.drawLine(trackRect.left, trackRect.top, offsetX, trackRect.bottom, linePaint);

        //Draw the marker point
        float markX;
        float junctionY = trackRect.top; // 线和圆的交点
        if (marks.size() > 0) {
            float trackWidth = trackRect.width();
            for (int i = 0; i < marks.size(); i++) {
                // The two ends are pinned to the track edges; other marks are scaled, e.g.
                // position 25 of 100 on a 400 px track starting at 20 gives x = 120.
                if (marks.get(i).position == 0) {
                    markX = trackRect.left;
                } else if (maxProgress == marks.get(i).position) {
                    markX = trackRect.left + trackWidth;
                } else {
                    markX = trackRect.left + marks.get(i).position / (float) maxProgress * trackWidth;
                }
                //Cache the mark bounds
                marks.get(i).left = markX - markRadius;
                // The bounds are rewritten on every draw, so they reflect the latest layout.
                marks.get(i).top = junctionY - markRadius;
                marks.get(i).right = markX + markRadius;
                marks.get(i).bottom = junctionY + markRadius;

                canvas.drawCircle(markX, junctionY, markRadius, markPaint);
                String text = marks.get(i).label;
                if (!TextUtils.isEmpty(text)) {
                    if (text.length() > maxTextLength) {
                        text = text.substring(0, maxTextLength);
                    }
                }
                float width = textPaint.measureText(text);
                // y值为圆心向上偏移一倍半径，再偏移textOffset
                float y = junctionY - markRadius - textOffset;
                float x;
                if (i == 0) {
                    x = marks.get(i).left - markRadius;   // The leftmost text is displayed with at least circular diameter
                } else if (i == marks.size() - 1) {
                    x = marks.get(i).right + markRadius - width; //The rightmost text is at least circular diameter alignment
                } else {
                    // Centres the text on the mark: left is markX minus the radius, so x works out
                    // to markX minus half the text width, e.g. markX 120 and width 40 give 100.
                    x = marks.get(i).left - (width - markRadius * 2) / 2;
                }
                // Only a mark whose position equals the current progress exactly gets the active
                // color, which is why setProgress invalidates.
                if (getProgress() == marks.get(i).position) { // Draw marking the current position
                    textPaint.setColor(activeMarkTextColor);
                } else {
                    textPaint.setColor(markTextColor);
                }

                canvas.drawText(text, x, y, textPaint);
            }
        }
        // Called last, so the stock progress drawable and thumb are painted over the custom lines
        // and marks.
        super.onDraw(canvas);
    }


    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    synchronized public void setProgress(int progress) {
        super.setProgress(progress);
        // Forces a redraw so the custom progress line and the active label follow programmatic
        // changes.
        invalidate();
    }

    @Override
    synchronized public void setSecondaryProgress(int progress) {
        super.setSecondaryProgress(progress);
        invalidate();
    }


    public interface IndicatorSeekBarChangeListener {

    }
}
