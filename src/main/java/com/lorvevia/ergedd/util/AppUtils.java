/*
 * Static helpers about the app's own process and environment: permission checks for this package,
 * URL host and DNS lookup, foreground and task checks through ActivityManager, and reading a
 * process name from /proc. The methods are independent of each other, and errors inside them are
 * caught and turned into plain return values.
 */
package com.lorvevia.ergedd.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;

public class AppUtils {
    public static boolean checkPermissions(Context context, String permission) {
        PackageManager packageManager = context.getPackageManager();
        int result = packageManager.checkPermission(permission,
                context.getPackageName());

        // True only when the package manager reports the permission as granted to this app's own
        // package.
        return (result == PackageManager.PERMISSION_GRANTED);
    }

    public static String getDomain(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String result = "";
        URL iUrl = null;
        try {
            iUrl = new URL(url);
            result = iUrl.getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        LogUtil.logDebug("result-->", result);
        return result;
    }

    public static String getIP(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        InetAddress iAddress = null;
        String result = "";
        try {
            // getByName may do a DNS lookup over the network, which Android forbids on the main
            // thread. An unknown host leaves the result empty.
            iAddress = InetAddress.getByName(url);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

        if (iAddress == null) {
            LogUtil.logWarning("xxx", "iAddress ==null");
        } else {
            result = iAddress.getHostAddress();
        }
        return result;
    }

    public static boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // A null process list counts as not in the foreground.
        if (appProcesses == null) {
            return false;
        }

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Only the process named exactly like the package counts, so a secondary process such
            // as "package:suffix" is ignored, and it must be at IMPORTANCE_FOREGROUND.
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断这个Activity所在的任务栈是否为空或已被销毁
     *
     * @return true 代表这个activity 不存在 false则代表存在
     */
    public static boolean isActivityStackEmpty(Context context, Class<?> className) {
        Intent intent = new Intent(context, className);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        // A class that does not resolve to an activity skips the task scan, and the method returns
        // true.
        if (componentName != null) {
            ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Scans up to 10 running tasks and compares only each task's base activity, so an
            // activity that sits higher in a task still counts as absent.
            List<ActivityManager.RunningTaskInfo> runningTaskInfo = mActivityManager.getRunningTasks(10);
            for (ActivityManager.RunningTaskInfo mRunningTaskInfo : runningTaskInfo) {
                if(mRunningTaskInfo.baseActivity.equals(componentName)){
                    return false;
                }
            }
        }
        return true;
    }

    public static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            // On any error, such as a pid with no /proc entry, the stack trace is printed and null
            // is returned.
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/" + "cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                // trim strips leading and trailing characters at or below U+0020, which includes
                // the NUL bytes cmdline uses as separators, so a single-argument name comes back
                // without them.
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }
}
