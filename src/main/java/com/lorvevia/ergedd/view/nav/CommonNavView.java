/*
 * Horizontal tab bar that pairs a CustomSmartTabLayout of text tabs with a separate
 * CustomSmartTabStrip indicator and keeps the two in step. initView inflates the bar, links the
 * strip to the tab layout, mirrors horizontal scrolling onto the strip and installs a page
 * listener. That listener moves the indicator and forwards events to the optional
 * pageChangeListener. setNabData stores a list of CategoryTabBean items, works out indicatorWidth
 * from their measured titles and installs createTabView as the tab factory. createTabView reads
 * tabData, so data has to be supplied through setNabData before the tabs are built; setViewPager
 * hands the pager to the tab layout.
 */
package com.lorvevia.ergedd.view.nav;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.CategoryTabBean;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.ergedd.util.DisplayUtils;
import com.lorvevia.ergedd.view.CustomSmartTabLayout;
import com.lorvevia.ergedd.view.CustomSmartTabStrip;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

public class CommonNavView<T> extends LinearLayout {
    @BindView(R.id.smart_top_bar)
    CustomSmartTabLayout mTabLayout;
    @BindView(R.id.smart_indicator)
    CustomSmartTabStrip mIndicator;
    /**
     * Holds the items passed to setNabData. createTabView casts the entry at each position to
     * CategoryTabBean, and the field stays null until setNabData receives a non-empty list.
     */
    public List tabData;
    /**
     * Holds each tab's share of the width left over after the titles, set by setNabData, or 0 when
     * the measured titles do not fit.
     */
    public int indicatorWidth;
    /**
     * Text paint at 16dp, used by setNabData to measure titles before any tab view exists.
     */
    public Paint paint;
    /**
     * Optional outside listener; only events that pass the internal page checks are forwarded to
     * it.
     */
    public ViewPager.OnPageChangeListener pageChangeListener;

    public CommonNavView(Context context) {
        super(context);
        initView();
    }

    /**
     * Builds one tab from smart_tab_text. The item container gets the title width measured with
     * the TextView's own paint, but never less than 28dp: if dpToPx(28) is 84px, a 60px title
     * still gets 84px.
     */
    public View createTabView(final ViewGroup container, final int position) {
        View tabView = LayoutInflater.from(mTabLayout.getContext()).inflate(R.layout.smart_tab_text, container, false);
        TextView textView = (TextView) tabView.findViewById(R.id.tv_tab_title);
        LinearLayout layout = (LinearLayout) tabView.findViewById(R.id.tab_item);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
        CategoryTabBean data = (CategoryTabBean) tabData.get(position);
        float textWidth = textView.getPaint().measureText(data.getName());
        layoutParams.width = (int) (textWidth > DisplayUtils.dpToPx(28.0F) ? textWidth : DisplayUtils.dpToPx(28.0F));
        // Large screens get 24dp margins on each side and other screens 5dp, so tab spacing grows
        // with the screen.
        if (DeviceUtils.isLargeScreen(getContext())) {
            layoutParams.leftMargin = DisplayUtils.dpToPx(24.0F);
            layoutParams.rightMargin = DisplayUtils.dpToPx(24.0F);
        } else {
            layoutParams.leftMargin = DisplayUtils.dpToPx(5.0F);
            layoutParams.rightMargin = DisplayUtils.dpToPx(5.0F);
        }

        layout.setLayoutParams(layoutParams);
        textView.setText(((CategoryTabBean) tabData.get(position)).getName());
        return tabView;
    }

