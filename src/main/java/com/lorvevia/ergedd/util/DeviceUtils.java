/*
 * Collects device and app facts from the Android framework: package checks, brand and model with
 * "N/A" fallbacks, a hashed device identifier persisted through Preferences, the screen-size
 * class, and whether MainActivity is the base of a running task. The identifier is created once by
 * getOrCreateDeviceId and then stored. This matters because generateDeviceId can return a
 * different value on each call when it falls back to a random UUID.
 */
package com.lorvevia.ergedd.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.WindowManager;

import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.ui.color.util.CollectionUtils;
import com.lorvevia.ergedd.ui.phone.activity.MainActivity;

import java.util.List;
import java.util.UUID;

public abstract class DeviceUtils {

    public static boolean isPackageInstalled(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        try {
            // GET_UNINSTALLED_PACKAGES also finds packages that were removed but kept their data.
            // A missing package throws NameNotFoundException, which is mapped to false.
            AppContext.getApplication().getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getAppName(Context context) {
        String appName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            appName = String.valueOf(packageManager.getApplicationLabel(context.getApplicationInfo()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appName;
    }

    public static String getBrand() {
        String brand = android.os.Build.BRAND;
        if (TextUtils.isEmpty(brand)) {
            brand = "N/A";
        }
        return brand;
    }

    public static String getDeviceId() {
        return DeviceUtils.getOrCreateDeviceId(AppContext.getApplication());
    }

    public static String getOrCreateDeviceId(Context context) {
        Preferences preferences = Preferences.getInstance(context);
        String deviceId = preferences.getDeviceId();
        // An id is generated only when nothing is stored. The same value is written to both device
        // id keys, so later calls return it unchanged.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getDeviceId(context);
            preferences.setDeviceId(deviceId);
            preferences.setDeviceIdNew(deviceId);
        }
        return deviceId;
    }

    // android id 为空或为特殊值时, 使用 UUID.randomUUID().toString() 代替, 再与设备信息一起生成 UUID
    public static String generateDeviceId(Context context) {
        // A null or empty Android ID, or the one fixed value compared here, is replaced by a
        // random UUID, which makes the result differ on each call.
        String andriodId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(andriodId) || "9774d56d682e549c".equals(andriodId)) {
            andriodId = UUID.randomUUID().toString();
        }

        StringBuffer buff = new StringBuffer();
        buff.append(andriodId);
        String brand = Build.BRAND;
        if (!TextUtils.isEmpty(brand)) {
            buff.append(brand);
        }
        String prdouct = Build.PRODUCT;
        if (!TextUtils.isEmpty(prdouct)) {
            buff.append(prdouct);
        }
        String device = Build.DEVICE;
        if (!TextUtils.isEmpty(device)) {
            buff.append(device);
        }
        String model = Build.MODEL;
        if (!TextUtils.isEmpty(model)) {
            buff.append(model);
        }

        // Both halves are 32-bit String hashes widened to long. The high half hashes the whole
        // concatenation and the low half hashes only the Android ID part. A negative hash is
        // sign-extended into the top 32 bits of its half.
        UUID uuid = new UUID((buff.toString()).hashCode(), (andriodId).hashCode());
        return uuid.toString();
    }

    /**
     * Always generates a fresh id; only getOrCreateDeviceId reuses the stored value.
     */
    public static String getDeviceId(Context context) {
        return generateDeviceId(context);
    }

    public static String getModel() {
        String model = android.os.Build.MODEL;
        if (TextUtils.isEmpty(model)) {
            model = "N/A";
        }

        return model;
    }

    public static int getScreenWidth(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
    }

    public static String getVersionName() {
        // Suffix stripping turns "1.51.0.release" into "1.51.0"; a ".debug" suffix would be
        // removed the same way.
        String versionName = "1.51.0.release";
        versionName = versionName.replace(".debug","");
        versionName = versionName.replace(".release","");
        return versionName;
    }

    public static boolean isSettingEnabled(Context context) {
        return Preferences.getInstance(context).isMainPageShowChildMode();
    }

    public static boolean isTabletOrEnabled(Context context) {
        // A large screen short-circuits, so the preference is read only on smaller screens.
        return isLargeScreen(context) || isSettingEnabled(context);
    }

    public static boolean isMainActivityRunning(Context mContext) {
        // This holds MainActivity's fully qualified class name, which is compared against each
        // task's base activity.
        String thisPackageName = MainActivity.class.getName();
        boolean flag = false;
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = mContext.getPackageName();
        // Only the first ten tasks returned are checked. A match needs both this package name and
        // that class name, compared ignoring case.
        List<ActivityManager.RunningTaskInfo> tasksInfo = am.getRunningTasks(10);
       if (!CollectionUtils.isEmpty(tasksInfo)) {
            for(int i = 0; i < tasksInfo.size(); i++) {
                ActivityManager.RunningTaskInfo task = tasksInfo.get(i);
                String packName = task.baseActivity.getPackageName();
                String clsName = task.baseActivity.getClassName();
                if (packName.equalsIgnoreCase(packageName) && clsName.equalsIgnoreCase(thisPackageName)){
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }

    public static boolean isLargeScreen(Context context) {
        // Masking keeps only the size bits, and comparing with >= counts both large and xlarge
        // layouts.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
