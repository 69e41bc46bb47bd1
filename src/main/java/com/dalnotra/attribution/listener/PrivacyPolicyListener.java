/*
 * A consent gate that DeviceUtil checks before reading IMEI, MAC or Android ID.
 */
package com.dalnotra.attribution.listener;

public interface PrivacyPolicyListener {
    boolean isAgreePrivacyPolicy();
}
