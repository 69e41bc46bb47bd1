/*
 * Builds the home screen. It shows a loading bar, asks the album service for category tabs for the
 * saved grade code and the config service for a floating promotion, then builds a view pager with
 * one StudyFragment page per kept tab. Only the first returned category is kept, and a successful
 * response is cached as JSON in Preferences so a failed request can fall back to it. The
 * selected-tab state (currentPage, currentCategoryId, currentCategoryName) is shared by swipe
 * handling, tab clicks and the history click, which copies it into TrackParams. Five EventBus
 * events lead to clearAndReload, and reconnecting to the network reruns initData.
 */
package com.lorvevia.ergedd.ui.phone.fragment;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.google.gson.reflect.TypeToken;
import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.data.CategoryTabBean;
import com.lorvevia.ergedd.data.FloatDataBean;
import com.lorvevia.ergedd.event.ClearStateEvent;
import com.lorvevia.ergedd.event.PaySuccessEvent;
import com.lorvevia.ergedd.event.RefreshEvent;
import com.lorvevia.ergedd.event.SheetChangedEvent;
import com.lorvevia.ergedd.event.VisibilityEvent;
import com.lorvevia.ergedd.router.UrlRouter;
import com.lorvevia.ergedd.track.TrackParams;
import com.lorvevia.ergedd.ui.base.UIBaseFragment;
import com.lorvevia.ergedd.ui.phone.VipWebActivity;
import com.lorvevia.ergedd.ui.phone.activity.HistoryRecordActivity;
import com.lorvevia.ergedd.ui.phone.activity.SearchActivity;
import com.lorvevia.ergedd.util.DateUtils2;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.ergedd.util.ImageLoader;
import com.lorvevia.ergedd.util.SpannableUtils;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.view.CommonTextView;
import com.lorvevia.ergedd.view.SupportViewPagerFixed;
import com.lorvevia.ergedd.view.nav.CommonNavView;
import com.lorvevia.track.TrackSdk;
import com.brironix.ergedd.api.Api;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentStatePagerItemAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself on the default EventBus in onCreate and unregisters in onDestroy, so its
 * onEventMainThread handlers only fire between those two callbacks.
 */
public class HomeFragment extends UIBaseFragment implements NetworkUtils.OnNetworkStatusChangedListener {
    private LinearLayout gradeTextLayout;
    private TextView gradeText;
    private LinearLayout searchLayout;
    private LinearLayout historyContainer;
    private CommonNavView topNavView;
    private SupportViewPagerFixed viewPager;
    private RelativeLayout contentLayout;
    private LinearLayout networkErrorLayout;
    private ImageView networkErrorImage;
    private CommonTextView networkErrorText;
    private ProgressBar loadingBar;

    // 浮动内容
    private ImageView floatBgImage;
    private ImageView floatCloseButton;

    private FragmentStatePagerItemAdapter pagerAdapter;
    /**
     * Set by selectTab when a click really moves the pager. The onPageSelected that follows then
     * skips its "slide" event, so a single click is not tracked twice.
     */
    private boolean tabClickPending = false;

    /**
     * Static, so every instance shares it and any other code reading HomeFragment.currentPage sees
     * the last value written. buildTabs resets it to 0.
     */
    public static int currentPage = 0;
    /**
     * True once an ACTION_MOVE arrives after ACTION_DOWN; handleTouch reads it on ACTION_UP.
     */
    private boolean scrolling = false;
    private boolean loading = false;

    // 分类 Tab 数据
    private final List<CategoryTabBean> categoryTabs = new ArrayList<>();
    /**
     * Stays -1 until a tab bean is read. It appears in the tab tracking label and in
     * TrackParams.setLevel.
     */
    private int currentCategoryId = -1;
    private String currentCategoryName = "";
    private final String pageName = "home";

    // 浮动部分
    private String floatLink = "";
    /**
     * Key under which the dismissal date is stored and read in Preferences, so closing one
     * promotion does not hide a promotion with a different id.
     */
    private int floatId = 0;

    /**
     * 应用当前主题到HomeFragment
     */
    private void applyTheme() {
        setStatusBarColorsWithDark(R.color.color_F7F7F7, R.color.black, true);
    }

