package com.lorvevia.ergedd.util;

import android.app.Application;
import android.os.Build;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Huawei's framework limits how many broadcast receivers an app may register unless the package
 * is on the white list of LoadedApk's receiver resource; this puts the app on that list. It does
 * nothing on other makers' devices or when the fields are not there.
 */
public abstract class LoadedApkHuaWei {

    public static void hookHuaWeiVerifier(Application application) {
        if (!"HUAWEI".equalsIgnoreCase(Build.MANUFACTURER)) {
            return;
        }
        try {
            Field loadedApkField = Application.class.getDeclaredField("mLoadedApk");
            loadedApkField.setAccessible(true);
            Object loadedApk = loadedApkField.get(application);
            Field receiverResourceField = loadedApk.getClass().getDeclaredField("mReceiverResource");
            receiverResourceField.setAccessible(true);
            Object receiverResource = receiverResourceField.get(loadedApk);
            Field whiteListField = receiverResource.getClass().getDeclaredField("mWhiteList");
            whiteListField.setAccessible(true);
            Object whiteList = whiteListField.get(receiverResource);
            String packageName = application.getPackageName();
            if (whiteList instanceof List) {
                ((List<String>) whiteList).add(packageName);
            } else if (whiteList instanceof String[]) {
                String[] old = (String[]) whiteList;
                String[] list = new String[old.length + 1];
                System.arraycopy(old, 0, list, 0, old.length);
                list[old.length] = packageName;
                whiteListField.set(receiverResource, list);
            }
        } catch (Throwable ignored) {
            // Not a Huawei framework with this limit.
        }
    }
}
