/*
 * Static helpers over the platform runtime-permission calls, each treating a null context or an
 * API level below 23 as nothing to check. getDeniedPermissions also consults Preferences, so a
 * permission stored there as true is never reported as missing.
 */
package com.lorvevia.ergedd.util.permission.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.lorvevia.ergedd.Preferences;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {

    /**
     * 检查是否拥有指定的所有权限
     *
     * @param permissions 权限列表
     * @return 没有的权限数组
     */
    public static String[] getDeniedPermissions(Context activity, String[] permissions) {
        if (activity == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionList = new ArrayList<>();
            for (String permission : permissions) {
                if (activity.checkSelfPermission(permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    // A permission that is still not granted is skipped when Preferences holds
                    // true under its name as the key.
                    if (!(Preferences.getInstance(activity)
                            .getBooleanPreference(permission))) {
                        permissionList.add(permission);
                    }
                }
            }
            // Returns null rather than an empty array, so callers only need to test for null.
            if (permissionList.size() > 0) {
                return permissionList.toArray(new String[permissionList.size()]);
            }
        }
        return null;
    }

    public static boolean hasPermission(Context activity, String permission) {
        // Reports true without checking when there is no context, or when the API level is below
        // 23, where runtime permissions do not exist.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 判断是否授权或者禁止
     *
     * @param activity    activity
     * @param permissions 权限列表
     * @return 是否
     */
    public static boolean isAllPermissionAskAgain(Activity activity, String[] permissions) {
        // count tallies the permissions that would not show a rationale, and the result is true
        // when at least one would. For example, two permissions with one rationale give count 1
        // against length 2, which returns true. An empty array yields false.
        int count = 0;
        for (int i = 0; i < permissions.length; i++) {
            if (!isPermissionAskAgain(activity, permissions[i])) {
                ++count;
            }
        }
        return count != permissions.length;
    }

    public static boolean isPermissionAskAgain(Activity activity, String permission) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    /**
     * 向用户请求多个权限
     *
     * @param activity    activity
     * @param permissions 权限
     * @param requestCode requestCode
     */
    public static void requestPermissions(Activity activity, String[] permissions,
                                          int requestCode) {
        // The outcome arrives in the activity's onRequestPermissionsResult with requestCode; below
        // API 23 nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, requestCode);
        }

    }
}
