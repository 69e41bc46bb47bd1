/*
 * A horizontal word-card tab bar that keeps a separate indicator strip in step with a tab layout.
 * init inflates the layout, binds the tab layout and strip, mirrors the tab layout's scroll onto
 * the strip, and installs an inner page listener that moves the strip before forwarding events to
 * the caller's listener. setNabData stores the tab list, derives tabWidth from the measured tab
 * names, and installs a tab provider that builds each tab through getTabView. getTabView reads the
 * stored list, so setNabData must have stored a non-empty list before tabs are built.
 */
package com.lorvevia.ergedd.view.nav;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.lorvevia.ergedd.view.CustomSmartTabLayout;
import com.lorvevia.ergedd.view.CustomSmartTabStrip;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

public class WordCardNavView<T> extends LinearLayout {

    /**
     * Drawn as its own view rather than inside the tab layout, so the scroll and page listeners
     * below move it by hand.
     */
    @BindView(R.id.smart_indicator)
    CustomSmartTabStrip mIndicator;

    @BindView(R.id.smart_top_bar)
    CustomSmartTabLayout mTabLayout;

    /**
     * A 16dp anti-aliased paint used only to measure tab names in setNabData.
     */
    public Paint textPaint;
    /**
     * Leftover screen width per tab, or 0 when the measured names overflow the screen.
     */
    public int tabWidth;

    /**
     * Holds the spot image of the most recently built tab, so setSpotVisible affects only that tab
     * and has nothing to act on before any tab is built.
     */
    public ImageView spotView;

    public WordCardNavView(Context context) {
        super(context);
        init();
    }

