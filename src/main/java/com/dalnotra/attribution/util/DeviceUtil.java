/*
 * Static helpers read device, network and app properties for request headers, returning empty
 * strings, "N/A" or the placeholder MAC instead of throwing. Android ID and MAC are cached in
 * static fields after the first read, so later calls skip the system lookups for the life of the
 * process. The IMEI, MAC and Android ID wrappers return empty results when a listener is given and
 * reports no consent, and call the raw readers otherwise. The MAC lookup tries several sources in
 * order and accepts the first result that is neither empty nor the 02:00:00:00:00:00 placeholder.
 */
package com.dalnotra.attribution.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.blankj.utilcode.util.ShellUtils;

import com.dalnotra.attribution.listener.PrivacyPolicyListener;

import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class DeviceUtil {
    /**
     * null means not yet looked up; "" means it was looked up and is unavailable, and that result
     * is cached too.
     */
    private static String androidId;
    /**
     * This is set on the first getMacAddress call and is never null afterwards, so a failed lookup
     * ("") is not retried.
     */
    private static String macAddress;

    public static String getABI() {
        // The first entry is the ABI the device prefers most.
        return Build.SUPPORTED_ABIS[0];
    }

    public static String getAndroidID(Context context) {
        if (androidId != null) return androidId;
        // getString can return null, so null is changed to "" to let the cache check above stop
        // repeat lookups.
        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null) androidId = "";
        // One specific fixed ID value is also treated as unavailable and cached as empty.
        if ("9774d56d682e549c".equals(androidId)) androidId = "";
        return androidId;
    }

    public static String getAndroidIDPrivacyPolicy(Context context, PrivacyPolicyListener privacyPolicyListener) {
        // A null listener means no consent check, so the value is read directly. Only an explicit
        // false from the listener blocks the read.
        if (privacyPolicyListener != null && !privacyPolicyListener.isAgreePrivacyPolicy()) {
            return "";
        }
        return getAndroidID(context);
    }

    public static String getBrand() {
        String brand = Build.BRAND;
        return TextUtils.isEmpty(brand) ? "N/A" : brand;
    }

    public static String getClientIp(Context context) {
        try {
            // Wi-Fi takes precedence when both report connected or connecting. If neither does, or
            // an exception is thrown, the result is "".
            if (isWifiConnected(context)) return getWIFILocalIpAddress(context);
            if (isMobileConnected(context)) return getGPRSLocalIpAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private static String getGPRSLocalIpAddress() {
        try {
            // Returns the first non-loopback IPv4 address in enumeration order, without checking
            // whether its interface is up. IPv6 addresses are skipped, and "" is returned if none
            // is found.
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                Enumeration<InetAddress> enumIpAddr = en.nextElement().getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress mInetAddress = enumIpAddr.nextElement();
                    if (!mInetAddress.isLoopbackAddress()) {
                        if (mInetAddress instanceof Inet4Address) {
                            return mInetAddress.getHostAddress();
                        }
                    }
                }
            }
        } catch (SocketException e) {
        }
        return "";
    }

    // If SDK >= 26, you must has READ_PHONE_STATE Permission.
    private static String[] getIMEI(Context context) {
        try {
            TelephonyManager tm = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
            // Every failure path returns a two-element array of nulls, so callers can always index
            // [0] and [1].
            if (tm == null) return new String[2];
            // From API 26, getImei is called for slots 0 and 1 directly, but only when
            // READ_PHONE_STATE is granted; otherwise both entries are null.
            if (Build.VERSION.SDK_INT >= 26) {
                if (hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                    return new String[]{tm.getImei(0), tm.getImei(1)};
                }
                return new String[2];
            }

            String deviceId = null;
            // When getImei() is missing, or returns an empty value, the else branch falls back to
            // getDeviceId.
            Method getImei = null;
            try {
                // The no-argument getImei is looked up by reflection. If it is absent,
                // NoSuchMethodException leaves it null and control goes to the getDeviceId branch.
                getImei = tm.getClass().getMethod("getImei");
            } catch (NoSuchMethodException ignore) {
            }
            if (getImei != null) {
                deviceId = (String) getImei.invoke(tm);
            }
            if (!TextUtils.isEmpty(deviceId)) {
                // A comma-separated value is split across the two slots: "A,B" gives {"A","B"}.
                // Any other count keeps only the first piece and nulls the second, so "A,B,C"
                // gives {"A", null}.
                String[] split = deviceId.split(",");
                if (split.length == 2) {
                    return new String[]{split[0], split[1]};
                } else {
                    return new String[]{split[0], null};
                }
            } else {
                String deviceId1 = tm.getDeviceId();
                // The slot-indexed getDeviceId is reached by reflection. If it is missing, the
                // exception handler returns the all-null pair and deviceId1 is discarded too.
                Method getDeviceId = tm.getClass().getMethod("getDeviceId", int.class);
                String deviceId2 = (String) getDeviceId.invoke(tm, 1);
                // IDs shorter than 15 characters become "": a 14-character value is blanked, while
                // a 15-character one is kept. A null ID stays null.
                if (deviceId1 != null && deviceId1.length() < 15) {
                    deviceId1 = "";
                }
                if (deviceId2 != null && deviceId2.length() < 15) {
                    deviceId2 = "";
                }
                return new String[]{deviceId1, deviceId2};
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new String[2];
        }
    }

    public static String[] getIMEIPrivacyPolicy(Context context, PrivacyPolicyListener privacyPolicyListener) {
        // When consent is refused, this returns {null, null}, which HeaderInterceptor turns into
        // absent Imei and Imei2 headers.
        if (privacyPolicyListener != null && !privacyPolicyListener.isAgreePrivacyPolicy()) {
            return new String[2];
        }
        return getIMEI(context);
    }

    private static InetAddress getInetAddress() {
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface nif = en.nextElement();
                // Only interfaces that are up are scanned. Addresses containing ':' (IPv6) are
                // skipped, so the first non-loopback IPv4 address wins, and the result is null if
                // there is none.
                if (!nif.isUp()) continue;
                Enumeration<InetAddress> enumIpAddr = nif.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress ipAddress = enumIpAddr.nextElement();
                    if (!ipAddress.isLoopbackAddress() && ipAddress.getHostAddress().indexOf(':') < 0) {
                        return ipAddress;
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getMAcAddressPrivacyPolicy(Context context, PrivacyPolicyListener privacyPolicyListener) {
        if (privacyPolicyListener != null && !privacyPolicyListener.isAgreePrivacyPolicy()) {
            return "";
        }
        return getMacAddress(context);
    }

    private static String getMacAddress(Context context) {
        // Any cached value is returned, including "".
        if (macAddress != null) return macAddress;
        try {
            // A null excepts array means no extra exclusions, so only empty values and the
            // placeholder are rejected.
            macAddress = getMacAddress(context, null);
            if (!TextUtils.isEmpty(macAddress)) return macAddress;
            // If Wi-Fi is already on, the empty result is cached and returned without toggling.
            if (getWifiEnabled(context)) return macAddress;
            // toggle wifi once so the address becomes readable
            setWifiEnabled(context, true);
            macAddress = getMacAddress(context, null);
            setWifiEnabled(context, false);
        } catch (Exception ignore) {
            macAddress = "";
        }
        return macAddress;
    }

    private static String getMacAddressByFile() {
        try {
            // Reads the Wi-Fi interface name from a system property, then that interface's address
            // file under /sys/class/net. If either command returns a nonzero result, the
            // placeholder is returned.
            ShellUtils.CommandResult result = ShellUtils.execCmd("getprop wifi.interface", false);
            if (result.result == 0) {
                String name = result.successMsg;
                if (name != null) {
                    result = ShellUtils.execCmd("cat /sys/class/net/" + name + "/address", false);
                    if (result.result == 0) {
                        if (result.successMsg != null && result.successMsg.length() > 0) {
                            return result.successMsg;
                        }
                    }
                }
            }
        } catch (Exception ignore) {
        }
        return "02:00:00:00:00:00";
    }

    private static String getMacAddressByInetAddress() {
        try {
            InetAddress inetAddress = getInetAddress();
            if (inetAddress != null) {
                NetworkInterface ni = NetworkInterface.getByInetAddress(inetAddress);
                if (ni != null) {
                    // Each byte is formatted as two lowercase hex digits followed by ':', and the
                    // substring then cuts the trailing colon. For example, {0x0a, (byte) 0xab}
                    // gives "0a:ab", since %02x prints a negative byte as its unsigned value.
                    byte[] macBytes = ni.getHardwareAddress();
                    if (macBytes != null && macBytes.length > 0) {
                        StringBuilder macBuilder = new StringBuilder();
                        for (byte b : macBytes) {
                            macBuilder.append(String.format("%02x:", b));
                        }
                        return macBuilder.substring(0, macBuilder.length() - 1);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "02:00:00:00:00:00";
    }

    private static String getMacAddressByNetworkInterface() {
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            while (nis.hasMoreElements()) {
                NetworkInterface ni = nis.nextElement();
                // Only the interface named wlan0, in any letter case, is considered; other
                // interfaces are ignored even when they have a hardware address.
                if (ni != null && ni.getName().equalsIgnoreCase("wlan0")) {
                    byte[] macBytes = ni.getHardwareAddress();
                    if (macBytes != null && macBytes.length > 0) {
                        StringBuilder macBuilder = new StringBuilder();
                        for (byte b : macBytes) {
                            macBuilder.append(String.format("%02x:", b));
                        }
                        return macBuilder.substring(0, macBuilder.length() - 1);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "02:00:00:00:00:00";
    }

    private static String getMacAddressByWifiInfo(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifi != null) {
                WifiInfo info = wifi.getConnectionInfo();
                if (info != null) {
                    String macAddress = info.getMacAddress();
                    if (!TextUtils.isEmpty(macAddress)) return macAddress;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "02:00:00:00:00:00";
    }

    public static String getModel() {
        String model = Build.MODEL;
        if (TextUtils.isEmpty(model)) model = "N/A";
        return model;
    }

    public static String getOSVersion() {
        String release = Build.VERSION.RELEASE;
        return TextUtils.isEmpty(release) ? "N/A" : release;
    }

    public static String getPackageName(Context context) {
        try {
            // A null context gives "" rather than an exception.
            return context != null ? context.getPackageName() : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static String getUA() {
        String ua = System.getProperty("http.agent");
        return TextUtils.isEmpty(ua) ? "" : ua;
    }

    public static String getVersionName(Context context) {
        try {
            return context
                    .getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS)
                    .versionName;
        } catch (Exception e) {
            return "";
        }
    }

    private static String getWIFILocalIpAddress(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // getIpAddress packs the IPv4 address into an int, and int2ip unpacks it with the low
            // byte first.
            int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
            return int2ip(ipAddress);
        } catch (Exception ex) {
            return "";
        }
    }

    public static String getWebViewUA(Context context) {
        try {
            return WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            return "";
        }
    }

    private static boolean getWifiEnabled(Context context) { // Require ACCESS_WIFI_STATE
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifi == null) return false;
            return wifi.isWifiEnabled();
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean hasPermission(Context context, String permission) {
        // Below API 23, permissions are granted at install time, so true is returned without a
        // check.
        return Build.VERSION.SDK_INT < 23 || (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
    }

    private static String int2ip(int ipInt) {
        StringBuilder sb = new StringBuilder();
        sb.append(ipInt & 0xFF).append(".");
        sb.append((ipInt >> 8) & 0xFF).append(".");
        sb.append((ipInt >> 16) & 0xFF).append(".");
        // >> is an arithmetic shift, but masking with 0xFF keeps each octet within 0 to 255, even
        // for negative ints.
        sb.append((ipInt >> 24) & 0xFF);
        return sb.toString();
    }

    private static boolean isAddressNotInExcepts(String address, String... excepts) {
        // Empty values and the placeholder are rejected before excepts is checked. With no
        // excepts, any other string passes, and null entries in excepts are skipped.
        if (TextUtils.isEmpty(address)) return false;

        if ("02:00:00:00:00:00".equals(address)) return false;

        if (excepts == null || excepts.length == 0) return true;

        for (String filter : excepts) {
            if (filter != null && filter.equals(address)) return false;
        }
        return true;
    }

    public static boolean isMobileConnected(Context context) {
        try {
            ConnectivityManager connector = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connector != null) {
                NetworkInfo networkInfo = connector.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (networkInfo != null) {
                    NetworkInfo.State state = networkInfo.getState();
                    // The connecting state counts too, so this can be true before traffic can
                    // flow.
                    return state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING;
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isWifiConnected(Context context) {
        try {
            ConnectivityManager connector = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connector != null) {
                NetworkInfo networkInfo = connector.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (networkInfo != null) {
                    NetworkInfo.State state = networkInfo.getState();
                    return state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING;
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void setWifiEnabled(Context context, boolean enabled) {
        // Require CHANGE_WIFI_STATE
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifi == null) return;
            // Nothing is done when the current state already matches the requested one.
            if (enabled == wifi.isWifiEnabled()) return;
            wifi.setWifiEnabled(enabled);
        } catch (Exception ignore) {
        }
    }

    private static String getMacAddress(Context context, String... excepts) {
        try {
            // network interface
            String macAddress = getMacAddressByNetworkInterface();
            if (isAddressNotInExcepts(macAddress, excepts)) return macAddress;

            // inet address
            macAddress = getMacAddressByInetAddress();
            if (isAddressNotInExcepts(macAddress, excepts)) return macAddress;

            // wifi info
            macAddress = getMacAddressByWifiInfo(context);
            if (isAddressNotInExcepts(macAddress, excepts)) return macAddress;

            // file address
            macAddress = getMacAddressByFile();
            if (isAddressNotInExcepts(macAddress, excepts)) return macAddress;
        } catch (Exception e) {
        }
        return "";
    }
}
