/*
 * Stand-in for the game engine's side of SdkHelper's two natives (the Lua layer that receives SDK
 * results). Each result that reaches the game is written to the log under the tag "SdkHelper".
 */
package com.renvanex.sgs;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SdkHelper.class)
public class ShadowSdkHelper {
	@Implementation
	protected static void onExcuteResult(String str) {
		Log.i("SdkHelper", str);
	}

	@Implementation
	protected static void onExcuteHandlerResult(int code, String str) {
		Log.i("SdkHelper", code + " " + str);
	}
}
