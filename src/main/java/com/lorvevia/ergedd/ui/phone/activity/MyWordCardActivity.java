/*
 * Shows the user's word cards as swipeable pages, one MyWordCardFragment per tab, under
 * WordCardNavView. onCreate binds views with ButterKnife, reads the start tab from the "tab_index"
 * extra into the static currentTabIndex and lays out the title bar. loadTabs then parses a fixed
 * JSON list of tabs and builds the pager, or shows the empty state if it cannot. A blocking dialog
 * is shown straight after, and closing it finishes the activity. ShuffleEvent toggles the nav
 * view's spot.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.CategoryTabBean;
import com.lorvevia.ergedd.event.ShuffleEvent;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.fragment.MyWordCardFragment;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.view.CommonTextView;
import com.lorvevia.ergedd.view.SupportViewPagerFixed;
import com.lorvevia.ergedd.view.nav.WordCardNavView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentStatePagerItemAdapter;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/home/wordCard")
public class MyWordCardActivity extends UIBaseActivity {

    @BindView(R.id.smart_top_bar_layout)
    public WordCardNavView navView;
    @BindView(R.id.content_layout)
    public RelativeLayout contentLayout;
    @BindView(R.id.title_layout)
    public RelativeLayout titleLayout;
    @BindView(R.id.pager_fragment_video_container)
    public SupportViewPagerFixed mContainerPager;
    @BindView(R.id.pbar_network_error_loading)
    public ProgressBar progressBar;
    @BindView(R.id.img_network_error_layout)
    public LinearLayout mErrorView;
    @BindView(R.id.img_network_error_default)
    public ImageView mErrorImage;
    @BindView(R.id.text_network_error)
    public CommonTextView mErrorTextView;

    /**
     * Raw list of CategoryTabBean items filled by loadTabs. buildPagerAdapter casts each item
     * back.
     */
    public final List tabList = new ArrayList();
    public FragmentStatePagerItemAdapter pagerAdapter;
    /**
     * Static, so the value is shared across instances and outlives the activity. Each onCreate
     * overwrites it from the intent.
     */
    public static int currentTabIndex = 0;
    /**
     * selectTab sets this before a page change caused by a tap, and onPageSelected clears it.
     */
    public boolean userSelectingTab;
    public final String PAGE_NAME = "my_word_card";


    /**
     * A null context is ignored. Without the extra, onCreate falls back to tab 0.
     */
    public static void start(Context context, int tabIndex) {
        if (context != null) {
            Intent intent = new Intent(context, MyWordCardActivity.class);
            intent.putExtra("tab_index", tabIndex);
            context.startActivity(intent);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_word_card);
        setStatusBarAndNavigation();
        // Must come before setupTitleBar and setupContent, because both use the bound fields.
        ButterKnife.bind(this);
        currentTabIndex = getIntent().getIntExtra("tab_index", 0);
        setupTitleBar();
        setupContent();
    }

    public final void setupContent() {
        loadTabs();
        setupPageListener();
        // 弹窗关闭后结束页面
        Utility.showBlockingDialog(mActivity, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface object) {
                finish();
            }
        });

    }


    public final void setupTitleBar() {
        hideProgress();
        ((ImageView) findViewById(R.id.title_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // If no status bar height is reported (0 or less), the 50dp title bar gets a 30dp top
        // margin; otherwise it gets none. A width of -1 is MATCH_PARENT.
        int statusBar = ImmersionBar.getStatusBarHeight(mActivity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, Utility.dp2px(50));
        if (statusBar <= 0) {
            params.topMargin = Utility.dp2px(30);
        } else {
            params.topMargin = 0;
        }
        titleLayout.setLayoutParams(params);
    }

    public final void setupPageListener() {
        navView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (userSelectingTab) {
                    userSelectingTab = false;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public final void loadTabs() {
        try {
            // The tab list is fixed JSON parsed by Gson into CategoryTabBean, and its two entries
            // (ids 1 and 2) give two pages. A parse exception or an empty list shows the empty
            // state.
            List list = (List) GsonUtils.fromJson("[{\"id\":1,\"name\":\"分类\"},{\"id\":2,\"name\":\"学过\"}]", (new TypeToken<List<CategoryTabBean>>() {
            }).getType());
            if (list != null && list.size() > 0) {
                tabList.addAll(list);
                buildPagerAdapter();
            } else {
                showEmptyState();
            }
        } catch (Exception e) {
            e.printStackTrace();
            showEmptyState();
        }
    }

    public final void buildPagerAdapter() {
        if (mActivity == null) {
            return;
        }

        // Each tab becomes a MyWordCardFragment page with the tab's id and name as arguments, and
        // the name is used as the page title.
        FragmentPagerItems.Creator builder = FragmentPagerItems.with(mActivity);
        for (int i = 0; i < tabList.size(); i++) {
            CategoryTabBean tab = (CategoryTabBean) tabList.get(i);
            Bundle args = new Bundle();
            args.putInt(MyWordCardFragment.TAB_ID_KEY, tab.getId());
            args.putString(MyWordCardFragment.TAB_NAME_KEY, tab.getName());
            builder.add(FragmentPagerItem.of(tab.getName(), MyWordCardFragment.class, args));
        }

        pagerAdapter = new FragmentStatePagerItemAdapter(getSupportFragmentManager(), builder.create());
        setupPager();
        showContent();
    }

    public final void setupPager() {
        navView.setNabData(tabList);
        mContainerPager.setAdapter(pagerAdapter);
        navView.setViewPager(mContainerPager);
        navView.setOnTabClickListener(new SmartTabLayout.OnTabClickListener() {
            @Override
            public void onTabClicked(int position) {
                selectTab(position);
            }
        });
        try {
            // Opens the start tab without animation. Any exception is only printed.
            mContainerPager.setCurrentItem(currentTabIndex, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void selectTab(int position) {
        // The flag is set before the page changes so that the page listener can tell this change
        // came from a tap.
        userSelectingTab = true;
        currentTabIndex = position;
        mContainerPager.setCurrentItem(position);
    }

    public final void hideProgress() {
        // Hides both the bar and its parent container.
        progressBar.setVisibility(View.GONE);
        ((View) progressBar.getParent()).setVisibility(View.GONE);
    }

    public final void showContent() {
        contentLayout.setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.GONE);
    }

    /**
     * Shows the error view with the empty image and text. contentLayout is left as it was.
     */
    public final void showEmptyState() {
        mErrorView.setVisibility(View.VISIBLE);
        mErrorImage.setImageResource(R.drawable.word_card_empty);
        mErrorTextView.setText(R.string.my_word_card_empty);
    }

    public void onEventMainThread(ShuffleEvent event) {
        // The spot follows the event's shuffled flag.
        if (navView != null) {
            navView.setSpotVisible(event.shuffled);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