    public HomeFragment() {
        // Required empty public constructor
    }

    /**
     * Paired with createNetworkListener, which hands this fragment in as the listener for
     * onConnected and onDisconnected.
     */
    @Override
    public boolean needNetworkListener() {
        return true;
    }

    @Override
    public void onLazyAfterView() {
        super.onLazyAfterView();
        // 设置初始状态栏颜色
        setStatusBarColorsWithDark(R.color.color_F7F7F7, R.color.black, true);
    }

    @Override
    public void bindViews(View view) {
        gradeTextLayout = (LinearLayout) view.findViewById(R.id.grade_text_layout);
        gradeText = (TextView) view.findViewById(R.id.grade_text);
        gradeText.setTypeface(Utility.getTypeface(hostActivity));
        searchLayout = (LinearLayout) view.findViewById(R.id.search_layout);
        historyContainer = (LinearLayout) view.findViewById(R.id.history_container);
        topNavView = (CommonNavView) view.findViewById(R.id.smart_top_bar_layout);
        topNavView.setVisibility(View.GONE);
        viewPager = (SupportViewPagerFixed) view.findViewById(R.id.pager_fragment_video_container);
        contentLayout = (RelativeLayout) view.findViewById(R.id.content_layout);
        networkErrorLayout = (LinearLayout) view.findViewById(R.id.img_network_error_layout);
        networkErrorImage = (ImageView) view.findViewById(R.id.img_network_error_default);
        networkErrorText = (CommonTextView) view.findViewById(R.id.text_network_error);
        loadingBar = (ProgressBar) view.findViewById(R.id.pbar_network_error_loading);
        floatBgImage = (ImageView) view.findViewById(R.id.activity_float_bg);
        floatCloseButton = (ImageView) view.findViewById(R.id.activity_float_close);
        // Must run after every view above is bound, because each listener dereferences these
        // fields.
        bindClickListeners();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void initListeners() {

    }

    private void bindClickListeners() {
        gradeTextLayout.setOnClickListener(view -> {
        });

        searchLayout.setOnClickListener(v -> {
            // Guards against a double tap opening two search screens.
            Utility.preventRepeatedClick(v);
            SearchActivity.start(requireContext());
            TrackSdk.onEvent("search", "search_entrance", null, null, "home");
        });

        historyContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackSdk.onEvent("function_click", "home.righttop.history", null, null, null);
                // Copies the current tab into the shared TrackParams singleton before starting the
                // history screen, so the state the user came from is set when that screen opens.
                com.lorvevia.ergedd.track.TrackParams tp = com.lorvevia.ergedd.track.TrackParams.INSTANCE;
                tp.setLevel(currentCategoryId);
                tp.setItemId(currentCategoryName);
                tp.setTabName(getString(R.string.baby_song_watch));
                tp.setSubTitle("home.righttop.history");
                HistoryRecordActivity.start(hostActivity);
            }
        });

        topNavView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Updated even when the flag short-circuits below, so currentPage always matches
                // the pager.
                currentPage = position;
                // A tab click already updated the category fields and logged a "click" event in
                // selectTab. Consuming the flag here stops a second "slide" event.
                if (tabClickPending) {
                    tabClickPending = false;
                    return;
                }
                if (categoryTabs != null) {
                    // categoryTabs is final and never null. After a load it holds one element, so
                    // position 0 is the only page it can return.
                    CategoryTabBean bean = categoryTabs.get(position);
                    if (bean != null) {
                        currentCategoryId = bean.getId();
                        currentCategoryName = bean.getName();
                    }
                }
                // The label is "tab_" followed by the id and the truncated name. For example, id
                // 12 gives "tab_12" plus the truncated name.
                TrackSdk.onEvent("home_show", "tab_show", "slide", null, "home",
                        "tab_" + currentCategoryId + TrackParams.INSTANCE.truncate(currentCategoryName), null);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // 关闭按钮
        floatCloseButton.setOnClickListener(view -> {
            Utility.preventRepeatedClick(view);
            floatBgImage.setVisibility(View.GONE);
            floatCloseButton.setVisibility(View.GONE);
            // Stores today's date as yyyy-MM-dd under floatId. loadFloatData compares that string
            // with today's date and keeps the promotion hidden until the date changes.
            String yymmdd = DateUtils2.formatTimestamp(System.currentTimeMillis(), "yyyy-MM-dd");
            Preferences.getInstance(getContext()).setActivityFloatShow(yymmdd, floatId);
            TrackSdk.onEvent("home_show", "float.close", "discount", null, null);
        });
        floatBgImage.setOnClickListener(v -> {
            Utility.preventRepeatedClick(v);
            VipWebActivity.setTrackInfo("home", "float_discount", "home");
            // With an empty link the tap only records tracking and navigates nowhere.
            if (!android.text.TextUtils.isEmpty(floatLink)) {
                UrlRouter.openUrl(floatLink);
            }
            TrackSdk.onEvent("home_show", "float.click", "discount", null, null);
        });
    }

    @Override
    public int getLayoutId() {
        // Both layouts must contain every id cast in bindViews, or the casts fail at bind time.
        if (DeviceUtils.isLargeScreen(getActivity())) {
            return R.layout.fragment_home_horizontal;
        } else {
            return R.layout.fragment_home;
        }
    }

    @Override
    public NetworkUtils.OnNetworkStatusChangedListener createNetworkListener() {
        return this;
    }

    @Override
    public void initData() {
        showLoadingBar();
        // The grade code comes from application-wide preferences, not from this fragment's
        // arguments.
        String gradeCode = Preferences.getInstance(AppContext.getApplication()).getGradeCode();
        setGradeTextColored("Hula", 0);
        // The two requests are started back to back and complete independently. The float request
        // does not depend on the tab result.
        loadCategories(gradeCode);
        loadFloatData();
    }

    /**
     * 加载动态分类
     */
    private void loadCategories(String gradeCode) {
        loading = true;

        Api.getAlbumService().getAlbumTabs(gradeCode).enqueue(new BaseApiListener<List<CategoryTabBean>>() {
            @Override
            public void onApiSuccess(List<CategoryTabBean> data) {
                // Hidden first on both paths so the spinner never stays up, whatever branch
                // follows.
                hideLoadingBar();
                try {
                    if (data != null && data.size() > 0) {
                        categoryTabs.clear();
                        // 仅保留第一个分类访问
                        categoryTabs.add(data.get(0));
                        try {
                            buildTabs();
                            // Runs after buildTabs, so if buildTabs throws, the cache keeps its
                            // previous contents and the error view is shown.
                            Preferences.getInstance(getContext()).setHomeBbkCategory(GsonUtils.toJson(data));
                        } catch (Exception e) {
                            showNetworkError();
                        }
                    } else {
                        // A null or empty list shows the empty image and text. Unlike
                        // showNetworkError, this does not hide contentLayout.
                        showEmptyView();
                    }
                    // Skipped if the outer catch fires, so loading can stay true after a failure
                    // on this path.
                    loading = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    showNetworkError();
                }
            }

            @Override
            public void onApiFailure(ApiErrorMessage error) {
                hideLoadingBar();
                try {
                    // 请求失败时使用缓存的分类
                    String cachedTabsJson = Preferences.getInstance(getContext()).getHomeBbkCategory();
                    List<CategoryTabBean> data = GsonUtils.fromJson(cachedTabsJson,
                            new TypeToken<List<CategoryTabBean>>() {
                            }.getType());
                    if (data != null && data.size() > 0) {
                        categoryTabs.clear();
                        // 仅保留第一个分类访问
                        categoryTabs.add(data.get(0));
                        buildTabs();
                    } else {
                        ToastUtil.showCenterToast(error.getMessage());
                        showNetworkError();
                    }
                } catch (Exception e) {
                    showNetworkError();
                }
                // Cleared after every failure outcome, including the exception path.
                loading = false;
            }
        });
    }

    /**
     * colorIndex is taken modulo the palette length, so any non-negative index picks a colour. For
     * example, 7 with a 5-entry palette selects entry 2. A negative index gives a negative
     * remainder and an out-of-bounds access.
     */
    private void setGradeTextColored(String grade, int colorIndex) {
        gradeText.setText(SpannableUtils.colorFirstWord(grade,
                getResources().getColor(R.color.color_2E2E2E),
                getResources().getColor(Utility.colorResIds[colorIndex % Utility.colorResIds.length])));
    }

    /**
     * 根据 categoryTabs 构建 ViewPager + Tab
     */
    private void buildTabs() {
        // Network callbacks can arrive after the fragment has left its activity. Building pages
        // without one would fail, so the build is skipped.
        if (getActivity() == null) {
            return;
        }

        currentPage = 0;
        if (categoryTabs != null) {
            // get(0) needs at least one tab. Both callers add one before calling buildTabs.
            CategoryTabBean bean = categoryTabs.get(currentPage);
            if (bean != null) {
                currentCategoryId = bean.getId();
                currentCategoryName = bean.getName();
            }
        }

        FragmentPagerItems.Creator pagers = FragmentPagerItems.with(hostActivity);
        for (int i = 0; i < categoryTabs.size(); i++) {
            CategoryTabBean category = categoryTabs.get(i);
            Bundle args = new Bundle();
            // Each page gets its own category bean and index through its arguments bundle.
            args.putSerializable(StudyFragment.dataArgKey, category);
            args.putInt(StudyFragment.indexArgKey, i);
            FragmentPagerItem pager =
                    FragmentPagerItem.of(category.getName(), StudyFragment.class, args);
            pagers.add(pager);
        }

        // Uses the child fragment manager so the StudyFragment pages are nested inside this
        // fragment.
        pagerAdapter = new FragmentStatePagerItemAdapter(getChildFragmentManager(), pagers.create());

        setupViewPager();
        showContent();
    }

    /**
     * ViewPager + Tab 初始化
     */
    private void setupViewPager() {
        // The nav receives its tab data and the pager gets its adapter before the nav is bound to
        // the pager. The nav's tabs are built from that adapter.
        topNavView.setNabData(categoryTabs);
        viewPager.setAdapter(pagerAdapter);
        topNavView.setViewPager(viewPager);
        topNavView.setOnTabClickListener(new SmartTabLayout.OnTabClickListener() {
            @Override
            public void onTabClicked(int position) {
                selectTab(position);
            }
        });

        // 记录当前选中的 tab
        try {
            // Jumps to the stored page without animation. Any exception is only printed.
            viewPager.setCurrentItem(currentPage, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void selectTab(final int position) {
        // The flag is set only when the page will change. Setting the current item again does not
        // fire onPageSelected, so a flag raised then would linger and swallow the next swipe's
        // tracking.
        tabClickPending = viewPager.getCurrentItem() != position;
        viewPager.setCurrentItem(position);
        currentPage = position;
        if (categoryTabs != null) {
            CategoryTabBean bean = categoryTabs.get(position);
            if (bean != null) {
                currentCategoryId = bean.getId();
                currentCategoryName = bean.getName();
            }
        }
        TrackSdk.onEvent("home_show", "tab_show", "click", null, "home",
                "tab_" + currentCategoryId + TrackParams.INSTANCE.truncate(currentCategoryName), null);
    }

    /**
     * Not wired to any view here; the host must pass touch events in. A gesture counts as a scroll
     * only if at least one ACTION_MOVE came between DOWN and UP.
     */
    public void handleTouch(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            scrolling = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            scrolling = true;
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (scrolling) {
                TrackSdk.onEvent("function_show", "scroll.action", null, null, "mine");
            }
            scrolling = false;
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Status bar colours are applied again 100 ms after becoming visible, on top of the
        // immediate call in onLazyAfterView.
        applyThemeDelayed();
        TrackSdk.onEvent("home_show", "navigation.show", com.lorvevia.ergedd.track.TrackParams.INSTANCE.getGradeCode2(), null, null, getString(R.string.baby_song_watch), null);
    }

    private void applyThemeDelayed() {
        try {
            // Posts to the main looper, so applyTheme runs on the UI thread whichever thread calls
            // onVisible.
            new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(() -> applyTheme(), 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onInvisible() {
    }

    private void showLoadingBar() {
        // The parent container is toggled too, so the whole loading area appears and disappears
        // with the bar.
        loadingBar.setVisibility(View.VISIBLE);
        ((View) loadingBar.getParent()).setVisibility(View.VISIBLE);
    }

    private void hideLoadingBar() {
        loadingBar.setVisibility(View.GONE);
        ((View) loadingBar.getParent()).setVisibility(View.GONE);
    }

    private void showContent() {
        // Also hides the error layout, so a successful rebuild after an error or empty result
        // removes that view.
        contentLayout.setVisibility(View.VISIBLE);
        networkErrorLayout.setVisibility(View.GONE);
    }

    private void showNetworkError() {
        contentLayout.setVisibility(View.GONE);
        networkErrorLayout.setVisibility(View.VISIBLE);
        networkErrorImage.setImageResource(R.drawable.error_network);
        networkErrorText.setText(R.string.network_error);
    }

    private void showEmptyView() {
        // Leaves contentLayout as it was, so old pages can still sit behind the empty message.
        networkErrorLayout.setVisibility(View.VISIBLE);
        networkErrorImage.setImageResource(R.drawable.empty_data);
        networkErrorText.setText(R.string.data_empty);
    }

    /**
     * Empties the tab list and drops the adapter reference, then reloads. The pager keeps its old
     * adapter until buildTabs installs a new one.
     */
    private void clearAndReload() {
        if (categoryTabs != null) {
            categoryTabs.clear();
        }
        if (pagerAdapter != null) {
            pagerAdapter = null;
        }
        initData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is paired with the isRegistered check in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * With this EventBus, an onEventMainThread method is delivered on the main thread, so it can
     * touch views directly.
     */
    public void onEventMainThread(SheetChangedEvent event) {
        clearAndReload();
    }

    @Override
    public void onConnected(NetworkUtils.NetworkType networkType) {
        // Reruns initData without clearing first. The category handlers clear categoryTabs
        // themselves before adding to it.
        initData();
    }

    @Override
    public void onDisconnected() {
    }

    /**
     * 获取活动悬浮窗口数据
     */
    private void loadFloatData() {
        Api.getConfigService().getFloatIcons().enqueue(new BaseApiListener<FloatDataBean>() {
            @Override
            public void onApiSuccess(FloatDataBean data) {
                if (data == null) {
                    floatBgImage.setVisibility(View.GONE);
                    floatCloseButton.setVisibility(View.GONE);
                    return;
                }
                // The link and id are stored even when the icon URL is empty. The tap handler and
                // close button then use these values.
                String imageUrl = data.getIcon();
                floatLink = data.getLink();
                floatId = data.getId();
                // An empty icon URL leaves the float views as they were rather than hiding them.
                if (!android.text.TextUtils.isEmpty(imageUrl)) {
                    String yymmdd = Preferences.getInstance(getContext()).getActivityFloatShow(floatId);
                    String currentDate = DateUtils2.formatTimestamp(System.currentTimeMillis(), "yyyy-MM-dd");
                    // 今天是否已经关闭过浮动窗口
                    if (!android.text.TextUtils.isEmpty(yymmdd) && yymmdd.equals(currentDate)) {
                        floatBgImage.setVisibility(View.GONE);
                        floatCloseButton.setVisibility(View.GONE);
                        return;
                    }
                    // 加载悬浮窗口图标
                    ImageLoader.loadImageWithPlaceholderRes(imageUrl, floatBgImage,
                            true, R.drawable.default_activity_float);
                    floatBgImage.setVisibility(View.VISIBLE);
                    floatCloseButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onApiFailure(ApiErrorMessage error) {
                floatBgImage.setVisibility(View.GONE);
                floatCloseButton.setVisibility(View.GONE);
            }
        });
    }

    /**
     * This event and the next three, like SheetChangedEvent, all rebuild the home tabs from
     * scratch through clearAndReload.
     */
    public void onEventMainThread(final VisibilityEvent event) {
        clearAndReload();
    }

    public void onEventMainThread(final RefreshEvent event) {
        clearAndReload();
    }

    public void onEventMainThread(final ClearStateEvent event) {
        clearAndReload();
    }

    public void onEventMainThread(final PaySuccessEvent event) {
        clearAndReload();
    }

}
