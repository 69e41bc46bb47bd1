/*
 * Shows a study-duration screen with three period tabs, backed by a view pager of
 * StudyDurationFragment pages. onCreate picks a tablet or phone layout, binds views and styles the
 * title bar. loadData then parses a fixed JSON tab list into tabList, builds the pager adapter,
 * wires the tab strip to the pager, and finally registers a page listener. Tab clicks and swipes
 * both send a "studytime.click" tracking event with a period name, and the tabClicked flag makes a
 * click that changes the page report only once.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.blankj.utilcode.util.GsonUtils;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.CategoryTabBean;
import com.lorvevia.ergedd.track.TrackParams;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.fragment.MyWordCardFragment;
import com.lorvevia.ergedd.ui.phone.fragment.StudyDurationFragment;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.view.CommonTextView;
import com.lorvevia.ergedd.view.SupportViewPagerFixed;
import com.lorvevia.ergedd.view.nav.StudyDurationNavView;
import com.lorvevia.track.TrackSdk;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentStatePagerItemAdapter;

import java.util.ArrayList;
import java.util.List;

public class StudyDruationActivity extends UIBaseActivity {

    @BindView(R.id.smart_top_bar_layout)
    StudyDurationNavView navView;
    @BindView(R.id.pager_fragment_video_container)
    SupportViewPagerFixed mContainerPager;
    @BindView(R.id.pbar_network_error_loading)
    ProgressBar progressBar;
    @BindView(R.id.img_network_error_default)
    ImageView mErrorImageView;
    @BindView(R.id.text_network_error)
    CommonTextView mErrorTextView;
    @BindView(R.id.title_network_error)
    CommonTextView mErrorTitleView;
    @BindView(R.id.img_network_error_layout)
    LinearLayout errorLayout;
    private final String pageName = "study_duration";
    /**
     * Static, so every instance of this activity shares it; setupPager resets it to 0 whenever a
     * pager is built, and onTabSelected updates it on each click.
     */
    private static int selectedTab = 0;
    /**
     * Raw list holding the parsed CategoryTabBean items in tab order; buildAdapter casts each
     * element back to CategoryTabBean, so no other type may be added.
     */
    private final List tabList = new ArrayList();
    private FragmentStatePagerItemAdapter pagerAdapter;
    // Set when a tab click changes the page, so the page listener does not track it a second time.
    private boolean tabClicked;

    public static void start(Context context) {
        if (context != null) {
            context.startActivity(new Intent(context, StudyDruationActivity.class));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(com.blankj.utilcode.util.DeviceUtils.isTablet()){
            setContentView(R.layout.activity_study_duration_horizontal);
        } else {
            setContentView(R.layout.activity_study_duration);
        }

        ButterKnife.bind(this);
        setStatusBarAndNavigation(R.color.color_F7F7F7,R.color.black);
        setupTitleBar();
        loadData();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    /**
     * Maps a pager position to the period label sent with tracking events: 2 gives "year", 1 gives
     * "month", and every other value, including 0 or an out-of-range index, gives "week".
     */
    private String periodName(int position) {
        return 2 == position ? "year" : 1 == position ? "month" : "week";
    }

    /**
     * Hides the progress bar and also its parent container, so the whole loading and error overlay
     * disappears; the cast requires the parent to be a View.
     */
    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
        View parentView = (View) progressBar.getParent();
        parentView.setVisibility(View.GONE);
    }

    /**
     * Order matters: loadTabs builds the adapter and pager first, and only then is the page-change
     * listener attached to navView.
     */
    private void loadData() {
        loadTabs();
        setupPageListener();
    }

    private void setupPager(){
        // Always opens on the first tab, whatever value an earlier instance left in the shared
        // static field.
        selectedTab = 0;

        navView.setNabData(tabList);
        mContainerPager.setAdapter(pagerAdapter);
        navView.setViewPager(mContainerPager);
        // Tab clicks go through onTabSelected, which tracks the click before switching pages.
        navView.setOnTabClickListener(new SmartTabLayout.OnTabClickListener() {
            @Override
            public void onTabClicked(int position) {
                onTabSelected(position);
            }
        });
        // Any exception from selecting the first page is printed and swallowed, so it does not
        // abort onCreate.
        try {
            mContainerPager.setCurrentItem(selectedTab,false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setupTitleBar(){
        // Runs before the tabs load, so the loading overlay is already hidden when the pages
        // appear.
        hideProgress();

        ImageView btnBack = (ImageView) findViewById(R.id.title_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StudyDruationActivity.this.onBackPressed();
            }
        });
        btnBack.setImageResource(R.drawable.album_grey_background);

        CommonTextView textView = (CommonTextView) findViewById(R.id.title_text);
        textView.setText(R.string.study_duration_title);
        // Large screens get a title size of 26, others 22.
        textView.setTextSize(DeviceUtils.isLargeScreen(mActivity) ? 26:22);

        setStatusMargin(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, Utility.dp2px(50)));

    }

    private void loadTabs() {
        try {
            // A fixed JSON array of three entries with ids 1, 2 and 3; they fill pager positions 0
            // to 2, which periodName labels for tracking.
            String jsonStr = "[{\"id\":1,\"name\":\"周\"},{\"id\":2,\"name\":\"月\"},{\"id\":3,\"name\":\"年\"}]";
            List<CategoryTabBean> tabs = GsonUtils.fromJson(jsonStr,
                    new com.google.gson.reflect.TypeToken<List<CategoryTabBean>>() {
                    }.getType());

            // A null or empty parse result and any parse exception both end in onLoadFailed, and
            // then no adapter or pager is set up.
            if (tabs != null && tabs.size() > 0) {
                tabList.addAll(tabs);
                buildAdapter();
            } else {
                onLoadFailed();
            }
        } catch (Exception e) {
            e.printStackTrace();
            onLoadFailed();
        }
    }

    private void buildAdapter() {
        // Without an activity reference the adapter is never built and the pager stays empty.
        if (mActivity == null) {
            return;
        }

        FragmentPagerItems.Creator creator = FragmentPagerItems.with(mActivity);
        for (int i = 0; i < tabList.size(); i++) {
            CategoryTabBean tabModel = (CategoryTabBean) tabList.get(i);
            Bundle params = new Bundle();
            // Each page receives its tab id and name as arguments, stored under the key constants
            // defined on MyWordCardFragment.
            params.putInt(MyWordCardFragment.TAB_ID_KEY, tabModel.getId());
            params.putString(MyWordCardFragment.TAB_NAME_KEY, tabModel.getName());
            creator.add(FragmentPagerItem.of(
                    tabModel.getName(), StudyDurationFragment.class, params));
        }

        // The adapter is state-saving and sits on the support fragment manager; each page title
        // comes from its tab's name.
        pagerAdapter = new FragmentStatePagerItemAdapter(
                getSupportFragmentManager(),
                creator.create());

        // setupPager relies on pagerAdapter having been assigned just above.
        setupPager();
        onPagerReady();
    }

    private void onPagerReady() {

    }

    private void onLoadFailed() {

    }

    private void onTabSelected(int position) {
        // Every tab click is tracked, even a click on the current tab. tabClicked is then set only
        // when the page will really change. For example, clicking tab 2 while on 0 logs "year"
        // here and sets the flag, and onPageSelected(2) clears the flag instead of logging again.
        // Clicking the current tab leaves the flag false, because no page change follows.
        TrackSdk.onEvent("studytime", "studytime.click", TrackParams.instance.getLastView(), periodName(position), null);
        tabClicked = mContainerPager.getCurrentItem() != position;
        StudyDruationActivity.selectedTab = position;
        mContainerPager.setCurrentItem(position);
    }

    private void setupPageListener() {
        navView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A swipe arrives here with the flag false and is tracked here. A page change
                // started by a tab click was already tracked, so it only resets the flag.
                if (tabClicked) {
                    tabClicked = false;
                } else {
                    TrackSdk.onEvent("studytime", "studytime.click", TrackParams.instance.getLastView(), periodName(position), null);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
