/*
 * Runs the phone home screen: a bottom bar of four BottomItemView tabs switches between four
 * UIBaseFragment pages that share one container, and only one page is visible at a time. onCreate
 * takes back the tagged pages after the activity is recreated, creates any page that is still
 * missing, and reopens the tab index saved in Preferences. Every switch runs selectTabIndex, then
 * selectTab, then showFragment, which hides the other pages, records currentTabIndex and saves it.
 * EventBus handlers and AppStartupManager drive startup, back handling, logout and the profile red
 * dot, and dispatchTouchEvent hands each touch to the page for currentTabIndex before normal
 * dispatch.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.NetworkUtils;
import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.data.ProfileRedPoint;
import com.lorvevia.ergedd.event.AppEvent;
import com.lorvevia.ergedd.event.CardReadyEvent;
import com.lorvevia.ergedd.event.CheckFreeVipEvent;
import com.lorvevia.ergedd.event.CloseEvent3;
import com.lorvevia.ergedd.event.DeleteActionEvent;
import com.lorvevia.ergedd.event.LoginRequiredEvent;
import com.lorvevia.ergedd.event.NoNetworkEvent;
import com.lorvevia.ergedd.event.RefreshFeedEvent;
import com.lorvevia.ergedd.event.ShowMineTabEvent;
import com.lorvevia.ergedd.event.UnlockEvent;
import com.lorvevia.ergedd.event.UserChangedEvent;
import com.lorvevia.ergedd.router.RouterHelper;
import com.lorvevia.ergedd.track.TrackParams;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.base.UIBaseFragment;
import com.lorvevia.ergedd.ui.phone.adapter.listener.TimeoutListener;
import com.lorvevia.ergedd.ui.phone.fragment.FilmListFragment;
import com.lorvevia.ergedd.ui.phone.fragment.HomeFragment;
import com.lorvevia.ergedd.ui.phone.fragment.ProfileFragment;
import com.lorvevia.ergedd.ui.phone.fragment.SceneFragment;
import com.lorvevia.ergedd.util.AppStartupManager;
import com.lorvevia.ergedd.util.LogoutUtils;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.view.BottomItemView;
import com.lorvevia.ergedd.view.freevip.FreeVipManager;
import com.lorvevia.track.TrackSdk;
import com.brironix.ergedd.api.Api;

import de.greenrobot.event.EventBus;

@Route(path = "/home/main")
public class MainActivity extends UIBaseActivity implements NetworkUtils.OnNetworkStatusChangedListener {

    /**
     * selectTab styles child i of tabGroup as tab i, so the order of these buttons in the layout
     * must match the indexes 0 to 3 used by their click listeners.
     */
    public BottomItemView videoTabButton;
    public BottomItemView gradeTabButton;
    public BottomItemView studyTabButton;
    public BottomItemView profileTabButton;
    /**
     * These are kept as fields so that showFragment can find the tab index by comparing
     * identities, and so that restoreFragments can reuse instances the FragmentManager recreated.
     */
    public UIBaseFragment collectionFragment;
    public UIBaseFragment sceneFragment;
    public UIBaseFragment filmFragment;
    public UIBaseFragment profileFragment;
    public LinearLayout tabGroup;
    public View boundaryView;

    /**
     * addFragment uses these tags when it adds a page and restoreFragments uses them to find it
     * again. A page added under another tag is not found after recreation, and initFragments then
     * creates and adds a second instance.
     */
    public final String TAG_COLLECTION_NAME = "TAG_COLLECTION";
    public final String TAG_SCENE_NAME = "TAG_SCENE";
    public final String TAG_FILM_NAME = "TAG_FILM";
    public final String TAG_PROFILE_NAME = "TAG_PROFILE";
    /**
     * Visible page, 0 to 3. Only showFragment writes it, and dispatchTouchEvent reads it to route
     * touches.
     */
    public int currentTabIndex = 0;

    public static void start(Context context) {
        startWithUri(context, null);
    }

    /**
     * 启动主界面, 可携带 Uri
     */
    public static void startWithUri(Context context, Uri uri) {
        // The cast after startActivity requires an Activity context. overridePendingTransition(0,
        // 0) removes the exit animation, and onCreate removes the enter animation, so the switch
        // shows no animation.
        Intent intent = new Intent(context, MainActivity.class);
        if (uri != null) {
            intent.setData(uri);
        }
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        setContentView(R.layout.activity_phone_main);
        // 路由参数注入
        RouterHelper.getInstance().inject(this);
        // A saved state means the FragmentManager already holds the old pages. They are taken back
        // here, before initFragments, so that it does not build fresh duplicates.
        if (savedInstanceState != null) {
            restoreFragments();
        }

        // AppStartupManager runs the startup sequence. If it reports a timeout, the listener ends
        // the app through stopApp.
        AppStartupManager.getInstance().startApp(this, new TimeoutListener() {
            @Override
            public void onTimeout() {
                stopApp();
            }
        });

        // 初始化底部按钮和四个 Fragment, 并显示上次保存的 TAB
        bindViews();
        // Must run after bindViews, because selectTab writes to tabGroup and boundaryView.
        initFragments();
        bindClickListeners();
    }

    public final void bindViews() {
        boundaryView = findViewById(R.id.boundary);
        tabGroup = (LinearLayout) findViewById(R.id.rgroup_main_phone_tab);
        videoTabButton = (BottomItemView) findViewById(R.id.btn_phone_main_video);
        gradeTabButton = (BottomItemView) findViewById(R.id.btn_phone_main_grade);
        studyTabButton = (BottomItemView) findViewById(R.id.btn_phone_main_study);
        profileTabButton = (BottomItemView) findViewById(R.id.btn_phone_main_profile);
    }

    public final void bindClickListeners() {
        // Each listener switches tabs first and then logs a navigation.click event labelled with
        // the same title string that selectTab stores in TrackParams.
        videoTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTabIndex(0);
                TrackSdk.onEvent("home_show", "navigation.click", TrackParams.instance.getGradeCode2(), null, null, getString(R.string.baby_song_watch), null);
            }
        });
        gradeTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTabIndex(1);
                TrackSdk.onEvent("home_show", "navigation.click", TrackParams.instance.getGradeCode2(), null, null, getString(R.string.scene), null);
            }
        });
        studyTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTabIndex(2);
                TrackSdk.onEvent("home_show", "navigation.click", TrackParams.instance.getGradeCode2(), null, null, getString(R.string.film), null);
            }
        });
        profileTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTabIndex(3);
                TrackSdk.onEvent("home_show", "navigation.click", TrackParams.instance.getGradeCode2(), null, null, getString(R.string.mine), null);
            }
        });
    }

    public final void initFragments() {
        // showFragment writes this value on every switch. A value outside 0 to 3 makes selectTab
        // show no page and style every button as unselected.
        int index = Preferences.getInstance(AppContext.getApplication()).getLastTabIndex();
        // The null checks keep any instance taken back by restoreFragments, so only pages that are
        // missing get a new instance.
        if (collectionFragment == null) {
            collectionFragment = new HomeFragment();
        }
        if (sceneFragment == null) {
            sceneFragment = new SceneFragment();
        }
        if (filmFragment == null) {
            filmFragment = new FilmListFragment();
        }
        if (profileFragment == null) {
            profileFragment = ProfileFragment.newInstance("");
        }
        // The unread count request is asynchronous, so the red dot can appear after the saved tab
        // is already shown.
        refreshRedPoint();
        selectTabIndex(index);
    }

    @Override
    public void onResume() {
        try {
            System.gc();
        } catch (Exception e) {

        }
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * 从 FragmentManager 恢复已有的 Fragment
     */
    public final void restoreFragments() {
        // A tag that is not found leaves its field null, and initFragments then creates that page.
        // The casts require that every tagged fragment is a UIBaseFragment.
        FragmentManager manager = getSupportFragmentManager();
        if (manager.findFragmentByTag(TAG_COLLECTION_NAME) != null) {
            collectionFragment = (UIBaseFragment) manager.findFragmentByTag(TAG_COLLECTION_NAME);
        }
        if (manager.findFragmentByTag(TAG_SCENE_NAME) != null) {
            sceneFragment = (UIBaseFragment) manager.findFragmentByTag(TAG_SCENE_NAME);
        }
        if (manager.findFragmentByTag(TAG_FILM_NAME) != null) {
            filmFragment = (UIBaseFragment) manager.findFragmentByTag(TAG_FILM_NAME);
        }
        if (manager.findFragmentByTag(TAG_PROFILE_NAME) != null) {
            profileFragment = (UIBaseFragment) manager.findFragmentByTag(TAG_PROFILE_NAME);
        }
    }

    /**
     * selectTabIndex -> selectTab
     * 更新底部TAB, 然后显示主体内容Fragment
     */
    public final void selectTabIndex(int index) {
        this.selectTab(index);
    }

    /**
     * 选择TAB, 并显示对应的Fragment
     */
    public final void selectTab(int index) {
        // Tab 1 uses the dark bar theme and the other tabs use the light one. The tab title is
        // stored in TrackParams before the page is shown.
        if (index == 0) {
            applyTabTheme(false);
            TrackParams.instance.setTabName(getString(R.string.baby_song_watch));
            showFragment(collectionFragment, sceneFragment, filmFragment, profileFragment);
        } else if (index == 1) {
            applyTabTheme(true);
            TrackParams.instance.setTabName(getString(R.string.scene));
            showFragment(sceneFragment, collectionFragment, filmFragment, profileFragment);
        } else if (index == 2) {
            applyTabTheme(false);
            TrackParams.instance.setTabName(getString(R.string.film));
            showFragment(filmFragment, collectionFragment, sceneFragment, profileFragment);
        } else if (index == 3) {
            applyTabTheme(false);
            TrackParams.instance.setTabName(getString(R.string.mine));
            // On the profile tab, the red dot is cleared and notifications are marked read before
            // the page is shown.
            refreshProfileIfNeeded();
            showFragment(profileFragment, collectionFragment, sceneFragment, filmFragment);
        }
        // On dark tab 1, every title keeps its activated style and only the selected icon differs.
        // On any other tab, each view is first reset with deactivate and then gets selected or
        // deselected styles; for index 2, child 2 is selected and children 0, 1 and 3 are
        // deselected.
        for (int i = 0; i < tabGroup.getChildCount(); i++) {
            BottomItemView tabView = (BottomItemView) tabGroup.getChildAt(i);
            if (index == 1) {
                tabView.activateTitle();
                if (i == index) {
                    tabView.selectIcon();
                } else {
                    tabView.activateIcon();
                }
            } else {
                tabView.deactivateTitle();
                tabView.deactivateIcon();
                if (i == index) {
                    tabView.selectTitle();
                    tabView.selectIcon();
                } else {
                    tabView.deselectTitle();
                    tabView.deselectIcon();
                }
            }
        }
    }

    /**
     * Dark uses a color_1C1C1E bar with a transparent boundary line. Light uses a white bar with a
     * color_F0F0F0 line.
     */
    public final void applyTabTheme(boolean dark) {
        if (dark) {
            tabGroup.setBackgroundColor(getResources().getColor(R.color.color_1C1C1E));
            boundaryView.setBackgroundColor(getResources().getColor(R.color.transparent));
        } else {
            tabGroup.setBackgroundColor(getResources().getColor(R.color.white));
            boundaryView.setBackgroundColor(getResources().getColor(R.color.color_F0F0F0));
        }
    }

    /**
     * 显示选中的TAB Fragment, 并隐藏其他Fragment
     */
    public final void showFragment(UIBaseFragment showFragment, UIBaseFragment... hideFragments) {
        try {
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // All changes go into one transaction. Hidden pages that are not yet added are added and
        // then hidden, so after the first switch every non-null page sits in the container.
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        for (UIBaseFragment fragment : hideFragments) {
            if (fragment != null) {
                if (!fragment.isAdded()) {
                    addFragment(ft, fragment);
                }
                ft.hide(fragment);
            }
        }
        if (!showFragment.isAdded()) {
            addFragment(ft, showFragment);
        }
        ft.show(showFragment);
        // initListeners runs on every show, before the transaction commits, because the commit is
        // applied asynchronously.
        showFragment.initListeners();
        // commitAllowingStateLoss lets a switch go through even after state has been saved (for
        // example the delayed showMineTab), at the risk that the switch is not kept on restore.
        ft.commitAllowingStateLoss();


        //取消删除模式
        EventBus.getDefault().post(new DeleteActionEvent("ACTION_DELETE_CANCEL", -1, "VIDEO_AND_AUDIO"));
        // The index comes from object identity. A page that matches no field leaves it unchanged.
        // The stored value is the tab that initFragments reopens on the next launch.
        if (showFragment == collectionFragment) {
            currentTabIndex = 0;
        } else if (showFragment == sceneFragment) {
            currentTabIndex = 1;
        } else if (showFragment == filmFragment) {
            currentTabIndex = 2;
        } else if (showFragment == profileFragment) {
            currentTabIndex = 3;
        }
        Preferences.getInstance(AppContext.getApplication()).setLastTabIndex(currentTabIndex);

    }

    public final void addFragment(FragmentTransaction ft, Fragment fragment) {
        // The tag is picked by type. A fragment of any other type is added with an empty tag, and
        // restoreFragments never finds it.
        String tag = "";
        if (fragment instanceof HomeFragment) {
            tag = TAG_COLLECTION_NAME;
        } else if (fragment instanceof SceneFragment) {
            tag = TAG_SCENE_NAME;
        } else if (fragment instanceof FilmListFragment) {
            tag = TAG_FILM_NAME;
        } else if (fragment instanceof ProfileFragment) {
            tag = TAG_PROFILE_NAME;
        }
        ft.add(R.id.rlayout_main_phone_container, fragment, tag);
    }

    public final void refreshProfileIfNeeded() {
        // This acts only while the dot is visible, so one mark-read request goes out for each
        // unread state. The dot is hidden at once without waiting for the response.
        if (profileTabButton.isSpotVisible()) {
            profileTabButton.setSpotVisible(false);
            fetchConfig();
        }
    }

    public final void fetchConfig() {
        // The request result is ignored on both success and failure.
        Api.getReadService().markNotificationsRead().enqueue(new BaseApiListener<Void>() {
            @Override
            public void onApiSuccess(Void data) {

            }

            @Override
            public void onApiFailure(ApiErrorMessage error) {

            }
        });
    }

    public void showMineTab() {
        // Switches the tab first, then notifies subscribers.
        selectTabIndex(3);
        EventBus.getDefault().post(new ShowMineTabEvent());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Pages are detached before AppStartupManager's exit handling and super.onDestroy. At this
        // point state may already be saved, so a plain commit could throw.
        detachFragments();
        AppStartupManager.getInstance().onAppExit(this);
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent's scheme is handled first, and then routing is scheduled.
        AppStartupManager.getInstance().handleSchemeIntent(intent);
        AppStartupManager.getInstance().scheduleRouteAndFeedback();
    }


    public final void detachFragments() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (collectionFragment != null) {
            ft.detach(collectionFragment);
        }
        if (sceneFragment != null) {
            ft.detach(sceneFragment);
        }
        if (filmFragment != null) {
            ft.detach(filmFragment);
        }
        if (profileFragment != null) {
            ft.detach(profileFragment);
        }
        ft.commitAllowingStateLoss();
    }


    public final void refreshRedPoint() {
        // An unread count above 0 shows the dot, and a null body or a count of 0 hides it. A
        // failed request leaves the dot as it was.
        Api.getReadService().getNotifications().enqueue(new BaseApiListener<ProfileRedPoint>() {
            @Override
            public void onApiSuccess(ProfileRedPoint data) {
                if (data != null && data.getUnread_count() > 0) {
                    profileTabButton.setSpotVisible(true);
                } else {
                    profileTabButton.setSpotVisible(false);
                }
            }

            @Override
            public void onApiFailure(ApiErrorMessage error) {

            }
        });
    }

    /**
     * 返回键交由 AppStartupManager 处理
     */
    @Override
    public void onBackPressed() {
        // AppStartupManager decides what the back key does. If its timeout fires, the app is
        // stopped.
        AppStartupManager.getInstance().onBackPressed(this, new TimeoutListener() {
            @Override
            public void onTimeout() {
                stopApp();
            }
        });
    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onConnected(NetworkUtils.NetworkType networkType) {

    }

    public void onEventMainThread(UserChangedEvent userChanged) {
    }

    public void onEventMainThread(AppEvent event) {
        AppStartupManager.getInstance().initUtilityState(this);
    }

    /**
     * Without a network, this calls selectTab directly to open tab 3, with the same result as
     * selectTabIndex, and shows the toast.
     */
    public void onEventMainThread(NoNetworkEvent event) {
        selectTab(3);
        ToastUtil.showCenterToastResOnce(R.string.no_network_please_watch_cache_video);
    }

    public void onEventMainThread(UnlockEvent event) {
        AppStartupManager.getInstance().checkVipStatus(this);
    }

    public void onEventMainThread(CheckFreeVipEvent event) {
        // Only this exact code starts the free VIP check. Every other code is ignored.
        if (event.getCheckFreeVipCode() == 23717111) {
            FreeVipManager.INSTANCE.checkAndShow(this, true, null);
        }
    }

    public void onEventMainThread(CloseEvent3 event) {
        finish();
    }

    public void onEventMainThread(RefreshFeedEvent event) {
        refreshRedPoint();
    }

    public void onEventMainThread(CardReadyEvent event) {
        // Clears the dot and marks notifications read whenever the dot is visible, even if the
        // profile tab is not selected.
        refreshProfileIfNeeded();
    }

    public void onEventMainThread(LoginRequiredEvent event) {
        // Logs out, starts MainActivity again, shows a toast, and 800 ms later switches this
        // instance to the profile tab. Any exception along the way is swallowed.
        try {
            LogoutUtils.logoutWithTrack();
            MainActivity.start(mActivity);
            ToastUtil.showCenterToastRes(R.string.login_out_warn);
            tabGroup.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showMineTab();
                }
            }, 800);
        } catch (Exception e) {

        }
    }

    /**
     * 将触摸事件分发给当前 TAB 对应的 Fragment
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // On every dispatch, the current page sees the event before the normal view dispatch. The
        // page's handler cannot consume the event, because its result is not used and super's
        // result is always returned. The instanceof checks guard the casts.
        if (this.currentTabIndex == 0 && collectionFragment != null && collectionFragment instanceof HomeFragment) {
            HomeFragment fragment = (HomeFragment) collectionFragment;
            fragment.handleTouch(ev);
        } else if (this.currentTabIndex == 1 && sceneFragment != null && sceneFragment instanceof SceneFragment) {
            SceneFragment fragment = (SceneFragment) sceneFragment;
            fragment.onTouch(ev);
        } else if (this.currentTabIndex == 2 && filmFragment != null && filmFragment instanceof FilmListFragment) {
            FilmListFragment fragment = (FilmListFragment) filmFragment;
            fragment.handleTouch(ev);
        } else if (this.currentTabIndex == 3 && profileFragment != null && profileFragment instanceof ProfileFragment) {
            ProfileFragment fragment = (ProfileFragment) profileFragment;
            fragment.handleScrollTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }
}
