/*
 * Base activity that picks each screen's orientation from its simple class name, two preferences
 * and the screen size, and shares lifecycle chores with subclasses. onCreate stores mActivity
 * before it asks for an orientation, because every name check answers false while mActivity is
 * null. Every request made through this class then passes the API 26 translucent-window guard in
 * setRequestedOrientation(int). The activity registers with EventBus in onCreate and unregisters
 * in onDestroy, turning network events into the onNetworkChanged hook. onStop and onResume track
 * moves to and from the background for analytics and the app start time, stopApp may end the
 * process, and the remaining helpers style the system bars through ImmersionBar.
 */
package com.lorvevia.ergedd.ui.base;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.lorvevia.ergedd.App;
import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.base.NetworkChangedEvent;
import com.lorvevia.ergedd.download.DownloadQueue;
import com.lorvevia.ergedd.util.AppUtils;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.ergedd.util.LogUtil;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.view.floatingview.FloatingViewManager;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class UIBaseActivity extends FragmentActivity {
    private String TAG = "MBAgent";
    /**
     * Stays true until onStop finds the app out of the foreground; the next onResume of this same
     * instance flips it back and records a new start time.
     */
    private boolean isActive = true;

    /**
     * Set by stopApp before finishing, so the onStop that follows is not logged as a move to the
     * background.
     */
    protected boolean isAppExit = false;
    /**
     * Set to this in onCreate; the name checks and the analytics calls read it, so they need
     * onCreate to have run first.
     */
    protected Activity mActivity;

    /**
     * Returns the literal string NULL unless a subclass overrides it.
     */
    public String getDataName() {
        return "NULL";
    }

    /**
     * Simple names that always get sensor landscape, whatever the preferences or screen size,
     * because setRequestedOrientation() tests this list first.
     */
    private String[] specilaClass = {
            "RestActivity",
            "PlanGameWebActivity",
            "VideoPlayerActivityRead",
            "CourseActivity",
            "FunLearnActivity",
            "FollowUpReadingActivity",
            "FollowUpReadingVoiceActivity",
            "FollowUpReadingResultActivity",
            "ChildModeActivity",
    };

    /**
     * Simple names that get portrait even on large screens or in child mode, unless they are also
     * listed in specilaClass.
     */
    private String[] specilaPortraitClass = {
            "WordPracticeActivity",
    };

    /* 儿童模式中，竖屏显示的页面 */
    private String[] childPortraitClass = {
            "VipWebActivity",
            "WebActivity",
            "CommonWebActivity",
            "FeedbackActivity",
            "ExchangeCodeActivity",
            "ELoginActivity",
            "PhoneNumberVerifyActivity",
            "VerifyCodeActivity",
            "StudyReportActivity",
    };

    /**
     * Read by isChildPortraitActivity only on large screens, after a name has already matched
     * childPortraitClass.
     */
    private String[] childPadHorizontalClass = {
            "ELoginActivity",
            "PhoneNumberVerifyActivity",
            "VerifyCodeActivity",
    };

    /* 排除使用该逻辑 */
    private String[] excludeClass = {
            "VideoPlayerActivityV5",
    };

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        // 处理Android 8.0透明窗口导致的问题
        if (Build.VERSION.SDK_INT == 26) {
            // The reflected orientation is cleared before super.onCreate runs, so the base class
            // already sees it as unspecified.
            if (isTranslucent()) {
                unlockOrientation();
            }
        }

        super.onCreate(saveInstanceState);
        // Must come before the orientation call, because isExcludedActivity and the other name
        // checks return false while mActivity is null.
        mActivity = this;
        // Excluded activities keep whatever orientation their manifest entry or their own code
        // sets.
        if (!isExcludedActivity()) {
            setRequestedOrientation();
        }
        // Needed for onEventMainThread to receive NetworkChangedEvent; onDestroy removes the
        // registration.
        EventBus.getDefault().register(this);
    }

    /**
     * EventBus finds this method by its name and delivers each NetworkChangedEvent on the main
     * thread; the method only forwards the event's two values to onNetworkChanged.
     */
    public void onEventMainThread(NetworkChangedEvent obj) {
        onNetworkChanged(obj.isConnected(), obj.getNetworkMode());
    }

    /**
     * Empty hook for subclasses, called on the main thread with the connection flag and mode taken
     * from the event.
     */
    public void onNetworkChanged(boolean connected, int networkMode) {
    }

    /**
     * 判断是否为透明窗口
     */
    public final boolean isTranslucent() {
        // Reads the framework's Window styleable array and the theme's attributes through
        // reflection, then calls ActivityInfo.isTranslucentOrFloating on them; any lookup or
        // invocation failure is printed and leaves the answer false.
        boolean isTranslucentOrFloating = false;
        try {
            Class<?> styleableClass =
                    Class.forName("com.android.internal.R$styleable");
            Field windowField = styleableClass.getField("Window");
            int[] styleable = (int[]) windowField.get(null);
            final TypedArray ta = obtainStyledAttributes(styleable);
            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating",
                    TypedArray.class);
            m.setAccessible(true);
            isTranslucentOrFloating = (boolean) m.invoke(null, ta);
            ta.recycle();
            m.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTranslucentOrFloating;
    }

    /**
     * 取消限制 Activity 旋转
     */
    public final boolean unlockOrientation() {
        // Overwrites screenOrientation in the activity's private ActivityInfo with UNSPECIFIED,
        // and returns true only when the field was found and written.
        boolean result = false;
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo activityInfo = (ActivityInfo) field.get(this);
            activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            field.setAccessible(false);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Android 8.0 透明窗口不设置方向
        if (Build.VERSION.SDK_INT == 26 && isTranslucent()) {
            // Every orientation request in this class goes through here, so on API 26 a
            // translucent window keeps its unspecified orientation and the request is silently
            // dropped.
            return;
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    @Override
    public void setContentView(View view) {
        // Always makes the view fill the window in both directions, whatever params it carried.
        super.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(int layout) {
        // Inflated with no parent, so the root's XML layout params are dropped and replaced by the
        // match-parent params set above.
        View view = View.inflate(this, layout, null);
        setContentView(view);
    }

    /**
     * true forces sensor landscape; false falls back to the computed default below.
     */
    public void setRequestedOrientation(boolean isVertical) {
        if (isVertical) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation();
        }
    }

    /**
     * Portrait is chosen only when the activity is not in specilaClass and either is in
     * specilaPortraitClass, or runs on a small screen with player child mode off and with home
     * child mode off or a child-portrait page; otherwise it gets sensor landscape. For example, a
     * phone with both modes off gets portrait. With home child mode on, WebActivity stays portrait
     * but other pages turn landscape. A large screen gets landscape except for
     * WordPracticeActivity.
     */
    public void setRequestedOrientation() {
        boolean playerScreenChild = Preferences.getInstance(AppContext.getApplication()).isPlayShowChildMode();
        boolean homePageChild = Preferences.getInstance(this).isMainPageShowChildMode();


        if (!this.isSpecialActivity() && ((!DeviceUtils.isLargeScreen(this) && !playerScreenChild && (!homePageChild || isChildPortraitActivity())) || this.isSpecialPortraitActivity())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    /**
     * Matches the simple class name, without its package, against specilaClass. The two checks
     * below use the same pattern with their own lists, so any subclass whose simple name is listed
     * matches regardless of package.
     */
    public final boolean isSpecialActivity() {
        if (mActivity == null) {
            return false;
        }
        String className = mActivity.getClass().getSimpleName();

        if (TextUtils.isEmpty(className)) {
            return false;
        }

        for (String name : specilaClass) {
            if (!TextUtils.isEmpty(name) && name.equals(className)) {
                return true;
            }
        }

        return false;
    }

    public final boolean isSpecialPortraitActivity() {
        if (mActivity == null) {
            return false;
        }
        String className = mActivity.getClass().getSimpleName();

        if (TextUtils.isEmpty(className)) {
            return false;
        }

        for (String name : specilaPortraitClass) {
            if (!TextUtils.isEmpty(name) && name.equals(className)) {
                return true;
            }
        }

        return false;
    }

    /* 该页面不处理屏幕的方向 */
    public final boolean isExcludedActivity() {
        if (mActivity == null) {
            return false;
        }
        String className = mActivity.getClass().getSimpleName();

        if (TextUtils.isEmpty(className)) {
            return false;
        }

        for (String name : excludeClass) {
            if (!TextUtils.isEmpty(name) && name.equals(className)) {
                return true;
            }
        }

        return false;
    }

    /**
     * True only for a childPortraitClass name on a screen that DeviceUtils does not report as
     * large; on a large screen every path returns false.
     */
    public final boolean isChildPortraitActivity() {
        if (mActivity == null) {
            return false;
        }
        String className = mActivity.getClass().getSimpleName();
        if (TextUtils.isEmpty(className)) {
            return false;
        }

        for (String name : childPortraitClass) {
            if (!TextUtils.isEmpty(name) && name.equals(className)) {
                /* 判断 pad 使用这个逻辑 */
                if (DeviceUtils.isLargeScreen(mActivity)) {
                    for (String padClass : childPadHorizontalClass) {
                        if (TextUtils.isEmpty(padClass)) {
                            continue;
                        }
                        if (padClass.equals(className)) {
                            return false;
                        }
                    }
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The floating view is attached on each start and detached on each stop, so it follows
        // whichever activity is visible.
        FloatingViewManager.getInstance().attachTo(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        FloatingViewManager.getInstance().detachFrom(this);
        // Skipped during stopApp; otherwise, when AppUtils reports the app is not in the
        // foreground, this instance marks itself inactive.
        if (!isAppExit) {
            if (!AppUtils.isAppOnForeground(getApplicationContext())) {
                isActive = false;
                LogUtil.logDebug(TAG, "进入后台");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page timing uses the simple class name and pairs with onPageEnd in onPause.
        MobclickAgent.onPageStart(mActivity.getClass().getSimpleName());
        MobclickAgent.onResume(this);
        // Only an instance that itself saw the move to the background in onStop resets the start
        // time here.
        if (!isActive) {
            isActive = true;
            LogUtil.logDebug(TAG, "进入前台");
            ((App) AppContext.getApplication()).setStartTime(System.currentTimeMillis());
        }
    }

    @Override
    protected void onPause() {
        // The analytics end is reported before super.onPause, the reverse of onResume, where it
        // comes after super.
        MobclickAgent.onPageEnd(mActivity.getClass().getSimpleName());
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean res = false;
        try {
            // Exceptions from the framework's key handling are printed, and the key is then
            // reported as not handled.
            res = super.onKeyUp(keyCode, event);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    @Override
    public void onBackPressed() {
        try {
            // Exceptions from the default back handling are printed and swallowed rather than
            // crashing the activity.
            super.onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopApp() {
        // The flag is set before finish so that the onStop that follows does not count as a move
        // to the background; the video play mode option is reset to 0 on the way out.
        isAppExit = true;
        Preferences.getInstance(mActivity).setVideoPlayModeOption(0);
        finish();
        exitProcessIfIdle();
    }

    /**
     * 有下载任务进行中时不退出进程
     */
    public final void exitProcessIfIdle() {
        // Ends the process only when no TS download is running and either downloads are disallowed
        // or the queue is empty. With downloads allowed and an item queued, the process stays
        // alive so downloading can go on.
        if (!Utility.isDownloadAllowed(AppContext.getApplication()) || DownloadQueue.getInstance().isEmpty()) {
            if (!Utility.isTsDownloading()) {
                // Reported before System.exit(0), which ends the process at once without further
                // lifecycle callbacks.
                MobclickAgent.onKillProcess(AppContext.getApplication());
                System.exit(0);
            }
        }
    }

    public void setFullScreen() {
        // Hides both the status bar and the navigation bar.
        ImmersionBar.with(this)
                .hideBar(BarHide.FLAG_HIDE_BAR)
                .init();
    }

    public void hidNavigation(){
        // Hides only the navigation bar and leaves the status bar as it is.
        ImmersionBar.with(this)
                .hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
                .init();
    }

    public void setStatusBarAndHideNavigation(int statusBarColor) {
        // Fits content below the status bar, paints the bar with the given color, uses dark status
        // icons and hides the navigation bar; the no-argument form below does the same with white.
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColor(statusBarColor)
                .statusBarDarkFont(true, 0.2f)
                .flymeOSStatusBarFontColor(R.color.black)
                .hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
                .init();
    }

    public void setStatusBarAndHideNavigation() {
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true, 0.2f)
                .flymeOSStatusBarFontColor(R.color.black)
                .hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
                .init();
    }

    public void setStatusBarForImageAndHideNavigation() {
        // Sets only dark status icons and hides the navigation bar, leaving fitsSystemWindows and
        // the status bar color untouched.
        ImmersionBar.with(this)
                .statusBarDarkFont(true, 0.2f)
                .hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
                .init();
    }

    public void setStatusBarAndNavigation(int statusBarColor, int navigationBarColor, int flymeFontColor) {
        // Keeps the navigation bar visible with its own color. The two-color overload below reuses
        // the status bar color for it, and the no-argument one uses white for both bars.
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .autoDarkModeEnable(true)
                .statusBarDarkFont(false)
                .statusBarColor(statusBarColor)
                .flymeOSStatusBarFontColor(flymeFontColor)
                .navigationBarColor(navigationBarColor)
                .init();
    }

    public void setStatusBarAndNavigation(int statusBarColor, int flymeFontColor) {
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .autoDarkModeEnable(true)
                .statusBarDarkFont(false)
                .statusBarColor(statusBarColor)
                .flymeOSStatusBarFontColor(flymeFontColor)
                .navigationBarColor(statusBarColor)
                .init();
    }

    public void setStatusBarAndNavigation() {
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .autoDarkModeEnable(true)
                .statusBarDarkFont(false)
                .statusBarColor(R.color.white)
                .flymeOSStatusBarFontColor(R.color.black)
                .navigationBarColor(R.color.white)
                .init();
    }

    public void setStatusMargin(Object object) {
        // Does nothing when the layout has no top_bar view or the params are of another type. The
        // caller passes params matching the top bar's parent layout; the top margin becomes 30dp
        // when ImmersionBar reports a status bar height of 0 or less, else 0.
        View view = findViewById(R.id.top_bar);
        if (null != view) {
            int statusBarHeight = ImmersionBar.getStatusBarHeight(mActivity);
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
                // topToTop was set to 0, which is ConstraintLayout's PARENT_ID, so the bar is
                // pinned to the parent's top before the params are applied.
                view.setLayoutParams((ConstraintLayout.LayoutParams) object);
            }
        }
    }

    public boolean isFinished() {
        // True once finish has been called or the activity has been destroyed.
        return isFinishing() || isDestroyed();
    }
}
