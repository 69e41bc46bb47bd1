/*
 * Callbacks that PermissionManager2 invokes when a permission request ends granted or denied.
 */
package com.lorvevia.ergedd.util.permission.utils;

public interface IPermissionListener {
    void requestOtherPerSuccess();//其他权限同意
    void requestOtherPerFailure();//其他权限拒绝
}
