/*
 * Reads device and app facts from Build, Settings and the package manager and caches each one in a
 * static field. A field that is still empty is looked up again on the next call. getDeviceIds
 * tries that cache first, then a SpUtil preference, then an ID built from ANDROID_ID and Build
 * fields.
 */
package com.lorvevia.track.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceUtil {

	private static String appVersionName = "";
	private static String appFormatVersionName = "";
	private static String deviceID = "";
	private static String systemVer = "";
	private static String deviceBrand = "";
	private static String deviceModel = "";
	private static String abi="";

	/**
	 * 获取16位 UUID
	 * @return
	 */
	public static String get16UUID(){
		UUID uuid = UUID.randomUUID();
		// Removing the four hyphens from the 36-character UUID text leaves 32 hex digits, and
		// subStringLengthBack keeps the last 16.
		String result = uuid.toString().toLowerCase().replaceAll("-", "");
		return StringUtil.subStringLengthBack(result,16);
	}

	public static String getABI(){
		if(!TextUtils.isEmpty(abi)){
			return abi;
		}
		abi =Build.SUPPORTED_ABIS[0]; //设备可用平台 标识
		return  abi;
	}

	public static String getBrand(){
		if(!TextUtils.isEmpty(deviceBrand)){
			return deviceBrand;
		}
		deviceBrand = Build.BRAND;
		if(TextUtils.isEmpty(deviceBrand)){
			deviceBrand = "";
		}
		return deviceBrand;
	}

	/**
	 * 由 ANDROID_ID 和设备配置信息生成设备 ID
	 * @param mContext
	 * @return
	 */
	private static String getDeviceIdWithOutTelephonyManager(Context mContext) {
		String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		// A fixed ANDROID_ID value is treated as missing and replaced by a random UUID, so in that
		// case the ID differs each time one is generated.
		String knownBadAndroidId = "9774d56d682e549c";
		if (TextUtils.isEmpty(androidId) || knownBadAndroidId.equals(androidId)) {
			androidId = UUID.randomUUID().toString();
		}
		StringBuffer sb = new StringBuffer(androidId);
		String BRAND = Build.BRAND;
		if (!TextUtils.isEmpty(BRAND)) {
			sb.append(BRAND);
		}
		String PRODUCT = Build.PRODUCT;
		if (!TextUtils.isEmpty(PRODUCT)) {
			sb.append(PRODUCT);
		}
		String DEVICE = Build.DEVICE;
		if (!TextUtils.isEmpty(DEVICE)) {
			sb.append(DEVICE);
		}
		String MODEL = Build.MODEL;
		if (!TextUtils.isEmpty(MODEL)) {
			sb.append(MODEL);
		}
		// Each String hashCode is an int widened to a long. The joined ID-plus-Build text fills
		// the high half and ANDROID_ID alone fills the low half.
		return new UUID(sb.toString().hashCode(), androidId.hashCode()).toString();
	}

	/**
	 * 获取设备 ID
	 * @param mContext
	 * @return
	 */
	public static String getDeviceIds(Context mContext) {
		if(!TextUtils.isEmpty(deviceID)){
			return deviceID;
		}

		// A persisted ID wins, so once stored the ID survives process restarts. The ID generated
		// below is saved so that later calls read it back instead of making another.
		deviceID = SpUtil.getInstance(mContext).getOwnDeviceId();
		if(!TextUtils.isEmpty(deviceID)){
			return deviceID;
		}

		String deviceId = getDeviceIdWithOutTelephonyManager(mContext);
		SpUtil.getInstance(mContext).setOwnDeviceId(deviceId);
		return deviceId;
	}

	/**
	 * 获取 手机系统版本号
	 * @return
	 */
	public static String getSystemVer() {
		if(!TextUtils.isEmpty(systemVer)){
			return systemVer;
		}
		systemVer = Build.VERSION.RELEASE;
		return systemVer;
	}

	public static String getModel(){
		if(!TextUtils.isEmpty(deviceModel)){
			return deviceModel;
		}
		deviceModel = Build.MODEL;
		if(TextUtils.isEmpty(deviceModel)){
			deviceModel = "";
		}
		return deviceModel;
	}


	/**
	 * 获取 app 版本名称
	 * @param context
	 * @return
	 */
	public static String getVersionName(Context context) {
		if(!TextUtils.isEmpty(appVersionName)){
			return appVersionName;
		}
		// Any failure leaves appVersionName empty, so the next call tries again.
		try {
			appVersionName =context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName;
		}catch (Exception e){
		}
		return appVersionName;
	}


	public static String getFormatVersionName(Context c){
		if(!TextUtils.isEmpty(appFormatVersionName)){
			return appFormatVersionName;
		}
		String versionName = getVersionName(c);
		if(TextUtils.isEmpty(versionName)){
			return "";
		}
		String[] split = versionName.split("\\.");
		StringBuilder sb = new StringBuilder();
		// The first segment is copied as is. Later segments are padded to two digits, and a blank
		// one becomes "00": "1.2.13" gives "1.02.13" and "1..5" gives "1.00.05". A dot is added
		// only after some text, so ".5" gives "05".
		for (int i = 0; i < split.length; i++) {
			String s = split[i];
			if(TextUtils.isEmpty(s)||TextUtils.isEmpty(s.trim())){
				s = "";
			}
			if(i==0){
				sb.append(s);
			}else{
				if(sb.length()>0){
					sb.append(".");
				}
				if(s.length()==0){
					sb.append("00");
				}else if(s.length()==1){
					sb.append("0"+s);
				}else {
					sb.append(s);
				}
			}
		}
		appFormatVersionName = sb.toString();
		return appFormatVersionName;
	}
}
