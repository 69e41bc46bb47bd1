/*
 * Abstract fragment base that fixes the order of view setup and runs lazy loading only once the
 * view exists and the page is visible. onAttach stores the host. onCreateView inflates getLayoutId
 * and calls initViews then bindViews, and onViewCreated marks viewCreated before calling initData.
 * lazyLoad fires from setUserVisibleHint(true) and from onResume whenever both viewCreated and
 * userVisible hold, while hiding or pausing calls onPageInvisible. Subclasses that return true
 * from needNetworkListener have the listener from createNetworkListener registered in onCreate and
 * removed in onDestroy.
 */
package com.lorvevia.ergedd.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.NetworkUtils;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.gyf.immersionbar.components.ImmersionFragment;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.data.StudyPlan;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.util.Utility;
import com.umeng.analytics.MobclickAgent;

/**
 * Fragment基类
 */
public abstract class UIBaseFragment extends ImmersionFragment {
    // 用来判断当前的fragment是否创建了view
    public boolean viewCreated;
    /**
     * Set only by setUserVisibleHint and false at start, so a fragment that never gets a
     * visibility hint never lazy loads.
     */
    public boolean userVisible;
    /**
     * Set in onAttach(Activity). The network listener is registered and removed only while it is
     * non-null, and adjustTopBarMargin reads the status bar height from it.
     */
    public FragmentActivity hostActivity;
    /**
     * Self reference assigned in onCreate.
     */
    public Fragment fragment;
    public StudyPlan studyPlan = new StudyPlan();
    public NetworkUtils.OnNetworkStatusChangedListener networkListener;
    /**
     * Prevents registering twice and lets onDestroy remove only what onCreate added; stays false
     * when registration threw.
     */
    public boolean networkListening = false;

    /**
     * Left empty, so this base applies no bar styling unless a subclass overrides this or calls
     * one of the helpers below.
     */
    @Override
    public void initImmersionBar() {

    }

    /**
     * Follows the same rule as the activity's setStatusMargin, but searches the given root view.
     * top_bar gets a 30dp top margin when the reported status bar height is 0 or less, else 0, and
     * unknown param types are ignored.
     */
    public void adjustTopBarMargin(View rootView, Object object) {
        View view = rootView.findViewById(R.id.top_bar);
        if (null != view) {
            int statusBarHeight = ImmersionBar.getStatusBarHeight(hostActivity);
            if (object instanceof RelativeLayout.LayoutParams) {
                if (statusBarHeight <= 0) {
                    ((RelativeLayout.LayoutParams) object).topMargin = Utility.dp2px(30);
                } else {
                    ((RelativeLayout.LayoutParams) object).topMargin = 0;
                }
                view.setLayoutParams((RelativeLayout.LayoutParams) object);
            } else if (object instanceof LinearLayout.LayoutParams) {
                if (statusBarHeight <= 0) {
                    ((LinearLayout.LayoutParams) object).topMargin = Utility.dp2px(30);
                } else {
                    ((LinearLayout.LayoutParams) object).topMargin = 0;
                }
                view.setLayoutParams((LinearLayout.LayoutParams) object);
            } else if (object instanceof ConstraintLayout.LayoutParams) {
                if (statusBarHeight <= 0) {
                    ((ConstraintLayout.LayoutParams) object).topMargin = Utility.dp2px(30);
                } else {
                    ((ConstraintLayout.LayoutParams) object).topMargin = 0;
                }
                ((ConstraintLayout.LayoutParams) object).topToTop = 0;
                view.setLayoutParams((ConstraintLayout.LayoutParams) object);
            }
        }
    }

