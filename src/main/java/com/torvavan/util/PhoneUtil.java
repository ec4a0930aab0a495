/*
 * Static helpers that read device, build and network details through the application Context given
 * to init, and that create or delete local folders. Every device and network method dereferences
 * mContext, so init must run first. Both network methods go through getActiveNetwork, so a network
 * that exists but is not connected counts as no network.
 */
package com.torvavan.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.math.BigInteger;

//手机信息(设备、网络)和本地文件的工具类
public class PhoneUtil {

	/**
	 * Holds the application context rather than the caller's, so this static field does not keep
	 * an Activity alive; it is null until init runs.
	 */
	private static Context mContext;

	public static void init(Context context) {
		mContext = context.getApplicationContext();
	}

	public static Context getContext() {
		return mContext;
	}

	private static String getAndroidId() {
		return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	//机器码：ANDROID_ID，没有时用机型标识
	public static String getMachineCode() {
		String id = getAndroidId();
		// An empty or null ANDROID_ID falls back to the hex form of getDevId2, so a digest of 255
		// gives "ff".
		return TextUtils.isEmpty(id) ? Long.toHexString(getDevId2()) : id;
	}

	//当前已连接的网络，没有时为null
	private static NetworkInfo getActiveNetwork() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected() ? info : null;
	}

	/**
	 * 0 no network, 1 mobile, 2 another network (e.g. ethernet), 3 Wi-Fi.
	 */
	public static int getNetWorkIntType() {
		NetworkInfo info = getActiveNetwork();
		if (info == null) {
			return 0;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return 3;
		}
		return info.getType() == ConnectivityManager.TYPE_MOBILE ? 1 : 2;
	}

	/**
	 * The network's type and subtype names, e.g. "WIFI" or "MOBILE/LTE"; "NONE" without a network.
	 */
	public static String getNetWorkType() {
		NetworkInfo info = getActiveNetwork();
		if (info == null) {
			return "NONE";
		}
		String sub = info.getSubtypeName();
		return TextUtils.isEmpty(sub) ? info.getTypeName() : info.getTypeName() + "/" + sub;
	}

	/**
	 * Maker and model, Android release and network operator, e.g. "Google Pixel;Android 15;T-Mobile".
	 */
	public static String getTelephoneInfo() {
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		// If there is no TelephonyManager or the operator is null, the last field is left empty,
		// so the string then ends with ";".
		String operator = tm == null ? null : tm.getNetworkOperatorName();
		return Build.MANUFACTURER + " " + Build.MODEL + ";Android " + Build.VERSION.RELEASE + ";"
				+ (operator == null ? "" : operator);
	}

	//设备ID1：64位的ANDROID_ID，没有时为0
	public static long getDevId1() {
		String id = getAndroidId();
		if (TextUtils.isEmpty(id)) {
			return 0;
		}
		try {
			// Parses the ID as hex, so "a1b2" gives 41394; longValue keeps only the low 64 bits of
			// a longer value.
			return new BigInteger(id, 16).longValue();
		} catch (NumberFormatException e) {
			// An ID that is not hex falls back to its String hash, widened to an unsigned 32-bit
			// value, so a hash of -1 gives 4294967295.
			return id.hashCode() & 0xFFFFFFFFL;
		}
	}

	//设备ID2：机型(厂商、型号、系统指纹)的摘要
	public static long getDevId2() {
		// The mask turns a negative hash into its unsigned 32-bit value, so the result lies
		// between 0 and 4294967295.
		return (Build.MANUFACTURER + Build.MODEL + Build.FINGERPRINT).hashCode() & 0xFFFFFFFFL;
	}

	//创建文件路径上的各级目录
	public static boolean createPath(String filePath) {
		// Only the parent of the given path is created: "/a/b/c.txt" makes /a/b. A bare name has
		// no parent and returns false, while an existing folder counts as success.
		File dir = new File(filePath).getParentFile();
		return dir != null && (dir.isDirectory() || dir.mkdirs());
	}

	//删除目录及其中的全部内容
	public static void delFolder(String folderPath) {
		delete(new File(folderPath));
	}

	private static void delete(File file) {
		// listFiles returns null for a plain file or a missing path, so such a path is simply
		// deleted.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		// Children are deleted first because File.delete cannot remove a folder that still has
		// entries.
		file.delete();
	}
}
