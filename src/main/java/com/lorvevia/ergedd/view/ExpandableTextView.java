/*
 * Shows text cut to a set number of lines, with a button that expands or collapses it with an
 * animation. Construction reads styled attributes and hides the view, and `onFinishInflate` binds
 * the child views. `setText` flags a re-check, and the next `onMeasure` decides whether truncation
 * and the button are needed, recording `textHeight`, `expandedHeight` and `heightOffset`. A click
 * toggles `collapsed` and runs `ExpandAnimation`, which drives the container height and the text's
 * max height each frame. `onInterceptTouchEvent` keeps touches from the children while `animating`
 * is set.
 */
package com.lorvevia.ergedd.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lorvevia.ergedd.R;

public class ExpandableTextView extends LinearLayout implements View.OnClickListener {
    /**
     * Starts collapsed; each accepted click flips it, and it picks both the button drawable and
     * the animation target.
     */
    public boolean collapsed = true;
    public Drawable expandDrawable;
    public Drawable collapseDrawable;

    public TextView textView;
    public ImageButton expandButton;

    /**
     * When non-null, `onClick` stores the new collapsed flag under `position`; when null, no state
     * is recorded.
     */
    public SparseBooleanArray expandStates;
    public int animationDuration;
    public int maxCollapsedLines;
    public float alphaRatio;
    /**
     * Set from the container's measured height during a collapsed measure pass, and used as the
     * end height when collapsing.
     */
    public int expandedHeight;
    /**
     * Full height of every text line plus compound padding, from `getTextHeight`, taken before the
     * lines are limited.
     */
    public int textHeight;
    /**
     * Raised by `setText` and cleared by the next `onMeasure` pass, so measure passes during an
     * animation do not reset the line limit.
     */
    public boolean needsMeasure;
    public boolean animating;
    public int position;
    /**
     * Container height minus text height, i.e. the space used by the button and padding; the
     * animation subtracts it so the text's max height follows the container height.
     */
    public int heightOffset;

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.readAttributes(attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.readAttributes(attrs);
    }

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    @Nullable
    public CharSequence getText()
    {
        // Before `bindViews` runs, `textView` is null and an empty string is returned instead.
        return this.textView == null?"":this.textView.getText();
    }

    public final void readAttributes(AttributeSet attrs)
    {
        // Attributes are read by styleable index: max collapsed lines default 8, duration default
        // 300 ms, alpha 0.7, then the expand and collapse drawables, with built-in icons used when
        // a drawable is absent.
        TypedArray attributes = this.getContext().obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
        this.maxCollapsedLines = attributes.getInt(4, 8);
        this.animationDuration = attributes.getInt(1, 300);
        this.alphaRatio = attributes.getFloat(0, 0.7F);
        this.expandDrawable = attributes.getDrawable(3);
        this.collapseDrawable = attributes.getDrawable(2);
        if(this.expandDrawable == null) {
            this.expandDrawable = loadDrawable(this.getContext(), R.drawable.ic_expand_more_black_12dp);
        }

        if(this.collapseDrawable == null) {
            this.collapseDrawable = loadDrawable(this.getContext(), R.drawable.ic_expand_less_black_12dp);
        }

        // Recycled only after every read, since the TypedArray can't be used once recycled.
        attributes.recycle();
        this.setOrientation(VERTICAL);
        // The view stays hidden until `setText` receives non-empty text.
        this.setVisibility(View.GONE);
    }

    public static Drawable loadDrawable(Context context, int id) {
        Resources res = context.getResources();
        // `supportsThemedDrawable` returns true, so the theme-aware `getDrawable` overload is
        // used.
        return supportsThemedDrawable()?res.getDrawable(id, context.getTheme()):res.getDrawable(id);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Binding waits until inflation is finished, because before that the children
        // `expandable_text` and `expand_collapse` are not yet findable.
        this.bindViews();
    }

