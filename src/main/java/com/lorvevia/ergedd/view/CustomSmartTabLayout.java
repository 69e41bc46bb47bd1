/*
 * A SmartTabLayout subclass that styles each tab's title view (id tv_tab_title) with selected and
 * unselected colors and typefaces. setViewPager lets the superclass create the tab views, stores
 * the pager and restyles all tabs with the current item selected. setOnPageChangeListener installs
 * a wrapper that remembers the last two scroll states, blends the colors of the current and next
 * titles while a drag is in progress, restyles every tab when a page is selected, and forwards
 * each callback to the caller. CustomSmartTabStrip relies on getTabCount to decide whether to
 * draw.
 */
package com.lorvevia.ergedd.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.viewpager.widget.ViewPager;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.CategoryTabBean;
import com.lorvevia.ergedd.util.Utility;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

public class CustomSmartTabLayout extends SmartTabLayout {

    /**
     * Only getDefaultColor is read from these lists, so per-state colors are not used.
     */
    public ColorStateList selectTextColors;
    public ColorStateList unselectTextColors;

    public List tabBeans;

    public ViewPager viewPager;

    /**
     * Holds -1 until a scroll callback completes its recoloring, then the latest
     * positionOffsetPixels.
     */
    public int scrollX = -1;


    private int getSelectTextColor() {
        return selectTextColors.getDefaultColor();
    }

    private int getUnSelectTextColor() {
        return unselectTextColors.getDefaultColor();
    }

    public CustomSmartTabLayout(Context context) {
        this(context, null);
    }

    public CustomSmartTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomSmartTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
    }

    public final void initAttributes(
            Context context, AttributeSet attrs, int defStyle) {
        // Styleable index 0 supplies the selected color and index 1 the unselected color.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomSmartTabLayout, defStyle, 0);

        selectTextColors = a.getColorStateList(0);
        unselectTextColors = a.getColorStateList(1);

        a.recycle();

        // A missing attribute becomes a fixed ARGB color, so the color getters always have a list
        // to read.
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
        // A null listener leaves without installing the wrapper, so no tab recoloring happens.
        if (listener == null) {
            return;
        }
        super.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public int previousState;
            public int currentState;

            @Override
            public void onPageScrollStateChanged(int state) {
                // The previous state is kept so a settle that follows a drag can be told apart
                // from one that does not.
                previousState = currentState;
                currentState = state;
                listener.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                try {
                    // True for a settle without a preceding drag, such as IDLE then SETTLING;
                    // those frames are left uncolored.
                    boolean nonScrolling = currentState == ViewPager.SCROLL_STATE_SETTLING
                            && previousState != ViewPager.SCROLL_STATE_DRAGGING;
                    // At offset 0 the pager sits exactly on position and there is nothing to
                    // blend.
                    if (!nonScrolling && positionOffset != 0f) {
                        View view = getTabAt(position);
                        // Blends by the offset: at 0.25 the current title is 25% of the way from
                        // the selected to the unselected color and the next title 75%. The catch
                        // repeats the same calls, and any failure there goes to the outer catch.
                        try {
                            ((TextView) (view.findViewById(R.id.tv_tab_title))).setTextColor(ColorUtils.blendARGB(
                                    selectTextColorOf(CustomSmartTabLayout.this), unselectTextColorOf(CustomSmartTabLayout.this), positionOffset));
                            ((TextView) (getTabAt(position + 1).findViewById(R.id.tv_tab_title))).setTextColor(ColorUtils.blendARGB(
                                    selectTextColorOf(CustomSmartTabLayout.this), unselectTextColorOf(CustomSmartTabLayout.this), 1.0f - positionOffset));
                        } catch (final Exception e) {
                            ((TextView) (view.findViewById(R.id.tv_tab_title))).setTextColor(ColorUtils.blendARGB(
                                    selectTextColorOf(CustomSmartTabLayout.this), unselectTextColorOf(CustomSmartTabLayout.this), positionOffset));
                            ((TextView) (getTabAt(position + 1).findViewById(R.id.tv_tab_title))).setTextColor(ColorUtils.blendARGB(
                                    selectTextColorOf(CustomSmartTabLayout.this), unselectTextColorOf(CustomSmartTabLayout.this), 1.0f - positionOffset));
                        }
                    }
                    // Not reached when recoloring throws, since control jumps to the outer catch.
                    scrollX = positionOffsetPixels;

                } catch (Exception ignored) {
                }

                // Forwarded outside the try so the caller's listener sees every scroll callback.
                listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // Marking the previous state SETTLING makes the rest of the settle count as
                // nonScrolling, which keeps the restyle from the next line.
                previousState = ViewPager.SCROLL_STATE_SETTLING;
                applySelectedTab(CustomSmartTabLayout.this, position);
                listener.onPageSelected(position);
            }
        });
    }


    public static int selectTextColorOf(CustomSmartTabLayout smartTabLayout) {
        return smartTabLayout.getSelectTextColor();
    }

    public static int unselectTextColorOf(CustomSmartTabLayout smartTabLayout) {
        return smartTabLayout.getUnSelectTextColor();
    }

    public static void applySelectedTab(CustomSmartTabLayout smartTabLayout, int position) {
        smartTabLayout.setSelectTabTvColorForVideo(position);

    }


    /**
     * For each adapter page, fetches the tab view and styles its title; exceptions end the loop
     * silently. A null pager or adapter means nothing is restyled.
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
                ImageView imageView = view.findViewById(R.id.tv_tab_img);
                //去掉字体放大
                Configuration configuration = getResources().getConfiguration();
                if (configuration.fontScale != 1f) {//非默认值
                    configuration.fontScale = 1f;
                    getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
                }

                if (position == i) {
                    textView.setTextColor(getSelectTextColor());
                    textView.setTypeface(Utility.getSelectedTypeface(getContext()));
                    // setTextSize(float) uses scaled pixels, so with fontScale forced to 1 the
                    // title renders at 16 regardless of the system font size.
                    textView.setTextSize(16);
                } else {
                    textView.setTextColor(getUnSelectTextColor());
                    textView.setTypeface(Utility.getUnselectedTypeface(getContext()));
                    textView.setTextSize(16);
                }
                // Tab images are hidden and only the title is shown.
                imageView.setVisibility(GONE);
                textView.setVisibility(View.VISIBLE);
            }
        } catch (Exception ignored) {
        }
    }


    public void setTabBeans(ArrayList<CategoryTabBean> tabBeans) {
        this.tabBeans = tabBeans;
    }

    public int getTabCount() {
        // With no pager or adapter this gives 0, and the strip skips drawing.
        return viewPager != null && viewPager.getAdapter() != null
                ? viewPager.getAdapter().getCount() : 0;
    }

    @Override
    public void setViewPager(ViewPager viewPager) {
        // super runs first so the tab views exist for the restyle. The pager's current item is
        // styled as selected.
        super.setViewPager(viewPager);
        this.viewPager = viewPager;
        setSelectTabTvColorForVideo(viewPager != null ? viewPager.getCurrentItem() : 0);
    }
}
