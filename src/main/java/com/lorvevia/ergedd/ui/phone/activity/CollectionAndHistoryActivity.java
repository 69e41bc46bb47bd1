/*
 * Shows a two-page screen of saved items and history in a ViewPager whose tabs come from a fixed
 * JSON list. The clear button, the cache usage bar and the delete edit bar appear only on the
 * second page. onCreate reads the starting tab from the intent into the static currentTabIndex,
 * builds the views, parses the tabs, creates the adapter and pager, and only then attaches the
 * page listener. Tab clicks and swipes both update currentTabIndex and call updateClearButton,
 * which switches edit mode, cache loading and the edit bar. Edit mode runs through
 * DeleteActionEvent posts on EventBus, which this class also handles on the main thread, along
 * with events that refresh cache usage and the clear button.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorvevia.ergedd.event.AlbumsDeletedEvent;
import com.lorvevia.ergedd.event.AlbumUpdateEvent;
import com.lorvevia.ergedd.event.FlagEvent;
import com.lorvevia.ergedd.event.DeleteActionEvent;
import com.lorvevia.ergedd.event.MuteEvent;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.reflect.TypeToken;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.CategoryTabBean;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.fragment.CollectionFragment;
import com.lorvevia.ergedd.ui.phone.fragment.ProfileAlbumCacheFragment;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.util.SimpleObserver;
import com.lorvevia.ergedd.util.StorageUtils;
import com.lorvevia.ergedd.view.CommonTextView;
import com.lorvevia.ergedd.view.ProfileVideoCacheDeleteView;
import com.lorvevia.ergedd.view.SupportViewPagerFixed;
import com.lorvevia.ergedd.view.nav.WordCardNavView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentStatePagerItemAdapter;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;


/**
 * 收藏与历史页面
 */
@Route(path = "/home/collection")
public class CollectionAndHistoryActivity extends UIBaseActivity {
    /**
     * Static, so every instance of this activity shares it and it outlives any one of them.
     * onCreate overwrites it from the intent and defaults to 0, the first tab. Only the value 1
     * shows the clear button and the cache bar.
     */
    private static int currentTabIndex = 0;
    /**
     * Bound fields are public so the binding class in this package can assign and clear them. They
     * stay null until ButterKnife.bind runs in onCreate.
     */
    @BindView(R.id.smart_top_bar_layout)
    public WordCardNavView navView;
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
    @BindView(R.id.content_layout)
    public RelativeLayout contentLayout;
    @BindView(R.id.title_right_text)
    public CommonTextView clearBtn;
    @BindView(R.id.cache_usage)
    public View mCacheUsage;
    @BindView(R.id.cache_progress)
    public ProgressBar cacheProgressBar;
    @BindView(R.id.cache_text)
    public CommonTextView cacheText;

    /**
     * 是否处于 “管理模式”（编辑模式）
     */
    private boolean inEditMode = false;
    public final String wordCardTag = "my_word_card";
    public FragmentStatePagerItemAdapter pagerAdapter;
    /**
     * 用于 判断是否由 ViewPager 的滑动事件触发
     * 当点击 Tab 自动调用 setCurrentItem 时，此值置为 true
     */
    private boolean tabSelectedByClick = false;
    @BindView(R.id.profile_edit_view)
    public ProfileVideoCacheDeleteView mProfileEditView;
    /**
     * Tabs in parse order: a tab's index is its pager position, and its id picks the page fragment
     * in buildPagerAdapter.
     */
    private List<CategoryTabBean> categoryTabs = new ArrayList<>();

    /**
     * Opens this activity on the given page and does nothing for a null context. The index reaches
     * setCurrentItem in setupPager unchanged.
     */
    public static void startWithTab(Context context, int tabIndex) {
        if (context != null) {
            Intent intent = new Intent(context, CollectionAndHistoryActivity.class);
            intent.putExtra("tab_index", tabIndex);
            context.startActivity(intent);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_and_history);
        setStatusBarAndNavigation();
        // Binding has to follow setContentView so the bound views exist; every later step uses
        // them.
        ButterKnife.bind(this);
        // Read before initViews, because initViews calls updateClearButton, which branches on
        // currentTabIndex.
        currentTabIndex = getIntent().getIntExtra("tab_index", 0);
        initViews();
        initTabs();
    }