    /**
     * A null error or an empty message shows nothing; otherwise the message appears as a centered
     * toast.
     */
    public void showError(ApiErrorMessage error) {
        if (error == null) {
            return;
        }
        if (!TextUtils.isEmpty(error.getMessage())) {
            ToastUtil.showCenterToast(error.getMessage());
        }
    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Precondition: the host is a FragmentActivity, or this cast throws ClassCastException.
        this.hostActivity = (FragmentActivity) activity;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragment = this;
        // Registration needs a subclass opt-in, an attached host and no earlier registration; any
        // Throwable is swallowed and leaves networkListening false.
        if (needNetworkListener() && hostActivity != null && !networkListening) {
            try {
                networkListener = createNetworkListener();
                NetworkUtils.registerNetworkStatusChangedListener(networkListener);
                networkListening = true;
            } catch (Throwable e) {
            }
        }
    }

    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is not attached to the container. initViews runs before bindViews receives the
        // root, and viewCreated is still false at this point.
        View rootView = inflater.inflate(getLayoutId(), container, false);
        initViews();
        bindViews(rootView);
        return rootView;
    }

    public void onDetach() {
        super.onDetach();
    }

    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that lazyLoadIfVisible and onUserHidden do nothing until a new view is
        // created.
        viewCreated = false;
    }

    public void onDestroy() {
        super.onDestroy();
        try {
            // Uses the same conditions as registration, asking needNetworkListener again, and
            // swallows any failure.
            if (needNetworkListener() && hostActivity != null && networkListener != null && networkListening) {
                NetworkUtils.unregisterNetworkStatusChangedListener(networkListener);
                networkListening = false;
            }
        } catch (Throwable e) {
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        // initData runs once per created view; lazyLoad is not called here and waits for onResume
        // or a visibility hint.
        initData();
    }

    /**
     * 对用户的可见性发生了变化
     *
     * @param isVisibleToUser true:用户可见        false：不可见
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        try {
            // userVisible is set before the load check reads it and cleared only after
            // onUserHidden runs. Exceptions from either callback are caught and logged.
            if (isVisibleToUser) {
                userVisible = true;
                // If the hint arrives before the view exists, nothing loads now; the later
                // onResume then runs lazyLoad.
                lazyLoadIfVisible();
            } else {
                try {
                    onUserHidden();
                } finally {
                    userVisible = false;
                }
            }
        } catch (Exception e) {
            Log.w("UIBaseFragment", "visibility change callback failed", e);
        }
    }

    public void onPause() {
        super.onPause();
        // Page timing here uses the full class name, while the activity base uses the simple name.
        MobclickAgent.onPageEnd(this.getClass().getName());
        // Called on every pause, so onPageInvisible can run twice when a page that was already
        // hidden is also paused.
        onPageInvisible();
    }

    public void onPageInvisible() {
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getName());
        // A visible page loads on every resume and on every hint back to visible, so lazyLoad must
        // tolerate repeated calls.
        lazyLoadIfVisible();
    }

    public final void onUserHidden() {
        // Hiding before the view exists skips the callback.
        if (!viewCreated) {
            return;
        }
        onPageInvisible();
    }

    public void initViews() {

    }

    public void initListeners() {

    }

    public void setStatusBarColors(int statusBarColor, int flymeFontColor) {
        // Hides the navigation bar and uses light status icons; unlike the next method, it does
        // not check that an activity is attached.
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarDarkFont(false)
                .statusBarColor(statusBarColor)
                .flymeOSStatusBarFontColor(flymeFontColor)
                .hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
                .init();
    }

    public void setStatusBarColorsWithDark(int statusBarColor, int flymeFontColor,
                                              boolean darkFont) {
        if (getActivity() != null) {
            ImmersionBar.with(this)
                    .fitsSystemWindows(true)
                    .statusBarDarkFont(darkFont)
                    .statusBarColor(statusBarColor)
                    .flymeOSStatusBarFontColor(flymeFontColor)
                    .hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
                    .init();
        }
    }

    /**
     * Sets white status and navigation bars with light status icons and autoDarkModeEnable on.
     */
    public void setDefaultStatusBar() {
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .autoDarkModeEnable(true)
                .statusBarDarkFont(false)
                .statusBarColor(R.color.white)
                .flymeOSStatusBarFontColor(R.color.black)
                .navigationBarColor(R.color.white)
                .init();
    }

    /**
     * Paints the navigation bar with the status bar color.
     */
    public void setStatusBarAndNavigationColors(int statusBarColor, int flymeFontColor) {
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .autoDarkModeEnable(true)
                .statusBarDarkFont(false)
                .statusBarColor(statusBarColor)
                .flymeOSStatusBarFontColor(flymeFontColor)
                .navigationBarColor(statusBarColor)
                .init();
    }

    /**
     * Return true in a subclass to have onCreate register the listener from createNetworkListener.
     */
    public boolean needNetworkListener() {
        return false;
    }

    /**
     * Returns null here; a subclass that opts in through needNetworkListener supplies the real
     * listener.
     */
    public NetworkUtils.OnNetworkStatusChangedListener createNetworkListener() {
        return null;
    }

    /**
     * Single gate for lazyLoad, shared by setUserVisibleHint and onResume.
     */
    public final void lazyLoadIfVisible() {
        if (viewCreated && userVisible) {
            lazyLoad();
        }
    }

    /**
     * 加载数据的方法，定义为懒加载状态
     */
    public void lazyLoad() {

    }

    /**
     * Layout resource inflated by onCreateView.
     */
    public abstract int getLayoutId();

    /**
     * Called from onViewCreated after viewCreated is set.
     */
    public abstract void initData();

    /**
     * Receives the inflated root after initViews has run.
     */
    public abstract void bindViews(View view);

}