    /**
     * Called by every constructor. ButterKnife.bind has to run before mIndicator and mTabLayout
     * are used, because both are null until bound.
     */
    public final void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.smart_tab_bar, this);
        ButterKnife.bind(this);
        mIndicator.setSmartTabLayout(mTabLayout);
        // The strip is a separate view, so it is scrolled to the tab layout's x offset to stay
        // under the tabs.
        mTabLayout.setOnScrollChangeListener(new SmartTabLayout.OnScrollChangeListener() {
            @Override
            public void onScrollChanged(int x, int y) {
                mIndicator.scrollTo(x, 0);
            }
        });

        ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
            public int scrollState;

            @Override
            public void onPageScrolled(int position, float posOffset, int posOffsetPx) {
                int tabCount = mTabLayout.getTabCount();
                // Ignores positions outside the current tabs, such as pages reported before any
                // tab exists; ignored events are not forwarded either.
                if (tabCount == 0 || position < 0 || position >= tabCount) {
                    return;
                }
                mIndicator.onPageScrolled(position, posOffset);
                if (pageChangeListener != null)
                    pageChangeListener.onPageScrolled(position, posOffset, posOffsetPx);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
                if (pageChangeListener != null)
                    pageChangeListener.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageSelected(int position) {
                // The strip is moved straight to the selected page with zero offset only while the
                // pager is idle; during a drag or settle, the onPageScrolled calls position it.
                if (scrollState == 0) { // SCROLL_STATE_IDLE == 0
                    mIndicator.onPageScrolled(position, 0.0F);
                }
                if (pageChangeListener != null)
                    pageChangeListener.onPageSelected(position);
            }
        };

        mTabLayout.setOnPageChangeListener(listener);

        setVisibility(View.VISIBLE);

        paint = new Paint();
        paint.setTextSize(DisplayUtils.dpToPx(16.0F));
        paint.setAntiAlias(true);
    }

    public CustomSmartTabLayout getTabLayout() {
        return mTabLayout;
    }

    public void setNabData(List<T> item) {
        // Null or empty input returns early and leaves the earlier data and tabs unchanged.
        if (item == null || item.size() == 0) {//异常数据
            return;
        }
        tabData = item;
        int totalWordWidth = 0;
        // Only CategoryTabBean entries add to the total. Each counts as at least 28dp, the same
        // minimum createTabView applies, and is truncated to whole pixels.
        for (int i = 0; i < item.size(); i++) {
            if (item.get(i) instanceof CategoryTabBean) {
                CategoryTabBean data = (CategoryTabBean) item.get(i);
                float textWidth = paint.measureText(data.getName());
                textWidth = (int) (textWidth > DisplayUtils.dpToPx(28.0F) ? textWidth : DisplayUtils.dpToPx(28.0F));
                totalWordWidth = (int) (totalWordWidth + textWidth);
            }
        }
        // The available width is the screen width minus the tab layout's left and right padding.
        // With 1080px available and three titles totalling 900px, indicatorWidth is (1080 - 900) /
        // 3 = 60; a total above 1080px gives 0. The early return keeps item.size() above zero for
        // the division, and entries of other types still count in the divisor.
        if (totalWordWidth > 0 && (totalWordWidth > DeviceUtils.getScreenWidth(getContext()) - mTabLayout.getPaddingLeft() - mTabLayout.getPaddingRight())) {
            indicatorWidth = 0;
        } else {
            indicatorWidth = (int) ((float) (DeviceUtils.getScreenWidth(getContext()) - mTabLayout.getPaddingLeft() - mTabLayout.getPaddingRight() - totalWordWidth) / item.size());
        }
        // Even distribution is off, so each tab keeps the width createTabView gives it.
        mTabLayout.setDistributeEvenly(false);
        // These casts require the caller's list to be an ArrayList; any other List implementation
        // throws ClassCastException here.
        mTabLayout.setTabBeans((ArrayList) tabData);
        mIndicator.setTabBeans((ArrayList) tabData);
        // The provider only delegates to createTabView, so tabs built after this call read the
        // tabData stored above.
        mTabLayout.setCustomTabView(new SmartTabLayout.TabProvider() {
            @Override
            public View createTabView(ViewGroup viewGroup, final int position, PagerAdapter adapter) {
                return CommonNavView.this.createTabView(viewGroup, position);
            }
        });
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setOnTabClickListener(final SmartTabLayout.OnTabClickListener listener) {
        mTabLayout.setOnTabClickListener(listener);
    }

    public void setViewPager(ViewPager viewPager) {
        mTabLayout.setViewPager(viewPager);
    }

    public CommonNavView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CommonNavView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
}