    private void initViews() {
        // 初始化顶部导航
        hideLoading();
        ImageView ivBack = findViewById(R.id.title_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        updateClearButton();
    }
    /**
     * loadTabs runs first, so the initial setCurrentItem in setupPager happens before the page
     * listener exists and never reaches onPageSelected. initViews has already set up the clear
     * button for the starting tab.
     */
    private void initTabs() {
        loadTabs();
        bindPageChangeListener();
    }

    /**
     * 加载 Tab 数据，处理空数据和异常
     */
    private void loadTabs() {

        try {
            // A fixed array of two entries with ids 1 and 2, so the empty branch and the catch
            // block run only if parsing fails or yields nothing.
            String json = "[{\"id\":1,\"name\":\"收藏\"},{\"id\":2,\"name\":\"历史\"}]";
            List<CategoryTabBean> tabList = GsonUtils.fromJson(json, new TypeToken<List<CategoryTabBean>>() {}.getType());

            // An empty or null result shows the error view and builds no adapter, so the pager has
            // no pages.
            if (tabList == null || tabList.size() <= 0) {
                showNetworkError();
                return;
            }

            categoryTabs.addAll(tabList);
            buildPagerAdapter();
        } catch (Exception e) {
            e.printStackTrace();
            showNetworkError();
        }
    }

    /**
     * 初始化 ViewPager 适配器，并绑定 Tab 点击
     */
    private void setupPager() {
        // The tab data reaches the nav view first. The pager gets its adapter before
        // navView.setViewPager, so it already holds pages when it is attached.
        navView.setNabData(categoryTabs);

        mContainerPager.setAdapter(pagerAdapter);
        navView.setViewPager(mContainerPager);
        // Clicks go through selectTab, so currentTabIndex and the clear button change at click
        // time rather than waiting for onPageSelected.
        navView.setOnTabClickListener(new SmartTabLayout.OnTabClickListener() {
            @Override
            public void onTabClicked(int position) {
                CollectionAndHistoryActivity.this.selectTab(position);
            }
        });
        try {
            // Jumps to the requested page without animation. Any exception is only printed and the
            // pager stays on page 0.
            mContainerPager.setCurrentItem(CollectionAndHistoryActivity.currentTabIndex, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 绑定 ViewPager 页面切换监听器
     */
    private void bindPageChangeListener() {
        navView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                // For a click that changes the page, selectTab has already done the work and set
                // the flag, so the selection it causes only clears the flag. Swipes arrive with
                // the flag false and update the index and the clear button here.
                if (tabSelectedByClick) {
                    tabSelectedByClick = false;
                } else {
                    CollectionAndHistoryActivity.currentTabIndex = position;
                    updateClearButton();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });
    }

    /**
     * 显示内容区域，隐藏错误提示
     */
    private void showContent() {
        contentLayout.setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.GONE);
    }

    /**
     * 显示网络错误提示，隐藏内容区域
     */
    private void showNetworkError() {
        contentLayout.setVisibility(View.GONE);
        mErrorView.setVisibility(View.VISIBLE);
        mErrorImage.setImageResource(R.drawable.error_network);
        mErrorTextView.setText(R.string.network_error);
    }

    /**
     * 隐藏加载进度圈
     */
    private void hideLoading() {
        progressBar.setVisibility(View.GONE);
        ((View) progressBar.getParent()).setVisibility(View.GONE);
    }

    /**
     * 手动触发切换 Tab
     */
    private void selectTab(int position) {
        // The flag is set only when the page will really change. setCurrentItem on the page
        // already shown fires no onPageSelected, so a true flag would stay set and swallow the
        // next swipe.
        tabSelectedByClick = position != mContainerPager.getCurrentItem();
        CollectionAndHistoryActivity.currentTabIndex = position;
        mContainerPager.setCurrentItem(position);
        updateClearButton();
    }

    /**
     * 刷新“清空”按钮状态
     */
    private void updateClearButton() {
        // Position 1 holds the ProfileAlbumCacheFragment page built from tab id 2. Only that page
        // sets up the clear button, the cache bar and the edit bar's page type.
        if (currentTabIndex == 1) {
            clearBtn.setText(R.string.history_record_clear);
            clearBtn.setTextSize(14);
            clearBtn.setVisibility(View.VISIBLE);

            // Large screens get a different text color and the typeface from Utility; other
            // screens change only the color.
            if (DeviceUtils.isLargeScreen(this)) {
                clearBtn.setTextColor(getResources().getColor(R.color.color_2E2E2E));
                clearBtn.setTypeface(Utility.getTypeface(this));
            } else {
                clearBtn.setTextColor(getResources().getColor(R.color.color_00B4FF));
            }

            // Each pass through this branch replaces the listener. The button toggles: the first
            // press enters edit mode and relabels the button as cancel, the second goes through
            // cancelEditMode.
            clearBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!inEditMode) {
                        inEditMode = true;
                        clearBtn.setText(R.string.cancel);
                        // onEventMainThread(DeleteActionEvent) below reacts to this action by
                        // showing the edit bar.
                        EventBus.getDefault().post(new DeleteActionEvent(
                                "ACTION_DELETE_ENTER_EDIT", -1, getAlbumType()));
                    } else {
                        CollectionAndHistoryActivity.this.cancelEditMode();
                    }
                }

            });
            mCacheUsage.setVisibility(View.VISIBLE);
            // Cache usage is computed again on every visit to this page.
            loadCacheUsage();
            mProfileEditView.setPageType("VIDEO");
        } else {
            // Leaving the page while editing posts the cancel event first, so edit state is not
            // carried over. The edit bar is then hidden and reset.
            if (inEditMode) {
                cancelEditMode();
            }
            clearBtn.setVisibility(View.GONE);
            mCacheUsage.setVisibility(View.GONE);
            resetProfileEditView();
        }
    }

    /**
     * 加载缓存占用情况（已用和总量）
     */
    private void loadCacheUsage() {
        if (cacheText == null || cacheProgressBar == null) {
            return;
        }
        // Sizes are read on a new thread and delivered on the main thread as a two-element list,
        // used size first and total second.
        Observable.create(new ObservableOnSubscribe<List<Long>>() {
                    @Override
                    public void subscribe(ObservableEmitter<List<Long>> subscriber) {
                        long usedSize = StorageUtils.getMoviesCacheSize() + 0;
                        // Total is the movies size plus the cache size. For example, 200 MB of
                        // cache and 800 MB from getMoviesSize give a total of 1000 MB.
                        long totalSize = StorageUtils.getMoviesSize()+usedSize;
                        List<Long> sizes = new ArrayList<Long>();
                        sizes.add(usedSize);
                        sizes.add(totalSize);
                        subscriber.onNext(sizes);
                        subscriber.onComplete();
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<List<Long>>() {

                    @Override
                    public void onNext(List<Long> longs) {
                        Long usedSize = longs.get(0);
                        Long totalSize = longs.get(1);
                        cacheProgressBar.setMax(1000);
                        // Progress uses a scale of 0 to 1000, in tenths of a percent. With 200 MB
                        // of 1000 MB: 200 * 1000 / 1000 = 200, drawn as 20 percent.
                        int progress = (int) (usedSize * 1000.0f / totalSize);
                        cacheProgressBar.setProgress(progress);
                        cacheText.setText(String.format(getString(R.string.storage_reduce), StorageUtils.formatSize(usedSize), StorageUtils.formatSize(totalSize)));
                        setVisibilityIfChanged(cacheText, View.VISIBLE);
                        setVisibilityIfChanged(cacheProgressBar, View.VISIBLE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the text and the bar are hidden, but the mCacheUsage
                        // container keeps its visibility.
                        setVisibilityIfChanged(cacheText, View.GONE);
                        setVisibilityIfChanged(cacheProgressBar, View.GONE);
                    }
                });
    }

    /**
     * 只有在状态变化时才设置视图的可见性
     */
    private void setVisibilityIfChanged(View view, int visibility) {
        if (view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }


    /**
     * 构建 ViewPager 的页面适配器
     */
    private void buildPagerAdapter() {
        // Without the host activity no adapter is built and showContent is never called.
        if (mActivity == null) {
            return;
        }
        FragmentPagerItems.Creator creator = FragmentPagerItems.with(mActivity);

        for (int i = 0; i < categoryTabs.size(); i++) {
            CategoryTabBean tab = categoryTabs.get(i);
            Bundle args = new Bundle();
            // Id 1 gets CollectionFragment and every other id gets ProfileAlbumCacheFragment. Each
            // page gets its own empty argument bundle.
            if(tab.getId()==1) {
                creator.add(FragmentPagerItem.of(tab.getName(), CollectionFragment.class, args));
            }else{
                creator.add(FragmentPagerItem.of(tab.getName(), ProfileAlbumCacheFragment.class, args));
            }
        }

        // setupPager attaches this adapter, and then showContent hides the error view.
        pagerAdapter = new FragmentStatePagerItemAdapter(getSupportFragmentManager(), creator.create());
        setupPager();
        showContent();
    }

    /**
     * 取消编辑状态
     */
    private void cancelEditMode() {
        // Resets the local flag and the label, then posts the cancel action. The handler below
        // hides and resets the edit bar in response.
        inEditMode = false;
        clearBtn.setText(R.string.history_record_clear);
        EventBus.getDefault().post(new DeleteActionEvent(
                "ACTION_DELETE_CANCEL", -1, getAlbumType()));
    }

    /**
     * The constant type tag carried by every DeleteActionEvent posted here.
     */
    private String getAlbumType() {
        return "ALBUM";
    }

    /**
     * EventBus delivers this on the main thread, following its onEventMainThread naming, so views
     * can be changed directly. Only CONFIRM ends edit mode here without posting anything. The
     * other actions change only the edit bar, and unknown actions are ignored.
     */
    public void onEventMainThread(DeleteActionEvent event) {
        switch (event.action) {
            case "ACTION_DELETE_ENTER_EDIT":
                showProfileEdit();
                break;
            case "ACTION_DELETE_CANCEL":

                resetProfileEditView();
                break;
            case "ACTION_DELETE_CONFIRM":
                inEditMode = false;
                clearBtn.setText(R.string.history_record_clear);
                resetProfileEditView();
                break;
            case "ACTION_DELETE_ALL_SELECTED":
                mProfileEditView.setSelectText(R.string.cancel_all_selected);
                mProfileEditView.setSelect(true);
                break;
            case "ACTION_DELETE_NOT_ALL_SELECTED":
            case "ACTION_DELETE_CANCEL_ALL_SELECTED":
                mProfileEditView.setSelectText(R.string.all_selected);
                mProfileEditView.setSelect(false);
                break;
            case "ACTION_DELETE_VIDEO_SELECTED":
                mProfileEditView.setState(event);
                break;

        }
    }

    /**
     * Hides the edit bar and clears its selection and select-all image. Does nothing once the
     * field has been nulled by unbind.
     */
    private void resetProfileEditView() {
        if (mProfileEditView != null) {
            mProfileEditView.setVisibility(View.GONE);
            mProfileEditView.reset();
            mProfileEditView.setSelectAllImg(false);
        }
    }

    private void showProfileEdit() {
        if (mProfileEditView != null) {
            mProfileEditView.setVisibility(View.VISIBLE);
            mProfileEditView.resetState();
        }
    }

    // ---------------------------------------- 系统接口 Methods ------------------------------------

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 判断是否为“返回键”
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While editing, the back key only leaves edit mode. super.onKeyDown is skipped, so
            // the activity stays open for this press.
            if (inEditMode) {
                cancelEditMode();
                return false; // 已处理事件，阻止系统默认行为
            }
        }
        return super.onKeyDown(keyCode, event); // 未处理事件，传递给系统处理
    }

    /**
     * Deleting albums changes the cache size, so the bar is computed again.
     */
    public void onEventMainThread(AlbumsDeletedEvent event) {
        loadCacheUsage();
    }

    /**
     * Album updates can change the cache size too, so they trigger the same reload.
     */
    public void onEventMainThread(AlbumUpdateEvent event) {
        loadCacheUsage();
    }
    public void onEventMainThread(MuteEvent event) {//通过事件通知当前是否全选或反选
        if (mProfileEditView != null) {
            mProfileEditView.setSelectAllImg(event.muted);
        }
    }
    /**
     * A null event hides the button, as a disabled flag does. Visibility here follows only the
     * event, not currentTabIndex.
     */
    public void onEventMainThread(FlagEvent event) {
        if(event!=null && event.getEnabled()){
            clearBtn.setVisibility(View.VISIBLE);
        }else{
            clearBtn.setVisibility(View.GONE);
        }
        loadCacheUsage();

    }

}
