/*
 * A SmartTabLayout subclass that colors each tab's title view (id tv_tab_title) with a selected
 * and an unselected color taken from styled attributes. setViewPager lets the superclass build the
 * tabs, keeps the pager, then restyles every tab with the pager's current item marked selected.
 * setOnPageChangeListener wraps the caller's listener in one that tracks the last two scroll
 * states, recolors the current and next titles during a drag, restyles all tabs when a page is
 * selected, and forwards every callback. getTabCount reads the pager's adapter and is what
 * CustomSmartTab1Strip checks before drawing.
 */
package com.lorvevia.ergedd.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.viewpager.widget.ViewPager;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.CategoryTabBean;
import com.lorvevia.ergedd.util.Utility;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

public class CustomSmartTab1Layout extends SmartTabLayout {

    /**
     * Only each list's default color is ever read, so state-specific entries in a color state list
     * have no effect here.
     */
    public ColorStateList selectTextColors;
    public ColorStateList unselectTextColors;

    public List tabBeans;

    public ViewPager viewPager;

    /**
     * Stays -1 until the first onPageScrolled callback gets past the recoloring without an
     * exception, then holds the last positionOffsetPixels.
     */
    public int scrollX = -1;


    private int getSelectTextColor() {
        return selectTextColors.getDefaultColor();
    }

    private int getUnSelectTextColor() {
        return unselectTextColors.getDefaultColor();
    }

    public CustomSmartTab1Layout(Context context) {
        this(context, null);
    }

    public CustomSmartTab1Layout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomSmartTab1Layout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
    }

    public final void initAttributes(
            Context context, AttributeSet attrs, int defStyle) {
        // Index 0 of the styleable is read as the selected color and index 1 as the unselected
        // color.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomSmartTabLayout, defStyle, 0);

        selectTextColors = a.getColorStateList(0);
        unselectTextColors = a.getColorStateList(1);

        a.recycle();

        // A missing attribute falls back to a fixed ARGB color so getSelectTextColor and
        // getUnSelectTextColor never meet a null list.
        if (selectTextColors == null) {
            selectTextColors = ColorStateList.valueOf(0xfcffffff);
        }
        if (unselectTextColors == null) {
            unselectTextColors = ColorStateList.valueOf(0xff999999);
        }

    }

    public void setSelectedListener(SelectedListener listener) {
    }


    public interface SelectedListener {
    }


    @Override
    public void setOnPageChangeListener(final ViewPager.OnPageChangeListener listener) {
        // With a null listener no wrapper is installed, so the tab recoloring below is not
        // installed either.
        if (listener == null) {
            return;
        }
        super.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public int previousState;
            public int currentState;

            @Override
            public void onPageScrollStateChanged(int state) {
                // Keeping the previous state lets onPageScrolled tell a settle that follows a drag
                // from one that does not.
                previousState = currentState;
                currentState = state;
                listener.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                try {
                    // True when the pager settles without a preceding drag, for example IDLE then
                    // SETTLING after a programmatic page change; those frames leave the tab colors
                    // alone.
                    boolean nonScrolling = currentState == ViewPager.SCROLL_STATE_SETTLING
                            && previousState != ViewPager.SCROLL_STATE_DRAGGING;
                    // An offset of 0 means the pager rests exactly on position, so there is no
                    // neighbouring pair to recolor.
                    if (!nonScrolling && positionOffset != 0f) {
                        View view = getTabAt(position);
                        // The first block sets flat colors: the current title gets the selected
                        // color and the next title the unselected one. The blended colors in the
                        // catch apply only if that block throws, and anything the catch throws
                        // reaches the outer handler.
                        try {
                            ((TextView) (view.findViewById(R.id.tv_tab_title))).setTextColor(selectTextColorOf(CustomSmartTab1Layout.this));
                            ((TextView) (getTabAt(position + 1).findViewById(R.id.tv_tab_title))).setTextColor(unselectTextColorOf(CustomSmartTab1Layout.this));
                        } catch (final Exception e) {
                            ((TextView) (view.findViewById(R.id.tv_tab_title))).setTextColor(ColorUtils.blendARGB(
                                    selectTextColorOf(CustomSmartTab1Layout.this), unselectTextColorOf(CustomSmartTab1Layout.this), positionOffset));
                            ((TextView) (getTabAt(position + 1).findViewById(R.id.tv_tab_title))).setTextColor(ColorUtils.blendARGB(
                                    selectTextColorOf(CustomSmartTab1Layout.this), unselectTextColorOf(CustomSmartTab1Layout.this), 1.0f - positionOffset));
                        }
                    }
                    // Skipped if the recoloring threw, because the outer catch jumps past it.
                    scrollX = positionOffsetPixels;

                } catch (Exception ignored) {
                }

                // Outside the try, so the caller's listener gets every scroll callback even when
                // recoloring fails.
                listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // Setting previousState to SETTLING makes nonScrolling true for the remaining
                // settle frames, so they do not undo the restyle applied on the next line.
                previousState = ViewPager.SCROLL_STATE_SETTLING;
                applySelectedTab(CustomSmartTab1Layout.this, position);
                listener.onPageSelected(position);
            }
        });
    }


    public static int selectTextColorOf(CustomSmartTab1Layout smartTabLayout) {
        return smartTabLayout.getSelectTextColor();
    }

    public static int unselectTextColorOf(CustomSmartTab1Layout smartTabLayout) {
        return smartTabLayout.getUnSelectTextColor();
    }

    public static void applySelectedTab(CustomSmartTab1Layout smartTabLayout, int position) {
        smartTabLayout.setSelectTabTvColorForVideo(position);

    }


    /**
     * Restyles every tab, giving all of them the selected typeface, and colors only the tab at
     * position as selected. A null pager or adapter means there are no tabs to visit; an exception
     * is printed and stops the remaining tabs.
     */
    private void setSelectTabTvColorForVideo(int position) {
        try {
            if (viewPager == null || viewPager.getAdapter() == null) {
                return;
            }
            for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
                View view = getTabAt(i);
                TextView textView = view.findViewById(R.id.tv_tab_title);
                textView.setIncludeFontPadding(false);
                textView.setTypeface(Utility.getSelectedTypeface(getContext()));

                if (position == i) {
                    textView.setTextColor(getSelectTextColor());
                } else {
                    textView.setTextColor(getUnSelectTextColor());
                }
                textView.setVisibility(View.VISIBLE);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void setTabBeans(ArrayList<CategoryTabBean> tabBeans) {
        this.tabBeans = tabBeans;
    }

    public int getTabCount() {
        // Returns 0 with no pager or adapter, and the strip then draws nothing.
        return viewPager != null && viewPager.getAdapter() != null
                ? viewPager.getAdapter().getCount() : 0;
    }

    @Override
    public void setViewPager(ViewPager viewPager) {
        // super runs first so the tab views exist for the restyle below. The pager's current item
        // is then marked selected.
        super.setViewPager(viewPager);
        this.viewPager = viewPager;
        setSelectTabTvColorForVideo(viewPager != null ? viewPager.getCurrentItem() : 0);
    }
}
