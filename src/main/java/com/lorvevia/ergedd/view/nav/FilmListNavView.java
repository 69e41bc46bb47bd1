/*
 * Film-list tab bar: a CustomSmartTabLayout of text tabs kept in step with a separate
 * CustomSmartTabStrip indicator. initView inflates the film-list bar, syncs the strip's scroll
 * with the tabs and installs a page listener. That listener moves the indicator, forwards events
 * to pageChangeListener and, on every selection, sets the tab layout, the strip and their parent
 * to the transparent colour. setNabData stores CategoryTabBean items, computes indicatorWidth from
 * their measured titles and installs createTabView as the tab factory. Tabs use a fixed 16dp
 * margin on each side and each carries a spot image.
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

public class FilmListNavView<T> extends LinearLayout {
    @BindView(R.id.smart_top_bar)
    CustomSmartTabLayout mTabLayout;
    @BindView(R.id.smart_indicator)
    CustomSmartTabStrip mIndicator;
    /**
     * Holds the items from setNabData. Both createTabView and onPageSelected cast entries to
     * CategoryTabBean, and the field is null until setNabData receives a non-empty list.
     */
    public List tabData;
    /**
     * Holds each tab's share of the width left over after the titles, or 0 when the titles do not
     * fit.
     */
    public int indicatorWidth;
    public Paint paint;
    /**
     * Optional outside listener that receives the page events passing the internal checks.
     */
    public ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Holds only the spot image of the most recently built tab, because each createTabView call
     * overwrites it.
     */
    public ImageView spotView;

    public FilmListNavView(Context context) {
        super(context);
        initView();
    }

    /**
     * Inflates smart_tab_text_film_list and gives the item container the measured title width, at
     * least 28dp. With 16dp on each side, every tab takes that width plus 32dp of margin.
     */
    public View createTabView(final ViewGroup container, final int position) {
        View tabView = LayoutInflater.from(mTabLayout.getContext()).inflate(R.layout.smart_tab_text_film_list, container, false);
        CommonTextView textView = (CommonTextView) tabView.findViewById(R.id.tv_tab_title);
        textView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        spotView = (ImageView) tabView.findViewById(R.id.iv_spot);
        LinearLayout layout = (LinearLayout) tabView.findViewById(R.id.tab_item);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
        CategoryTabBean data = (CategoryTabBean) tabData.get(position);
        float textWidth = textView.getPaint().measureText(data.getName());
        layoutParams.width = (int) (textWidth > DisplayUtils.dpToPx(28.0F) ? textWidth : DisplayUtils.dpToPx(28.0F));
        layoutParams.leftMargin = DisplayUtils.dpToPx(16.0F);
        layoutParams.rightMargin = DisplayUtils.dpToPx(16.0F);
        layout.setLayoutParams(layoutParams);
        textView.setText(((CategoryTabBean) tabData.get(position)).getName());
        return tabView;
    }

    /**
     * Called by every constructor. Binding has to precede the first use of mIndicator and
     * mTabLayout.
     */
    public final void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.smart_tab_bar_film_list, this);
        ButterKnife.bind(this);
        mIndicator.setSmartTabLayout(mTabLayout);
        // The strip is scrolled to the tab layout's x offset so it stays aligned with the tabs.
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
                // Ignores out-of-range positions, for example before any tab exists, and does not
                // forward them.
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
                // The strip is snapped to the selected page only while the pager is idle;
                // otherwise the onPageScrolled calls are moving it.
                if (scrollState == 0) { // SCROLL_STATE_IDLE == 0
                    mIndicator.onPageScrolled(position, 0.0F);
                }
                if (pageChangeListener != null)
                    pageChangeListener.onPageSelected(position);

                // Reads tabData at the selected position. A selection before setNabData throws
                // NullPointerException, and one past the list's end throws
                // IndexOutOfBoundsException.
                CategoryTabBean categoryTabBean = (CategoryTabBean) tabData.get(position);
                // Each selection sets the tab layout, the strip and the tab layout's parent to
                // R.color.transparent. The cast requires that parent to be a ViewGroup.
                mTabLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
                mIndicator.setBackgroundColor(getResources().getColor(R.color.transparent));
                ViewGroup viewGroup = (ViewGroup) mTabLayout.getParent();
                viewGroup.setBackgroundColor(getResources().getColor(R.color.transparent));
            }
        };

        mTabLayout.setOnPageChangeListener(listener);

        setVisibility(View.VISIBLE);

        // Text paint at 16dp, used by setNabData to measure titles before tab views exist.
        paint = new Paint();
        paint.setTextSize(DisplayUtils.dpToPx(16.0F));
        paint.setAntiAlias(true);
    }

    public CustomSmartTabLayout getTabLayout() {
        return mTabLayout;
    }

    public void setNabData(List<T> item) {
        // Null or empty input leaves the earlier data and tabs as they were.
        if (item == null || item.size() == 0) {//异常数据
            return;
        }
        tabData = item;
        int totalWordWidth = 0;
        // Only CategoryTabBean entries are summed. Each is raised to at least 28dp and truncated
        // to whole pixels.
        for (int i = 0; i < item.size(); i++) {
            if (item.get(i) instanceof CategoryTabBean) {
                CategoryTabBean data = (CategoryTabBean) item.get(i);
                float textWidth = paint.measureText(data.getName());
                textWidth = (int) (textWidth > DisplayUtils.dpToPx(28.0F) ? textWidth : DisplayUtils.dpToPx(28.0F));
                totalWordWidth = (int) (totalWordWidth + textWidth);
            }
        }
        // For example, with a 1080px screen, 0 padding and two titles totalling 400px,
        // indicatorWidth is (1080 - 400) / 2 = 340. If the titles exceed the padded width, it is
        // 0.
        if (totalWordWidth > 0 && (totalWordWidth > DeviceUtils.getScreenWidth(getContext()) - mTabLayout.getPaddingLeft() - mTabLayout.getPaddingRight())) {
            indicatorWidth = 0;
        } else {
            indicatorWidth = (int) ((float) (DeviceUtils.getScreenWidth(getContext()) - mTabLayout.getPaddingLeft() - mTabLayout.getPaddingRight() - totalWordWidth) / item.size());
        }
        // Even distribution is off so the widths from createTabView decide the spacing.
        mTabLayout.setDistributeEvenly(false);
        // Both casts need tabData to be an ArrayList, or they throw ClassCastException.
        mTabLayout.setTabBeans((ArrayList) tabData);
        mIndicator.setTabBeans((ArrayList) tabData);
        // Tabs created after this point come from createTabView, which reads the tabData just
        // stored.
        mTabLayout.setCustomTabView(new SmartTabLayout.TabProvider() {
            @Override
            public View createTabView(ViewGroup viewGroup, final int position, PagerAdapter adapter) {
                return FilmListNavView.this.createTabView(viewGroup, position);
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

    public FilmListNavView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FilmListNavView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

}
