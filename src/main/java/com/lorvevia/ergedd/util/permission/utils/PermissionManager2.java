/*
 * Singleton that checks and requests runtime permissions through AndPermission and reports the
 * outcome to a single IPermissionListener. startRequestPermission stores the listener and asks
 * PermissionUtil which permissions still need asking. It then either reports success at once or
 * starts a request whose granted and denied results reach the listener through the private
 * handlers. Every caller of the singleton shares the listener field, so a later
 * startRequestPermission or setListener replaces the listener that an earlier pending request will
 * report to.
 */
package com.lorvevia.ergedd.util.permission.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.yanzhenjie.permission.AndPermission;

import java.util.List;

public class PermissionManager2 {

    public static String[] record_perms = {
            Manifest.permission.RECORD_AUDIO
    };
    public static String[] camera_perms = {
            Manifest.permission.CAMERA
    };

    public static class Inner {
        public static PermissionManager2 agent = new PermissionManager2();
    }

    public static PermissionManager2 getInstance() {
        return Inner.agent;
    }

    private IPermissionListener listener;

    /**
     * 授权成功执行的回调
     *
     * @param permissions 权限列表
     */
    private void onPermissionsGranted(List<String> permissions) {
        if (listener != null) {
            listener.requestOtherPerSuccess();
        }
    }

    /**
     * 授权失败执行的回调
     *
     * @param permissions 权限列表
     */
    private void onPermissionsDenied(List<String> permissions) {
        permissions.toArray(new String[permissions.size()]);
        // A non-empty denied list reports failure; an empty one is treated as success.
        if (permissions.size() > 0) {
            if (listener != null) {
                listener.requestOtherPerFailure();
            }
        } else {
            if (listener != null) {
                listener.requestOtherPerSuccess();
            }
        }
    }

    public boolean hasCameraPermission(Context context) {
        return PermissionUtil.hasPermission(context, Manifest.permission.CAMERA);
    }

    public boolean hasRecordPermission(Context context) {
        return PermissionUtil.hasPermission(context, Manifest.permission.RECORD_AUDIO);
    }

    public void requestPermission(Context context, String... permissions) {
        // Below API 23 this returns without invoking any listener callback, so a caller waiting on
        // the listener hears nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        AndPermission.with(context)
                .runtime()
                .permission(permissions)
                .onGranted(permProvider -> {
                    onPermissionsGranted(permProvider);
                }).onDenied(permProvider -> {
            onPermissionsDenied(permProvider);
        }).start();
    }

    public void setListener(IPermissionListener listener) {
        this.listener = listener;
    }

    /**
     * 开始请求相应的权限
     *
     * @param activity         activity
     * @param dangersPerms     权限队列
     * @param permissionLister 回调
     */
    public void startRequestPermission(Context activity, String[] dangersPerms, IPermissionListener permissionLister) {
        listener = permissionLister;
        // null means nothing is left to ask: the context is null, the API level is below 23, or
        // every permission is granted or flagged in Preferences.
        if (PermissionUtil.getDeniedPermissions(activity, dangersPerms) == null) {
            if (listener != null) {
                listener.requestOtherPerSuccess();
            }
        } else {
            // The context must be an Activity here, or the cast throws ClassCastException.
            requestPermission((Activity) activity, dangersPerms);
        }
    }
}
