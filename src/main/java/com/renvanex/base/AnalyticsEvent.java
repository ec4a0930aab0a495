package com.renvanex.base;

import android.app.Activity;
import android.util.Log;

/**
 * The maker's analytics events. Its report server is outside this build, so each event is written
 * to the log with its data under the tag "AnalyticsEvent".
 */
public class AnalyticsEvent {
	private static final String TAG = "AnalyticsEvent";

	public static class User {
		public String userType;
		public long userId;
		public String userName;
	}

	/** A signed-in user of the maker's account layer. */
	public static class UserInfo {
		public User user = new User();
	}

	public static class RegisterInfo extends UserInfo {
	}

	/** Building it records the launch event with its time. */
	public static class LaunchInfo {
		public final long time = System.currentTimeMillis();

		public LaunchInfo() {
			Log.i(TAG, "launch time=" + time);
		}
	}

	public static void onRegister(Activity activity, RegisterInfo info) {
		Log.i(TAG, "register " + describe(info.user));
	}

	public static void logout(Activity activity, UserInfo info) {
		Log.i(TAG, "logout " + describe(info.user));
	}

	private static String describe(User user) {
		return "userType=" + user.userType + " userId=" + user.userId + " userName=" + user.userName;
	}
}