    public WordCardNavView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WordCardNavView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Shared by every constructor.
     */
    public final void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.smart_tab_bar_word_card, this);
        ButterKnife.bind(this);
        mIndicator.setSmartTabLayout(mTabLayout);
        mTabLayout.setOnScrollChangeListener(new SmartTabLayout.OnScrollChangeListener() {
            @Override
            public void onScrollChanged(int scrollX, int oldScrollX) {
                // Keeps the strip aligned under the tabs while the tab row scrolls horizontally.
                mIndicator.scrollTo(scrollX, 0);
            }
        });
        ViewPager.OnPageChangeListener innerPageChangeListener = new ViewPager.OnPageChangeListener() {
            // Last reported scroll state, read by onPageSelected.
            private int scrollState;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                int tabStripChildCount = mTabLayout.getTabCount();
                // Drops offsets that do not map to an existing tab, for example while no tabs
                // exist yet.
                if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount)) {
                    return;
                }
                mIndicator.onPageScrolled(position, positionOffset);
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrolled(position,positionOffset,positionOffsetPixels);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;

                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrollStateChanged(state);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // While idle, no drag or settle is sending offsets, so the strip jumps straight to
                // the selected page at zero offset.
                if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                    mIndicator.onPageScrolled(position, 0f);
                }
                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(position);
                }

                CategoryTabBean tab = (CategoryTabBean) tabs.get(position);

                // On every selection, the tab layout, the strip and their parent are all set back
                // to white.
                mTabLayout.setBackgroundColor(getResources().getColor(R.color.white));
                mIndicator.setBackgroundColor(getResources().getColor(R.color.white));

                ((ViewGroup)mTabLayout.getParent()).setBackgroundColor(getResources().getColor(R.color.white));

            }
        };
        // The tab layout passes its pager's page events to this listener.
        mTabLayout.setOnPageChangeListener(innerPageChangeListener);
        this.setVisibility(VISIBLE);
        textPaint = new Paint();
        textPaint.setTextSize(DisplayUtils.dpToPx(16));
        textPaint.setAntiAlias(true);
    }

    public void setSpotVisible(boolean visible) {
        if (visible) {
            spotView.setVisibility(View.VISIBLE);
        } else {
            spotView.setVisibility(View.INVISIBLE);
        }
    }

    public CustomSmartTabLayout getTabLayout() {
        return mTabLayout;
    }

    public List tabs;

    public void setNabData(List<T> tabs) {
        // A null or empty list is ignored, which keeps the previous tabs and tabWidth.
        if (tabs != null && tabs.size() != 0) {
            this.tabs = tabs;
            int textWidthSum = 0;
            for (int i = 0; i < tabs.size(); i++) {
                Object objectTab = tabs.get(i);
                if (objectTab instanceof CategoryTabBean) {
                    CategoryTabBean tab = (CategoryTabBean) tabs.get(i);
                    float textWidth = textPaint.measureText(tab.getName());
                    // Names narrower than 28dp count as 28dp, and the negated test also raises NaN
                    // to the floor.
                    if (!(textWidth > DisplayUtils.dpToPx(28))) {
                        textWidth = DisplayUtils.dpToPx(28);
                    }
                    textWidthSum += (int) textWidth;
                }
            }
            // Example: on a 1080px screen with no padding, three names summing to 600px leave
            // 480px, so tabWidth is 160px; if the names summed to 1200px, tabWidth would be 0.
            if (textWidthSum > 0 && textWidthSum > DeviceUtils.getScreenWidth(getContext()) - mTabLayout.getPaddingLeft() - mTabLayout
                    .getPaddingRight()) {
                tabWidth = 0;
            } else {
                float residueWidth = DeviceUtils.getScreenWidth(getContext()) - mTabLayout.getPaddingLeft() - mTabLayout.getPaddingRight()
                        - textWidthSum;
                tabWidth = (int) (residueWidth / tabs.size());
            }

            // Tabs keep their own measured widths instead of being stretched to equal size.
            mTabLayout.setDistributeEvenly(false);
            // Both views get the same list, which must be an ArrayList or the cast throws.
            mTabLayout.setTabBeans((ArrayList) this.tabs);
            mIndicator.setTabBeans((ArrayList) this.tabs);
            // The tab layout calls back here once per position to build each tab view.
            mTabLayout.setCustomTabView(new SmartTabLayout.TabProvider() {
                @Override
                public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
                    return getTabView(container, position);
                }
            });
        }
    }

    /**
     * Builds one tab whose item width is the title's measured width, floored at 28dp, with 13dp
     * margins on each side. For example, a name measuring 50dp gives a 50dp item taking 76dp in
     * all. Measurement uses the title view's own paint, so widths follow its text size rather than
     * textPaint.
     */
    public View getTabView(ViewGroup container, int position) {
        View tab = LayoutInflater.from(mTabLayout.getContext()).inflate(R.layout.smart_tab_text_word_card, container, false);
        CommonTextView tabTitleView = tab.findViewById(R.id.tv_tab_title);
        tabTitleView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Overwritten on every call, leaving spotView pointing at the last tab built.
        spotView = tab.findViewById(R.id.iv_spot);
         LinearLayout tabView = tab.findViewById(R.id.tab_item) ;
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        CategoryTabBean tabBean = (CategoryTabBean) tabs.get(position);

        float textWidth = tabTitleView.getPaint().measureText(tabBean.getName());
        if (!(textWidth > DisplayUtils.dpToPx(28))) {
            textWidth = DisplayUtils.dpToPx(28);
        }
        layoutParams.width = (int) textWidth;
        layoutParams.leftMargin = DisplayUtils.dpToPx(13);
        layoutParams.rightMargin = DisplayUtils.dpToPx(13);
        tabView.setLayoutParams(layoutParams);
        tabTitleView.setText(((CategoryTabBean) tabs.get(position)).getName());
        return tab;
    }
    /**
     * Optional, and each callback checks it for null before forwarding.
     */
    public ViewPager.OnPageChangeListener pageChangeListener;
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setOnTabClickListener(SmartTabLayout.OnTabClickListener listener) {
        mTabLayout.setOnTabClickListener(listener);
    }

    public void setViewPager(ViewPager viewPager) {
        // The tab layout attaches to the pager, which routes its page events into the inner
        // listener set up in init.
        mTabLayout.setViewPager(viewPager);
    }
}
