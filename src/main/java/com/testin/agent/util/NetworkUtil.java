/*
 * Network checks and URL building for the agent's reports.
 */
package com.testin.agent.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service and the lack of an active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** The report server's base address (ConfigUtil) joined with the path. */
	public static String buildUrl(String path) {
		// Uses the server address from ConfigUtil's last meta-data read, or its default before any
		// read.
		return ConfigUtil.getServer() + path;
	}
}
