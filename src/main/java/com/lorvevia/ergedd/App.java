/*
 * Sets up the application process: MultiDex in attachBaseContext, then in onCreate a per-process
 * WebView data directory and, unless the agreement is stored and this is not the com.lorvevia.hula
 * process, the full start-up chain. That chain loads a native library, installs a crash handler
 * that relaunches the app, registers ARouter routes before init, and publishes the Application to
 * AppContext. It then starts the SDKs, storage, image loaders and the lifecycle singleton, and
 * records startTime. Process names come from matching the current pid against ActivityManager's
 * running processes.
 */
package com.lorvevia.ergedd;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.CrashUtils;
import com.bumptech.glide.request.target.ViewTarget;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.lorvevia.ergedd.data.LocalDatabaseHelper;
import com.lorvevia.ergedd.data.User;
import com.lorvevia.ergedd.util.LoadedApkHuaWei;
import com.brironix.ergedd.util.SdkInitializer;
import com.orhanobut.hawk.Hawk;
import com.orhanobut.hawk.LogInterceptor;
import com.orhanobut.hawk.NoEncryption;

import java.lang.reflect.Method;
import java.util.List;

public class App extends Application {

    /**
     * Static cache filled only by resolveProcessName on a match; failed lookups leave it null, so
     * the lookup is retried on the next call.
     */
    public static String cachedProcessName;

    public Long startTime;

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    public boolean isMainProcess(Context context) {
        // A null name from a failed lookup does not equal the main name, so that process counts as
        // not main.
        String prName = resolveProcessName(context);
        if ("com.lorvevia.hula".equals(prName)) {
            return true;
        }
        return false;
    }

    public final void configureWebViewDataDirectory() {
        try {
            // From Android P, each process that uses WebView needs its own data directory. Only
            // non-main processes get a suffix here: their own process name, or .webview when the
            // name is null or blank. Any exception leaves the default directory.
            if (isUserAgreed() && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)) {
                String processName = findProcessName(this);
                if (!"com.lorvevia.hula".equals(processName)) {
                    WebView.setDataDirectorySuffix(valueOrDefault(processName, ".webview"));
                }
            }
        } catch (Exception e) {
            //ignore this exception
        }
    }

    public String resolveProcessName(Context context) {
        if (null != cachedProcessName) {
            return cachedProcessName;
        }

        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (null == mActivityManager) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfo = mActivityManager.getRunningAppProcesses();
        if (runningAppProcessInfo == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcessInfo) {
            if (appProcess.pid == pid) {
                cachedProcessName = appProcess.processName;
                return cachedProcessName;
            }
        }
        return null;
    }

    public String findProcessName(Context context) {
        if (null == context) {
            return null;
        }
        android.app.ActivityManager activityMgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        java.util.List<android.app.ActivityManager.RunningAppProcessInfo> procList = activityMgr.getRunningAppProcesses();
        for (android.app.ActivityManager.RunningAppProcessInfo procInfo : procList) {
            if (procInfo.pid == android.os.Process.myPid()) {
                return procInfo.processName;
            }
        }
        return null;
    }

    public String valueOrDefault(String value, String defaultValue) {
        // isBlank treats null and whitespace-only text as blank, so "  " yields defaultValue.
        if (isBlank(value)) {
            return defaultValue;
        }
        return value;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before the early return so that secondary processes also get their own WebView
        // directory.
        configureWebViewDataDirectory();
        // Once the agreement is stored, any process not named com.lorvevia.hula stops here,
        // including one whose name cannot be resolved. Before agreement, every process runs the
        // full setup.
        if (isUserAgreed() && !isMainProcess(this)) {
            //非主进程运行
            return;
        }
        loadNativeLibraries();
        initUtilCode();
        registerRoutes();
        ARouter.init(this);
        // ActivityLifecycleCallbacksImpl later reads the Application back through
        // AppContext.getApplication() when the last activity stops.
        AppContext.setApplication(this);
        SdkInitializer.preInitSdks(this);
        SdkInitializer.initIfAgreed(this, false);
        User.init();
        initPreferences();
        LoadedApkHuaWei.hookHuaWeiVerifier(this);
        registerLifecycleCallbacks();
        initHawk();

        ViewTarget.setTagId(R.id.glide_tag);
        Fresco.initialize(this);

        // Set only in processes that reach the full setup; in others it stays null.
        startTime = System.currentTimeMillis();
        PayConfig.initAppIds(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public final void initUtilCode() {
        CrashUtils.init(new CrashUtils.OnCrashListener() {
            @Override
            public void onCrash(final CrashUtils.CrashInfo report) {
                // 为上报日志添加额外信息
                report.addExtraHead("extraKey", "extraValue");
                // Every crash the handler receives is logged, and then the app is restarted
                // through AppUtils.relaunchApp.
                Log.e("error", report.toString());
                AppUtils.relaunchApp();
            }
        });
    }

    /**
     * ARouter finds its generated route classes by scanning the app's dex files, and its Gradle
     * plugin normally registers them instead. Here the start registers them itself, before
     * ARouter.init, with the same LogisticsCenter calls that plugin would add.
     */
    public final void registerRoutes() {
        try {
            Method register = LogisticsCenter.class.getDeclaredMethod("register", String.class);
            register.setAccessible(true);
            // One try wraps the whole loop, so the first failing name stops the rest. Each class
            // name is com.alibaba.android.arouter.routes.ARouter$$ plus the entry, e.g.
            // ARouter$$Root$$app.
            for (String name : new String[]{"Root$$arouterapi", "Providers$$arouterapi",
                    "Root$$app", "Providers$$app", "Interceptors$$app"}) {
                register.invoke(null, "com.alibaba.android.arouter.routes.ARouter$$" + name);
            }
        } catch (Exception e) {
            Log.e("App", "route registration failed", e);
        }
    }

    public final void loadNativeLibraries() {
        try {
            // Load failures are printed and ignored, so start-up goes on without the library.
            System.loadLibrary("msaoaidsec");
        } catch (RuntimeException | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    public final void initHawk() {
        try {
            LocalDatabaseHelper.init(this);
            // Hawk stores values without encryption and logs through Log.d under the tag Hawk; a
            // failure here or in LocalDatabaseHelper.init is only logged, and setup continues.
            Hawk.init(this)
                    .setEncryption(new NoEncryption())
                    .setLogInterceptor(new LogInterceptor() {
                        @Override
                        public void onLog(String message) {
                            Log.d("Hawk", message);
                        }
                    })
                    .build();

        } catch (Exception e) {
            Log.e("InitHelper", e.getMessage());
        }
    }

    public final void registerLifecycleCallbacks() {
        // The same singleton serves as both activity callback and process lifecycle observer,
        // which is what makes its onMoveToForeground run on process ON_START.
        registerActivityLifecycleCallbacks(ActivityLifecycleCallbacksImpl.getInstance());
        ProcessLifecycleOwner.get().getLifecycle().addObserver(ActivityLifecycleCallbacksImpl.getInstance());
    }

    public final void initPreferences() {
        // Resets the video play mode option to 0 on every full start.
        Preferences.getInstance(this).setVideoPlayModeOption(0);
    }

    public final boolean isUserAgreed() {
        // Same key that ActivityLifecycleCallbacksImpl checks before its trackOnce call.
        return Preferences.getInstance(this).getBooleanPreference("key_user_agreement");
    }

    public boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }
}
