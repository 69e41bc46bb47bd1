/*
 * Shows the child-mode home screen: a horizontal list of study lessons grouped by unit, a level
 * picker, and shortcut buttons that open other pages or, after a parent check, the main page or
 * VIP page. reloadData is the single entry point for refreshing. It shows the loading indicator
 * and fetches the study plans to settle currentLevelCode and the level title, then always starts a
 * refreshing loadLessons, whose groups flattenChildLessons turns into adapter items. Paging state
 * (currentPage, reachedEnd, requestState, loadGeneration) is shared between the scroll listener
 * and loadLessons. currentLessonIndex is set as a side effect of flattening and then used to
 * scroll to the current lesson. Level choices, retry taps and several bus events all lead back
 * into reloadData.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.data.ChildDataBean;
import com.lorvevia.ergedd.data.Lessons;
import com.lorvevia.ergedd.data.PlanDataBean;
import com.lorvevia.ergedd.data.RequestUIState;
import com.lorvevia.ergedd.data.User;
import com.lorvevia.ergedd.event.AppEvent;
import com.lorvevia.ergedd.event.CheckFreeVipEvent;
import com.lorvevia.ergedd.event.ClearStateEvent;
import com.lorvevia.ergedd.event.DurationEvent;
import com.lorvevia.ergedd.event.RefreshEvent;
import com.lorvevia.ergedd.event.UnlockEvent;
import com.lorvevia.ergedd.event.VisibilityEvent;
import com.lorvevia.ergedd.router.UrlRouter;
import com.lorvevia.ergedd.track.TrackParams;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.adapter.ChildItemAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.LevelAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener;
import com.lorvevia.ergedd.ui.phone.adapter.listener.TimeoutListener;
import com.lorvevia.ergedd.ui.phone.adapter.listener.ViewClickListener;
import com.lorvevia.ergedd.util.AppStartupManager;
import com.lorvevia.ergedd.util.ChannelUtils;
import com.lorvevia.ergedd.util.ConfigUtils;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.ergedd.util.ImageLoader;
import com.lorvevia.ergedd.util.LoginUtils;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.view.CommonTextView;
import com.lorvevia.ergedd.view.UnlockDialog;
import com.lorvevia.ergedd.view.freevip.FreeVipManager;
import com.lorvevia.track.TrackSdk;
import com.brironix.ergedd.api.Api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChildMainActivity extends UIBaseActivity {
    /**
     * 1-based page number sent to getStudyUnits; the scroll listener advances it before a
     * non-refresh load, a refresh resets it to 1, and a failed non-refresh load steps it back.
     */
    public int currentPage = 1;
    /**
     * Set once a page returns fewer than 20 groups or nothing, and cleared only by a refresh;
     * while true the scroll listener requests no more pages.
     */
    public boolean reachedEnd = false;
    /**
     * Level code sent with every lesson request; empty until loadLevels or a level tap sets it.
     */
    public String currentLevelCode = "";
    /**
     * Adapter position of the lesson marked current, written by flattenChildLessons as a side
     * effect and used by loadLessons as the smooth-scroll target.
     */
    public int currentLessonIndex = 0;
    @BindView(R.id.pbar_network_error_loading)
    public ProgressBar progressBar;
    @BindView(R.id.rcy_list)
    public RecyclerView rcy_list;
    @BindView(R.id.img_network_error_layout)
    public RelativeLayout errorLayout;
    @BindView(R.id.content_layout)
    public LinearLayout contentLayout;
    @BindView(R.id.text_network_error)
    public CommonTextView errorText;
    @BindView(R.id.tv_main_child_level)
    public TextView levelText;
    @BindView(R.id.img_network_error_default)
    public ImageView errorImg;
    @BindView(R.id.tv_retry)
    public TextView retryBtn;
    @BindView(R.id.ll_level_list)
    public LinearLayout leveListLayout;
    @BindView(R.id.child_level_close)
    public ImageView levelClose;
    @BindView(R.id.child_level_title)
    public TextView childLevelTitle;
    @BindView(R.id.ll_listen_test)
    public LinearLayout listenTest;
    @BindView(R.id.ll_word_card)
    public LinearLayout wordCard;
    @BindView(R.id.ll_parent_mode)
    public LinearLayout parentMode;
    @BindView(R.id.child_course_btn)
    public LinearLayout courseBtn;
    @BindView(R.id.child_game_btn)
    public LinearLayout gameBtn;
    @BindView(R.id.child_word_btn)
    public LinearLayout wordBtn;
    @BindView(R.id.child_ai_btn)
    public LinearLayout aiBtn;
    @BindView(R.id.ll_main_child_level)
    public LinearLayout levelBtn;
    @BindView(R.id.ll_all_category)
    public LinearLayout allCategory;

    public ChildItemAdapter childItemAdapter;
    public LevelAdapter levelAdapter;
    @BindView(R.id.level_list)
    public RecyclerView level_list;

    /**
     * Reused for each scroll to the current lesson; its target position is set again before every
     * startSmoothScroll call.
     */
    public RecyclerView.SmoothScroller smoothScroller;

    /**
     * Loading and loaded flags for lesson requests; isLoading stops the scroll listener and any
     * second non-refresh load from starting while one is running.
     */
    public final RequestUIState requestState = new RequestUIState();
    /**
     * Incremented by every loadLessons call that goes ahead; each callback captures its own value
     * and drops its result when a newer load has started, so a refresh wins over a slow earlier
     * page.
     */
    private int loadGeneration = 0;

    /**
     * Starts this screen, passing the optional uri as intent data; the context must be an Activity
     * because it is cast to cancel the transition animation.
     */
    public static void launch(Context context, Uri uri) {
        Intent intent = new Intent(context, ChildMainActivity.class);
        if (uri != null) intent.setData(uri);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Large screens use the horizontal layout; the same bindings below are applied to
        // whichever layout is set.
        if (DeviceUtils.isLargeScreen(this)) {
            setContentView(R.layout.activity_child_main_horizontal);
        } else {
            setContentView(R.layout.activity_child_main);
        }
        setFullScreen();
        // Binding has to follow setContentView and precede initViews, which uses the bound views
        // at once.
        ButterKnife.bind(this);
        // When the startup manager reports a timeout, the app is stopped through stopApp.
        AppStartupManager.getInstance().startApp(this, new TimeoutListener() {
            @Override
            public void onTimeout() {
                stopApp();
            }
        });
        initViews();
        // Runs after initViews so the adapters and the smooth scroller exist before any request
        // callback touches them.
        reloadData();
        TrackSdk.onEvent("home_show", "tab.show", TrackParams.instance.getGradeCode2(),"child.mode",null);
    }

    public final void initViews() {
        // The loading indicator starts hidden; reloadData shows it again right after.
        hideLoading();
        levelText.setTypeface(Utility.getTypeface(mActivity));
        rcy_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // No paging happens before the first page has filled the adapter, after the last
                // page, or while a request is running.
                if (childItemAdapter.getItemCount() == 0) return;
                if (reachedEnd || requestState.isLoading()) return;
                // The next page is requested only when the list can no longer scroll in the
                // positive vertical direction and the scroll moved that way; currentPage is
                // advanced first because loadLessons reads it.
                if (!recyclerView.canScrollVertically(1) && dy > 0) {
                    currentPage++;
                    loadLessons(false, currentLevelCode);
                }
            }
        });
        childItemAdapter = new ChildItemAdapter(mActivity);
        childItemAdapter.setOnCommonItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, Object item, int type, int position) {
                onLessonClick(v, (Lessons) item, type, position);
            }

            public void onLessonClick(View v, Lessons item, int type, int position) {
                Utility.beforeViewClick(v);
                // Track events use a 1-based position, so the first item reports 1.
                long watchNum = position + 1;
                TrackSdk.onEvent("child.mode", "home_click", TrackParams.instance.getGradeCode2(), "" + watchNum, "lesson");
                // Locked lessons only show a toast; unlocked ones open the lesson page with the
                // lesson's id and VIP flag.
                if (item.getLocked()) {
                    ToastUtil.showNonEmptyCenterToast("请先完成前一课程观看！");
                } else {
                    ChildAbstractActivity.launch(mActivity, item.getId(), item.is_vip());
                }
            }
        });
        childItemAdapter.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClicked(int position, View v) {
                // The listen-test entry in the list opens only when every lesson in the adapter is
                // unlocked; it then needs a login, and otherwise the pre-login flow starts.
                List<Lessons> lessons = childItemAdapter.getItems();
                if (allLessonsUnlocked(lessons, position)) {
                    TrackSdk.onEvent("child.mode", "home_click", TrackParams.instance.getGradeCode2(), null, "words");
                    if (Utility.isLoggedIn()) {
                        Utility.startListenTest();
                    } else {
                        preLoginCheck();
                    }
                } else {
                    ToastUtil.showNonEmptyCenterToast(getString(R.string.main_chile_listening_test_warn));
                }
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        rcy_list.setLayoutManager(layoutManager);
        rcy_list.setAdapter(childItemAdapter);

        levelAdapter = new LevelAdapter();
        levelAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, Object obj, int type, int position) {
                PlanDataBean bean = (PlanDataBean) obj;

                Utility.beforeViewClick(v);
                // Choosing a level hides the picker, makes that level current and turns off the
                // automatic showing of the picker on later loads.
                leveListLayout.setVisibility(View.GONE);
                currentLevelCode = bean.code;
                setLevelTitle(bean.title);
                Preferences.getInstance(AppContext.getApplication()).disableShowLevel();
                levelClose.setVisibility(View.VISIBLE);
                childLevelTitle.setVisibility(View.GONE);

                // An empty code is not saved, so the previously stored grade stays.
                if (!TextUtils.isEmpty(currentLevelCode))
                    Preferences.getInstance(AppContext.getApplication()).setGradeCode(currentLevelCode);
                if (Utility.isLoggedIn()) {
                    // A stored age of zero or less is replaced by 4 before the plan is bound.
                    int age = Preferences.getInstance(AppContext.getApplication()).getBabyAge();
                    if (age <= 0) {
                        age = 4;
                    }
                    String planLevel = Preferences.getInstance(AppContext.getApplication()).getGradeLevelId();
                    // Data reloads whether binding succeeds or fails, so the chosen level always
                    // drives the next lesson request; a guest user reloads at once without
                    // binding.
                    LoginUtils.bindUserPlan(age, currentLevelCode, planLevel, new BaseApiListener<User>() {
                        @Override
                        public void onApiSuccess(User user) {
                            reloadData();
                        }

                        @Override
                        public void onApiFailure(ApiErrorMessage failure) {
                            reloadData();
                        }
                    });
                } else {
                    reloadData();
                }
            }
        });

        // Snaps the target item to the start edge, so the current lesson lands at the left of the
        // horizontal list.
        smoothScroller = new LinearSmoothScroller(this) {
            @Override public int getHorizontalSnapPreference() {
                return SNAP_TO_START;
            }
        };
        LinearLayoutManager levelLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        level_list.setLayoutManager(levelLayoutManager);
        level_list.setAdapter(levelAdapter);

        // The promotional banner is set up only on small screens.
        if (!DeviceUtils.isLargeScreen(this)) {
            LinearLayout childMainActvityLayout = findViewById(R.id.child_main_actvity_layout);
            ImageView childMainActvityClose = findViewById(R.id.child_main_actvity_close);
            ImageView childMainActvityImg = findViewById(R.id.child_main_activity_img);
            // Remote config decides whether the banner may show ("1" enables it) and supplies its
            // link and image; the image is loaded only when its URL is non-empty.
            String enable = ConfigUtils.INSTANCE.getStringConfig("v2_in_study_page_take_vip_enable", "0");
            String childMainActvityUrl = ConfigUtils.INSTANCE.getStringConfig("v2_in_study_page_take_vip_link", "");
            String childMainActvityImgUrl = ConfigUtils.INSTANCE.getStringConfig("v2_in_study_page_take_vip_image", "");
            if (!TextUtils.isEmpty(childMainActvityImgUrl)) {
                ImageLoader.loadImageWithPlaceholderAndRadius(childMainActvityImgUrl, childMainActvityImg, true, R.drawable.default_image_horizontal, 8);
            }
            childMainActvityImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utility.beforeViewClick(view);
                    // Guests are sent to login first; signed-in users open the configured link
                    // when it is set.
                    if (!Utility.isLoggedIn()) {
                        preLoginCheck();
                    } else {
                        if (!TextUtils.isEmpty(childMainActvityUrl)) {
                            UrlRouter.openUrl(childMainActvityUrl);
                        }
                    }
                }
            });
            childMainActvityClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utility.beforeViewClick(view);
                    // Closing stores false in the preference that the check below reads, so the
                    // banner stays hidden on later launches.
                    Preferences.getInstance(mActivity).setChildMainActivityClose(false);
                    childMainActvityLayout.setVisibility(View.GONE);

                }
            });
            boolean isClose = Preferences.getInstance(mActivity).isChildMainActivityClose();
            // The banner shows only when the config flag is "1" and the stored preference is still
            // true.
            if ("1".equals(enable) && isClose) {
                childMainActvityLayout.setVisibility(View.VISIBLE);
            } else {
                childMainActvityLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Starts a pre-login; on success the login page opens, otherwise the phone-number verification
     * page opens, both with the same arguments.
     */
    public void preLoginCheck() {
        LoginUtils.checkPreLogin(new LoginUtils.LoginCallback() {
            @Override
            public void onSuccess() {
                Log.d(logTag, "启动授权页再预登录-预登录成功");
                ELoginActivity.startLoginWithOptions(mActivity, 0, 23717114, false);
            }

            @Override
            public void onFailed(String msg) {
                Log.e(logTag, "启动授权页再预登录-预登录失败 msg" + msg);
                PhoneNumberVerifyActivity.startWithParams(mActivity, 0, 23717114, false);
            }

        });
    }

    /**
     * Entry point for every refresh: shows the loading indicator and loads the levels, which in
     * turn always start a refreshing lesson load.
     */
    public final void reloadData() {
        showLoading();
        loadLevels();
    }

    /**
     * Loads one page of 20 groups. With isRefresh it restarts from page 1 and clears reachedEnd.
     * Otherwise it loads currentPage, which the scroll listener has already advanced. Only one
     * request runs at a time; a refresh supersedes one still in flight.
     */
    public final void loadLessons(boolean isRefresh, String levelCode) {
        // A refresh skips this guard and instead invalidates any running load through the
        // generation counter.
        if (!isRefresh && requestState.isLoading()) return;
        final int generation = ++loadGeneration;
        requestState.setLoading(true);
        requestState.setLoaded(false);
        if (isRefresh) {
            currentPage = 1;
            reachedEnd = false;
        }
        Api.getGrowthPlanService().getStudyUnits(currentPage, 20, levelCode)
                .enqueue(new BaseApiListener<List<ChildDataBean>>() {
                    @Override
                    public void onApiSuccess(List<ChildDataBean> response) {
                        // A callback from a superseded load is ignored entirely, including the
                        // loading flag, which the newer load now owns.
                        if (generation != loadGeneration) return;
                        hideLoading();
                        requestState.setLoading(false);

                        // Nothing returned for a refresh, or for the first data at all, shows the
                        // empty view and ends paging.
                        if ((response == null || response.size() == 0) && (isRefresh || childItemAdapter.getItemCount() == 0)) {
                            reachedEnd = true;
                            showEmptyView();
                            return;
                        }
                        // Example: a page of 12 groups is shorter than 20, so it is taken as the
                        // last one and paging stops.
                        if (response == null || response.size() < 20) {
                            reachedEnd = true;
                        }
                        // currentLessonIndex is cleared to -1 so that flattenChildLessons can
                        // reveal whether this page has a current lesson; when the page yields no
                        // lessons the old value is put back.
                        int previousIndex = currentLessonIndex;
                        currentLessonIndex = -1;
                        List<Lessons> lessons = response == null ? null : flattenChildLessons(response);
                        if (lessons == null || lessons.isEmpty()) {
                            currentLessonIndex = previousIndex;
                            return;
                        }
                        requestState.setLoaded(true);
                        // When appending, positions from flattening are relative to the new page,
                        // so they are shifted by the existing count. Example: with 40 items shown
                        // and the current lesson at 5 within the page, the index becomes 45; if
                        // the page has no current lesson, the previous index stays.
                        if (!isRefresh && childItemAdapter.getItemCount() != 0) {
                            int offset = childItemAdapter.getItemCount();
                            childItemAdapter.addItems(lessons);
                            currentLessonIndex = currentLessonIndex < 0 ? previousIndex : offset + currentLessonIndex;
                        } else {
                            // A refresh, or an empty adapter, replaces the whole list and keeps
                            // the index as computed from this page.
                            childItemAdapter.replaceItems(lessons);
                        }
                        // Clamps the index to the adapter's range before scrolling. A refresh whose
                        // lessons have no current one leaves it at -1, which scrolls to the top.
                        if (currentLessonIndex < 0 || currentLessonIndex >= childItemAdapter.getItemCount()) {
                            currentLessonIndex = 0;
                        }
                        smoothScroller.setTargetPosition(currentLessonIndex);
                        rcy_list.getLayoutManager().startSmoothScroll(smoothScroller);
                        showContent();
                    }
                    @Override
                    public void onApiFailure(ApiErrorMessage failure) {
                        if (generation != loadGeneration) return;
                        // A failed next-page load steps currentPage back so the next scroll asks
                        // for the same page again. Example: if page 3 fails, currentPage returns
                        // to 2.
                        if (!isRefresh) currentPage--;
                        requestState.setLoading(false);
                        hideLoading();
                        try {
                            ToastUtil.showCenterToast(failure.getMessage());
                            // The error view replaces the content only when nothing is shown yet;
                            // with items already listed, only the toast appears.
                            if (childItemAdapter.getItemCount() == 0) {
                                showErrorView();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    public final void loadLevels() {
        // Requests the study plans with argument 1; success and failure both go on to load lessons
        // for whatever currentLevelCode then holds.
        Api.getUserService().getStudyPlans(1).enqueue(new BaseApiListener<List<PlanDataBean>>() {
            @Override
            public void onApiSuccess(List<PlanDataBean> response) {
                try {
                    if (response != null && response.size() > 0) {
                        // The saved grade code picks the plan; the "code" and "title" entries that
                        // findPlan returns become the current level and the title text.
                        String selectedCode = Preferences.getInstance(AppContext.getApplication()).getGradeCode();
                        Map<String, String> titleMap = Utility.findPlan(response, selectedCode);
                        if (titleMap != null) {
                            currentLevelCode = titleMap.get("code");
                            String title = titleMap.get("title");
                            if (!TextUtils.isEmpty(title)) {
                                setLevelTitle(title);
                            }
                        }
                        levelAdapter.replaceLevels(response, currentLevelCode);
                        // With no saved grade, updateLevelView may open the picker for a first
                        // choice; otherwise the picker is closed and the close icon is shown.
                        if(TextUtils.isEmpty(selectedCode)){
                            updateLevelView();
                        }else{
                            if(leveListLayout.getVisibility()==View.VISIBLE){
                                leveListLayout.setVisibility(View.GONE);
                            }
                            levelClose.setVisibility(View.VISIBLE);
                            childLevelTitle.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    // Exceptions while applying the levels are printed, and the lesson load below
                    // still runs.
                    e.printStackTrace();
                }
                loadLessons(true, currentLevelCode);
            }

            @Override
            public void onApiFailure(ApiErrorMessage failure) {
                loadLessons(true, currentLevelCode);
            }
        });
    }

    /**
     * Returns false for a null or empty list or an index outside it; otherwise true only when no
     * non-null lesson in the whole list is locked, since the index is checked for range only.
     * Example: three lessons with the last one locked give false for any index.
     */
    public final boolean allLessonsUnlocked(List<Lessons> children, int index) {
        if (children == null || children.size() == 0) return false;
        if (index < 0 || index >= children.size()) return false;

        for (int i = 0; i < children.size(); i++) {
            Lessons parentLesson = children.get(i);
            if (parentLesson != null && parentLesson.getLocked()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Leaves child mode: forwards this screen's intent data to MainActivity, stores that the main
     * page should not show child mode, and finishes.
     */
    public final void goToMainAndFinish() {
        Uri uri = null;
        try {
            uri = getIntent().getData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Preferences.getInstance(this).setMainPageShowChildMode(false);
        MainActivity.startWithUri(mActivity, uri);
        this.finish();
    }

    public final String logTag = "childMain";

    /**
     * Changes the lesson objects in place. The first non-null lesson of each group takes the
     * group's id, level, title and description and shows the header, and the last lesson of a
     * group with more than one lesson shows the footer. Null groups and groups without lessons are
     * skipped.
     */
    public final List<Lessons> flattenChildLessons(List<ChildDataBean> children) {
        List<Lessons> flatLessons = new ArrayList<>();
        for (int i = 0; i < children.size(); i++) {
            ChildDataBean child = children.get(i);
            if (child == null) continue;

            int parentId = child.getId();
            String parentLevel = child.getLevel();
            String parentTitle = child.getTitle();
            String parentDescription = child.getDescription();

            List<Lessons> lessons = child.getLessons();
            if (lessons != null && lessons.size() > 0) {
                boolean firstChild = true;
                for (int j = 0; j < lessons.size(); j++) {
                    Lessons lesson = lessons.get(j);
                    if (lesson != null) {
                        if (firstChild) {
                            lesson.setParentId(parentId);
                            lesson.setParentLevel(parentLevel);
                            lesson.setParentTitle(parentTitle);
                            lesson.setParentDescription(parentDescription);
                            lesson.setShowHeader(true);
                            firstChild = false;
                        } else {
                            lesson.setShowHeader(false);
                        }

                        if (lessons.size() > 1 && j == lessons.size() - 1) {
                            lesson.setShowFoot(true);
                        } else {
                            lesson.setShowFoot(false);
                        }
                    }
                }
                flatLessons.addAll(lessons);
            }
        }

        // The current lesson is the last unlocked one before a locked one
        if (flatLessons.size() > 0) {
            for (int i = 0; i < flatLessons.size(); i++) {
                Lessons lesson = flatLessons.get(i);
                if (lesson != null) {
                    boolean current = false;
                    boolean nextLocked = true;
                    boolean lock = lesson != null ? lesson.getLocked() : true;
                    // The last lesson has no next one, so it counts as followed by a locked
                    // lesson. Example: locked flags [no, no, yes, yes] mark index 1 as current; if
                    // every lesson is unlocked, the last one is current.
                    Lessons nextLesson = (i+1 < flatLessons.size())? flatLessons.get(i + 1) : null;
                    if (nextLesson != null) {
                        nextLocked = nextLesson.getLocked();
                    }
                    // Every lesson that matches gets setCurrent(true), and currentLessonIndex ends
                    // at the last match.
                    if (!lock && nextLocked) {
                        currentLessonIndex = i;
                        current = true;
                    }

                    lesson.setCurrent(current);
                }
            }
        }

        return flatLessons;
    }

    /**
     * Returns the index before the matching level code, or 0 when the match is the first entry or
     * nothing matches. Example: a match at 3 returns 2. levelCode must not be null because equals
     * is called on it.
     */
    public final int findLevelIndex(ArrayList<PlanDataBean> levels, String levelCode) {
        int result = 0;
        if(levels != null && levels.size() >= 0) {
            for (int i = 0; i < levels.size(); i++) {
                PlanDataBean planDataBean = levels.get(i);
                if(planDataBean!=null){
                    if(levelCode.equals(planDataBean.code)){
                        int index = i-1;
                        if(index<0){
                            return result;
                        }else{
                            return index;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * The progress bar's parent container is shown and hidden along with it.
     */
    public final void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        ((View) progressBar.getParent()).setVisibility(View.VISIBLE);
    }

    public final void hideLoading() {
        progressBar.setVisibility(View.GONE);
        ((View) progressBar.getParent()).setVisibility(View.GONE);
    }

    public final void showContent() {
        contentLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the empty image for the screen size and the empty-state text, and swaps the content
     * for the error layout.
     */
    public final void showEmptyView() {
        if (DeviceUtils.isLargeScreen(mActivity)) {
            errorImg.setImageResource(R.drawable.main_child_empty_horizontal_new);
        } else {
            errorImg.setImageResource(R.drawable.main_child_empty_new);
        }
        errorText.setTextColor(getResources().getColor(R.color.color_2E2E2E));
        errorText.setText(getString(R.string.study_empty_text));
        retryBtn.setTextColor(getResources().getColor(R.color.color_2E2E2E));
        retryBtn.setBackgroundResource(R.drawable.shape_child_retry_new);
        contentLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the same look as the empty view but leaves errorText's current text unchanged.
     */
    public final void showErrorView() {
        contentLayout.setVisibility(View.GONE);
        if (DeviceUtils.isLargeScreen(mActivity)) {
            errorImg.setImageResource(R.drawable.main_child_empty_horizontal_new);
        } else {
            errorImg.setImageResource(R.drawable.main_child_empty_new);
        }
        errorText.setTextColor(getResources().getColor(R.color.color_2E2E2E));
        retryBtn.setTextColor(getResources().getColor(R.color.color_2E2E2E));
        retryBtn.setBackgroundResource(R.drawable.shape_child_retry_new);
        errorLayout.setVisibility(View.VISIBLE);
    }

    public final void setLevelTitle(String title) {
        levelText.setText(title);
    }

    /**
     * When the preference allows it, the picker opens with its title shown and the close icon
     * hidden, which marks the forced first choice; otherwise only the close icon shows.
     */
    public final void updateLevelView() {
        if (Preferences.getInstance(AppContext.getApplication()).isShowLevel()) {
            levelClose.setVisibility(View.GONE);
            childLevelTitle.setVisibility(View.VISIBLE);
            leveListLayout.setVisibility(View.VISIBLE);
            if (null != levelAdapter)
                levelAdapter.setSelectedGradeCode(currentLevelCode);
            // Scrolls to one level before the selected one, as computed by findLevelIndex.
            level_list.scrollToPosition(findLevelIndex(levelAdapter.levels, currentLevelCode));
        } else {
            levelClose.setVisibility(View.VISIBLE);
            childLevelTitle.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses go through the startup manager, and stopApp runs on its timeout callback.
        AppStartupManager.getInstance().onBackPressed(this, new TimeoutListener() {
            @Override
            public void onTimeout() {
                stopApp();
            }
        });
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent is handled as a scheme link, and then routing and feedback are scheduled.
        AppStartupManager.getInstance().handleSchemeIntent(intent);
        AppStartupManager.getInstance().scheduleRouteAndFeedback();
    }

    @Override
    public void onDestroy() {
        // Notifies the startup manager before the base class tears down.
        AppStartupManager.getInstance().onAppExit(this);
        super.onDestroy();
    }

    @OnClick({R.id.ll_vip, R.id.ll_level_list, R.id.ll_main_child_level, R.id.ll_collection, R.id.child_level_close,
            R.id.ll_word_card,R.id.ll_parent_mode,R.id.ll_listen_test,R.id.level_listen_test,R.id.child_course_btn,
            R.id.child_game_btn,R.id.child_word_btn,R.id.child_ai_btn,R.id.ll_all_category, R.id.tv_retry})
    public void onClick(View view) {
        // Every bound click passes through beforeButtonClick first.
        Utility.beforeButtonClick(view);
        switch (view.getId()) {
            // Toggles the level picker and syncs its selection and scroll position to the current
            // level.
            case R.id.ll_main_child_level:
                TrackSdk.onEvent("child.mode", "home_click", TrackParams.instance.getGradeCode2(), null, "degree ");
                if (leveListLayout.getVisibility() == View.VISIBLE) {
                    leveListLayout.setVisibility(View.GONE);
                } else {
                    leveListLayout.setVisibility(View.VISIBLE);
                }
                if (null != levelAdapter)
                    levelAdapter.setSelectedGradeCode(currentLevelCode);
                level_list.scrollToPosition(findLevelIndex(levelAdapter.levels, currentLevelCode));
                break;
            case R.id.ll_level_list:
                // Tapping the picker area closes it only when its title is hidden, so the forced
                // first-choice picker from updateLevelView cannot be dismissed this way.
                if (leveListLayout.getVisibility() == View.VISIBLE && childLevelTitle.getVisibility() == View.GONE)
                    leveListLayout.setVisibility(View.GONE);
                break;
            case R.id.child_level_close:
                if (leveListLayout.getVisibility() == View.VISIBLE)
                    leveListLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_retry:
                reloadData();
                break;
            case R.id.ll_collection:
                TrackSdk.onEvent("function_click", "mode.change.click", "0", null, null);
                ChildModeActivity.launch(mActivity, 3);
                break;
            case R.id.level_listen_test:
            case R.id.ll_listen_test:
                TrackSdk.onEvent("child.mode", "home_click", TrackParams.instance.getGradeCode2(), null, "words");
                if (Utility.isLoggedIn()) {
                    Utility.startListenTest();
                } else {
                    preLoginCheck();
                }
                break;
            case R.id.ll_word_card:
                TrackSdk.onEvent("child.mode","home_click",TrackParams.instance.getGradeCode2(),null,"vcard");
                ChildWordCardActivity.start(this);
                break;
            case R.id.ll_parent_mode:
                TrackSdk.onEvent("child.mode", "home_click", TrackParams.instance.getGradeCode2(), null, "parent");
                // Parent mode requires the parent-check dialog; both confirming and auto-unlocking
                // leave child mode.
                new UnlockDialog(mActivity, "请确认您是家长", null, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        goToMainAndFinish();
                    }
                }, new UnlockDialog.UnlockListener() {
                    @Override
                    public void onShown() {
                        TrackSdk.onEvent("function_show", "calculator.show", null, null, "parent.mode");
                    }

                    @Override
                    public void onAutoUnlocked() {
                        goToMainAndFinish();
                    }
                }, "parent.mode");
                break;
            case R.id.child_course_btn:
                TrackSdk.onEvent("child.mode","home_click",TrackParams.instance.getGradeCode2(),null,"course");
                String url1 = "kidsapp://router.example/home/courseAlbumPage?id=2";
                UrlRouter.openUrl(url1);
                break;
            case R.id.child_game_btn:
                TrackSdk.onEvent("child.mode","home_click",TrackParams.instance.getGradeCode2(),null,"game");
                String url2 = "kidsapp://router.example/home/gameTransitPage?id=75&orientation=landscape";
                UrlRouter.openUrl(url2);
                break;
            case R.id.child_word_btn:
                TrackSdk.onEvent("child.mode","home_click",TrackParams.instance.getGradeCode2(),null,"word");
                String url3 = "kidsapp://router.example/home/funLearnAlbumPage?id=1";
                UrlRouter.openUrl(url3);
                break;
            case R.id.child_ai_btn:
                TrackSdk.onEvent("child.mode","home_click",TrackParams.instance.getGradeCode2(),null,"ai");
                String url4 = "kidsapp://router.example/home/ai/onechat?id=1";
                String channel_name=ChannelUtils.getChannel();
                // For channels whose name contains the checked substring, the AI page requires a
                // login; other channels open it directly.
                if (!TextUtils.isEmpty(channel_name) && channel_name.contains("huawei")){
                    if (Utility.isLoggedIn()) {
                        if (!TextUtils.isEmpty(url4)) {
                            UrlRouter.openUrl(url4);
                        }
                    } else {
                        preLoginCheck();
                    }
                }else{
                    if (!TextUtils.isEmpty(url4)) {
                        UrlRouter.openUrl(url4);
                    }
                }
                break;
            case R.id.ll_all_category:
                TrackSdk.onEvent("child.mode","home_click",TrackParams.instance.getGradeCode2(),null,"classify");
                String url = "kidsapp://router.example/home/childCategory";
                if (!TextUtils.isEmpty(url)) {
                    UrlRouter.openUrl(url);
                }
                break;
            // The VIP page is gated by the same parent-check dialog; confirming or auto-unlocking
            // opens it.
            case R.id.ll_vip:
                new UnlockDialog(mActivity, "请确认您是家长", null, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Utility.openVipPage(mActivity,"", "child.mode","home","child.mode");
                    }
                }, new UnlockDialog.UnlockListener() {
                    @Override
                    public void onShown() {
                        TrackSdk.onEvent("function_show", "calculator.show", null, null, "openvip_vip");
                    }

                    @Override
                    public void onAutoUnlocked() {
                        Utility.openVipPage(mActivity,"", "child.mode","home","child.mode");
                    }
                }, "openvip_vip");
                break;

            default:
                break;
        }
    }

    /**
     * App events refresh the utility state through the startup manager.
     */
    public void onEventMainThread(AppEvent event) {
        AppStartupManager.getInstance().initUtilityState(this);
    }

    public void onEventMainThread(UnlockEvent event) {
        // Unlock events re-check the VIP status.
        AppStartupManager.getInstance().checkVipStatus(this);
    }

    /**
     * Duration events, and likewise the refresh and clear-state events below, each trigger a full
     * reload.
     */
    public void onEventMainThread(DurationEvent event) {
        reloadData();
    }

    public void onEventMainThread(CheckFreeVipEvent event) {
        // Only a check event carrying this code shows the free VIP offer.
        if(event.getCheckFreeVipCode() == 23717111){
            FreeVipManager.INSTANCE.checkAndShow(this, true, null);
        }
    }

    public void onEventMainThread(VisibilityEvent event) {
        // Reloads only when the event reports the screen as visible.
        if (event.visible) {
            reloadData();
        }
    }

    public void onEventMainThread(RefreshEvent event) {
        reloadData();
    }

    public void onEventMainThread(ClearStateEvent event) {
        reloadData();
    }


}
