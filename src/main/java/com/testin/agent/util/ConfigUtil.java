package com.testin.agent.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.testin.agent.base.Logger;

/**
 * The agent's settings, read from the app manifest's meta-data: the report policy (0 send now,
 * 1 store only), the send timeout in ms and the report server's base address.
 */
public class ConfigUtil {
	private static final String	KEY_POLICY		= "TESTIN_REPORT_POLICY";
	private static final String	KEY_TIMEOUT		= "TESTIN_TIMEOUT";
	private static final String	KEY_SERVER		= "TESTIN_SERVER";
	private static final String	DEFAULT_SERVER	= "http://127.0.0.1:8765";

	private static String		server			= DEFAULT_SERVER;

	public static int getTimeout(Context context) {
		return getMetaData(context).getInt(KEY_TIMEOUT, 10000);
	}

	public static int getReportPolicy(Context context) {
		return getMetaData(context).getInt(KEY_POLICY, 0);
	}

	/** The report server's base address as the meta-data last read gave it. */
	public static String getServer() {
		return server;
	}

	private static Bundle getMetaData(Context context) {
		Bundle data = null;
		try {
			data = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.warn("TestinConfig", "No settings: " + e);
		}
		if (data == null) {
			data = new Bundle();
		}
		server = data.getString(KEY_SERVER, DEFAULT_SERVER);
		return data;
	}
}
