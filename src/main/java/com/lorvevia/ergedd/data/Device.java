/*
 * Represents this device and the user's profile as one object. The object is kept in a single
 * static cache, stored in preferences as JSON, and read back lazily when first needed. getCurrent
 * serves the cached copy, then the stored JSON, then a fresh default. setCurrent replaces the
 * cache and writes it back to preferences. saveAge turns an age in years into a birthday in
 * seconds, then saves it through setCurrent.
 */
package com.lorvevia.ergedd.data;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Calendar;

import com.dalnotra.attribution.util.DeviceUtil;
import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.ergedd.util.GsonHelper;

import l6.ApiKeyProvider;

import q5.PrefsManager;

public class Device implements Serializable {

    /**
     * Process-wide cached instance, filled on first getCurrent. It is only persisted when
     * setCurrent is called with a non-null value.
     */
    private static Device current;

    public static final int GENDER_UNKNOWN = -1;
    public static final int GENDER_FEMALE = 0;
    public static final int GENDER_MALE = 1;

    int grade;
    long birthday;//字段保存为时间戳秒
    /**
     * A device that has never set a gender reports GENDER_UNKNOWN rather than the int default 0,
     * which would read as GENDER_FEMALE.
     */
    int gender = GENDER_UNKNOWN;
    String brand;
    String cpu_arch;
    String device_key;
    String model;
    String osc;

    String osv;
    String nickname;
    String version;
    long server_time;

    String api_key;
    String getui_client_id;
    String ip;

    public String getApi_key() {
        return api_key;
    }

    public void setApi_key(String api_key) {
        this.api_key = api_key;
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getCpu_arch() {
        return cpu_arch;
    }

    public void setCpu_arch(String cpu_arch) {
        this.cpu_arch = cpu_arch;
    }

    public String getDevice_key() {
        return device_key;
    }

    public void setDevice_key(String device_key) {
        this.device_key = device_key;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getGetui_client_id() {
        return getui_client_id;
    }

    public void setGetui_client_id(String getui_client_id) {
        this.getui_client_id = getui_client_id;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getOsc() {
        return osc;
    }

    public void setOsc(String osc) {
        this.osc = osc;
    }

    public String getOsv() {
        return osv;
    }

    public void setOsv(String osv) {
        this.osv = osv;
    }

    public long getServer_time() {
        return server_time;
    }

    public void setServer_time(long server_time) {
        this.server_time = server_time;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Never returns null. The cache is tried first, then the stored JSON. If that JSON is missing,
     * empty or fails to parse, the exception is printed and a fresh getDefault object is used.
     * That default is cached but not written to preferences.
     */
    public static Device getCurrent() {
        if (current == null) {
            try {
                String deviceInfo = PrefsManager.getInstance(AppContext.getApplication()).getDeviceInfo();
                if (!TextUtils.isEmpty(deviceInfo)) {
                    current = GsonHelper.fromJson2(deviceInfo, Device.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (current == null) {
            current = getDefault();
        }
        return current;
    }

    /**
     * Fills only the hardware, OS, key, device id and app version fields. Grade, birthday, gender,
     * nickname, server_time, getui_client_id and ip stay at their initial values, so birthday is 0
     * and gender is GENDER_UNKNOWN.
     */
    public static Device getDefault() {
        Device bean = new Device();
        bean.setBrand(DeviceUtil.getBrand());
        bean.setCpu_arch(DeviceUtil.getABI());
        bean.setApi_key(ApiKeyProvider.getApiKey());
        bean.setDevice_key(DeviceUtils.getOrCreateDeviceId(AppContext.getApplication()));
        bean.setModel(DeviceUtil.getModel());
        bean.setOsc("Android");
        bean.setOsv(DeviceUtil.getOSVersion());
        bean.setVersion(getAppVersion());
        return bean;
    }

    /**
     * Strips the build-type suffix, so "1.0.0.release" becomes "1.0.0". A ".debug" suffix would be
     * removed the same way.
     */
    public static String getAppVersion() {
        return "1.0.0.release".replace(".debug", "").replace(".release", "");
    }

    /**
     * Passing null only clears the cache and leaves the stored JSON untouched, so the next
     * getCurrent reloads the old stored value. A non-null device is saved as JSON along with the
     * save time in epoch milliseconds.
     */
    public static void setCurrent(Device device) {
        current = device;
        if (device != null) {
            PrefsManager.getInstance(AppContext.getApplication()).setDeviceInfo(GsonHelper.toJson2(device));
            PrefsManager.getInstance(AppContext.getApplication()).setDeviceInfoTime(System.currentTimeMillis());

        }
    }


    /**
     * Since getCurrent never returns null, the result depends only on the birthday. A default
     * object has birthday 0, so this returns false until saveAge or setBirthday stores a positive
     * value.
     */
    public static boolean isSetAga() {
        Device device = Device.getCurrent();
        if (device == null) {
            return false;
        }
        return device.getBirthday() > 0;
    }


    /**
     * Only the year is shifted back by the age. Month, day and time of day stay those of now. For
     * example, age 3 gives a birthday exactly three calendar years before this moment.
     */
    public static void saveAge(int age) {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year - age);
        long birthday = cal.getTimeInMillis();
        Device device = Device.getCurrent();
        if (device == null) {
            device = Device.getDefault();
        }
        // Milliseconds are divided by 1000 to match the seconds unit of the birthday field,
        // dropping any leftover milliseconds. setCurrent then caches and persists the change.
        device.setBirthday(birthday / 1000);
        Device.setCurrent(device);
    }


}
