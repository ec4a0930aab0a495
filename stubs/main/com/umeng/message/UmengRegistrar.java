/*
 * Stand-in for the Umeng push SDK's registrar (com.umeng.message.UmengRegistrar): answers the
 * registration id that PushAgent.enable() kept in the app's SharedPreferences, or "" before.
 */
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {
	public static String getRegistrationId(Context context) {
		return PushAgent.prefs(context).getString(PushAgent.KEY_ID, "");
	}
}
