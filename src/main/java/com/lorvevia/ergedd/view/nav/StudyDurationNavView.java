/*
 * Three-column tab bar built on CustomSmartTab1Layout and CustomSmartTab1Strip. initView picks a
 * horizontal layout on large screens and the default one otherwise. It then links the strip to the
 * tabs, mirrors their scroll and installs a page listener that moves the indicator, forwards
 * events to pageChangeListener and makes the bar's backgrounds transparent on selection.
 * setNabData stores CategoryTabBean items, sets the indicator to one third of the padded screen
 * width and installs createTabView. createTabView gives every tab that same width whatever its
 * title.
 */
package com.lorvevia.ergedd.view.nav;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.CategoryTabBean;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.ergedd.util.DisplayUtils;
import com.lorvevia.ergedd.view.CommonTextView;
import com.lorvevia.ergedd.view.CustomSmartTab1Layout;
import com.lorvevia.ergedd.view.CustomSmartTab1Strip;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

public class StudyDurationNavView<T> extends LinearLayout {
    @BindView(R.id.smart_top_bar)
    CustomSmartTab1Layout mTabLayout;
    @BindView(R.id.smart_indicator)
    CustomSmartTab1Strip mIndicator;
    /**
     * Holds the items from setNabData. It stays null until setNabData receives a non-empty list,
     * and createTabView and onPageSelected index into it.
     */
    public List tabData;
    public Paint paint;
    public ViewPager.OnPageChangeListener pageChangeListener;

    public StudyDurationNavView(Context context) {
        super(context);
        initView();
    }

    /**
     * Uses the horizontal tab layout on large screens. Each tab's width ignores its title: it is a
     * third of the default screen width, less sidePadding dp on both sides, matching the width
     * setNabData gives the indicator.
     */
    public View createTabView(final ViewGroup container, final int position) {
        View tabView = LayoutInflater.from(mTabLayout.getContext()).inflate(DeviceUtils.isLargeScreen(mTabLayout.getContext()) ? R.layout.smart_tab_text_study_duration_horizontal : R.layout.smart_tab_text_study_duration, container, false);
        CommonTextView textView = (CommonTextView) tabView.findViewById(R.id.tv_tab_title);
        textView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        LinearLayout layout = (LinearLayout) tabView.findViewById(R.id.tab_item);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
        // Must match the padding chosen in setNabData; otherwise the indicator and the tabs end up
        // with different widths.
        int sidePadding = DeviceUtils.isLargeScreen(mTabLayout.getContext()) ? 40 : 20;
        // three tabs share the screen width minus padding on both sides
        layoutParams.width = (DisplayUtils.getDefaultScreenWidth() - DisplayUtils.dpToPx(sidePadding) * 2) / 3;
        layout.setLayoutParams(layoutParams);
        textView.setText(((CategoryTabBean) tabData.get(position)).getName());
        return tabView;
    }

    /**
     * Large screens inflate the horizontal bar layout. Binding needs both layouts to contain
     * smart_top_bar and smart_indicator.
     */
    public final void initView() {
        if (DeviceUtils.isLargeScreen(getContext())) {
            LayoutInflater.from(getContext()).inflate(R.layout.smart_tab_bar_study_druation_horizontal, this);
        } else {
            LayoutInflater.from(getContext()).inflate(R.layout.smart_tab_bar_study_druation, this);
        }

        ButterKnife.bind(this);
        mIndicator.setSmartTabLayout(mTabLayout);
        // Keeps the separate strip scrolled to the tab layout's x offset.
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
                // Positions outside the current tabs are dropped and not forwarded.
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
                // The indicator is moved directly only when the pager is idle; during scrolling,
                // onPageScrolled places it.
                if (scrollState == 0) { // SCROLL_STATE_IDLE == 0
                    mIndicator.onPageScrolled(position, 0.0F);
                }
                if (pageChangeListener != null)
                    pageChangeListener.onPageSelected(position);

                // Indexes tabData, so a selection before setNabData or past the list's end throws.
                CategoryTabBean categoryTabBean = (CategoryTabBean) tabData.get(position);
                // On each selection, the tab layout, the strip and the tab layout's parent get
                // R.color.transparent. The parent has to be a ViewGroup for the cast.
                mTabLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
                mIndicator.setBackgroundColor(getResources().getColor(R.color.transparent));
                ViewGroup viewGroup = (ViewGroup) mTabLayout.getParent();
                viewGroup.setBackgroundColor(getResources().getColor(R.color.transparent));
            }
        };

        mTabLayout.setOnPageChangeListener(listener);

        setVisibility(View.VISIBLE);

        // Text paint at 19dp with anti-aliasing.
        paint = new Paint();
        paint.setTextSize(DisplayUtils.dpToPx(19.0F));
        paint.setAntiAlias(true);
    }

    public CustomSmartTab1Layout getTabLayout() {
        return mTabLayout;
    }

    public void setNabData(List<T> item) {
        // Null or empty input returns without changing the existing tabs.
        if (item == null || item.size() == 0) {//异常数据
            return;
        }
        tabData = item;
        // Even distribution is off; the fixed third-width from createTabView sets each tab's size
        // instead.
        mTabLayout.setDistributeEvenly(false);
        // The casts require an ArrayList and throw ClassCastException for other List types.
        mTabLayout.setTabBeans((ArrayList) tabData);
        mIndicator.setTabBeans((ArrayList) tabData);
        // Uses the same side padding as the tabs: 40dp on large screens, 20dp otherwise. At 1080px
        // and density 3 a small screen gives (1080 - 120) / 3 = 320px.
        float sidePadding = DeviceUtils.isLargeScreen(mTabLayout.getContext()) ? 40.0F : 20.0F;
        int itemWidth = (DisplayUtils.getDefaultScreenWidth() - DisplayUtils.dpToPx(sidePadding) * 2) / 3;
        // The indicator gets the same width as one tab so it covers exactly one column.
        mIndicator.setIndicatorWidth(itemWidth);
        // Tabs built after this call come from createTabView and read the tabData stored above.
        mTabLayout.setCustomTabView(new SmartTabLayout.TabProvider() {
            @Override
            public View createTabView(ViewGroup viewGroup, final int position, PagerAdapter adapter) {
                return StudyDurationNavView.this.createTabView(viewGroup, position);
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

    public StudyDurationNavView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public StudyDurationNavView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
}
