package com.renvanex.base;

import android.app.Activity;
import android.util.Log;

/**
 * The maker's activity life-cycle statistics; each event is written to the log with the
 * activity's name under the tag "BaseSdk".
 */
public class BaseSdk {
	private static final String TAG = "BaseSdk";

	public static void onResume(Activity activity) {
		Log.i(TAG, "resume " + activity.getClass().getName());
	}

	public static void onPause(Activity activity) {
		Log.i(TAG, "pause " + activity.getClass().getName());
	}
}