    public final void bindViews() {
        this.textView = (TextView)findViewById(R.id.expandable_text);
        // The text and the button share this listener, so tapping either one toggles the state.
        this.textView.setOnClickListener(this);
        this.expandButton = (ImageButton)findViewById(R.id.expand_collapse);
        this.expandButton.setImageDrawable(this.collapsed?this.expandDrawable:this.collapseDrawable);
        this.expandButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The button is made visible only when `onMeasure` found more lines than
        // `maxCollapsedLines`, so taps on short text do nothing.
        if(this.expandButton.getVisibility() == VISIBLE) {
            this.collapsed = !this.collapsed;
            this.expandButton.setImageDrawable(this.collapsed?this.expandDrawable:this.collapseDrawable);
            if(this.expandStates != null) {
                this.expandStates.put(this.position, this.collapsed);
            }

            this.animating = true;
            Animation animation;
            if(this.collapsed) {
                // When collapsing, the height animates from the current height back to the height
                // measured in the collapsed state.
                animation = new ExpandAnimation(this, this.getHeight(), this.expandedHeight);
            } else {
                // When expanding, the target adds the hidden part of the text. Example: container
                // 200, text view 160, full text 400 gives 200 + 400 − 160 = 440.
                animation = new ExpandAnimation(this, this.getHeight(), this.getHeight() + this.textHeight - this.textView.getHeight());
            }

            // Fill-after plus the last frame's fixed layout height keep the view at its end size;
            // the size stays fixed until `setText` restores `WRAP_CONTENT`.
            animation.setFillAfter(true);
            animation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                    // Dims the text to `alphaRatio` as the animation starts; `applyTransformation`
                    // brings it back up to 1.
                    applyAlphaCompat(ExpandableTextView.this.textView, ExpandableTextView.this.alphaRatio);
                }

                public void onAnimationEnd(Animation animation) {
                    // Clearing `animating` lets touches reach the children again.
                    ExpandableTextView.this.clearAnimation();
                    ExpandableTextView.this.animating = false;
                }
            });
            // Cancels any animation still attached before the new one starts.
            this.clearAnimation();
            this.startAnimation(animation);
        }
    }

    public void setText(@Nullable CharSequence text) {
        // Forces the next `onMeasure` to recount lines for the new text.
        this.needsMeasure = true;
        this.textView.setText(text);
        // Null or empty text hides the whole view, and `onMeasure` then skips the truncation
        // logic.
        this.setVisibility(TextUtils.isEmpty(text)? View.GONE : View.VISIBLE);
        // A click's animation leaves a fixed height, so the container wraps the new text again.
        // onMeasure's setMaxLines replaces the text's animated max height.
        if (this.getLayoutParams() != null) {
            this.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            this.requestLayout();
        }
    }

    public void setOnExpandStateChangeListener(@Nullable OnExpandStateChangeListener onExpandStateChangeListener) {
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The value 8 is `View.GONE`; the truncation logic runs once per `setText` and only while
        // the view is shown.
        if(this.needsMeasure && this.getVisibility() != 8) {
            this.needsMeasure = false;
            this.expandButton.setVisibility(GONE);
            // With no line limit, `getLineCount` reports the full number of wrapped lines for this
            // width.
            this.textView.setMaxLines(2147483647);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // Short text keeps the button hidden and shows every line, using the measurement just
            // made.
            if(this.textView.getLineCount() <= this.maxCollapsedLines) {
                return;
            }

            // Read from the unrestricted layout of the first pass, before `setMaxLines` cuts it
            // down.
            this.textHeight = getTextHeight(this.textView);
            if(this.collapsed) {
                this.textView.setMaxLines(this.maxCollapsedLines);
            }

            this.expandButton.setVisibility(VISIBLE);
            // Measured again so the result includes the visible button and the limited lines.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            if(this.collapsed) {
                // Posted, because the real heights exist only after layout has run.
                this.textView.post(new Runnable() {
                    public void run() {
                        ExpandableTextView.this.heightOffset = ExpandableTextView.this.getHeight() - ExpandableTextView.this.textView.getHeight();
                    }
                });
                // Captured only while collapsed; text set while expanded leaves the earlier value
                // in place.
                this.expandedHeight = this.getMeasuredHeight();
            }

        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true while an animation runs keeps taps away from the text and button.
        return animating;
    }

    public static boolean supportsThemedDrawable() {
        return true;
    }

    /**
     * `getLineTop(lineCount)` is the bottom of the last line, and it needs a non-null layout.
     * Example: 12 lines of 40 px is 480, plus 16 px of padding, gives 496.
     */
    public static int getTextHeight(TextView textView) {
        Layout layout = textView.getLayout();
        int desired = layout.getLineTop(textView.getLineCount());
        int padding = textView.getCompoundPaddingTop() + textView.getCompoundPaddingBottom();
        return desired + padding;
    }

    @Override
    public void setOrientation(int orientation) {
        // Horizontal orientation is refused; `readAttributes` sets vertical.
        if(LinearLayout.HORIZONTAL == orientation) {
            throw new IllegalArgumentException("ExpandableTextView only supports Vertical Orientation.");
        } else {
            super.setOrientation(orientation);
        }
    }

    public static boolean supportsSetAlpha() {
        return true;
    }

    /**
     * Sets the view's alpha directly; the other branch holds the same alpha with a zero-length,
     * filled `AlphaAnimation`.
     */
    public static void applyAlphaCompat(View view, float alpha) {
        if(supportsSetAlpha()) {
            view.setAlpha(alpha);
        } else {
            AlphaAnimation animation = new AlphaAnimation(alpha, alpha);
            animation.setDuration(0L);
            animation.setFillAfter(true);
            view.startAnimation(animation);
        }

    }

    public interface OnExpandStateChangeListener {
    }

    /**
     * Animates the container's layout height between two values, resizing the text view along with
     * it.
     */
    public class ExpandAnimation extends Animation {
        public final int startHeight;
        public final int endHeight;
        public final View view;

        public ExpandAnimation(View view, int startHeight, int endHeight) {
            this.view = view;
            this.startHeight = startHeight;
            this.endHeight = endHeight;
            this.setDuration((long)ExpandableTextView.this.animationDuration);
        }

        @Override
        public void applyTransformation(float interpolatedTime, Transformation transformation) {
            // Linear interpolation between the heights; from 200 to 440 at time 0.5 gives 320.
            int newHeight = (int)((float)this.startHeight + (float)(this.endHeight - this.startHeight) * interpolatedTime);
            // The text's max height tracks the container minus the non-text space, so the text is
            // revealed or cut as the container resizes.
            ExpandableTextView.this.textView.setMaxHeight(newHeight - ExpandableTextView.this.heightOffset);
            // An `alphaRatio` of exactly 1 means no fade, so the alpha update is skipped.
            if(Float.compare(ExpandableTextView.this.alphaRatio, 1.0F) != 0) {
                // Alpha rises from `alphaRatio` to 1 over the run; with 0.7 at halfway it is 0.7 +
                // 0.5 × 0.3 = 0.85.
                float alpha = ExpandableTextView.this.alphaRatio + interpolatedTime * (1.0F - ExpandableTextView.this.alphaRatio);
                ExpandableTextView.applyAlphaCompat(ExpandableTextView.this.textView, alpha);
            }

            // Writing the height into the layout params and requesting layout on every frame is
            // what actually resizes the container.
            this.view.getLayoutParams().height = newHeight;
            this.view.requestLayout();
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        public boolean willChangeBounds() {
            // Tells the framework that this animation changes the view's bounds.
            return true;
        }
    }
}
