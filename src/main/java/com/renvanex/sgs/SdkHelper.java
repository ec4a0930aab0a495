/*
 * Initializes the app's SDK helpers and analytics at startup, and on shutdown unregisters the TT
 * module and records a logout event.
 */
package com.renvanex.sgs;

import com.renvanex.sgs.ttmodule.TTApiHelper;
import com.umeng.analytics.MobclickAgent;

import org.cocos2dx.lib.Cocos2dxActivity;

public class SdkHelper {
	/**
	 * Implemented in native code. Qh360SdkHelper calls it on the GL thread with a JSON string.
	 */
	public native static void onExcuteResult(String str);  
	public native static void onExcuteHandlerResult(int code, String str);  
	
	public static void init(Cocos2dxActivity context) {
		BfsdkHelper.init(context);
		AlipayHelper.init(context);
        PushReceiver.init(context);
        Qh360SdkHelper.init(context);
        
        MobclickAgent.setDebugMode(false);
        
        TTApiHelper.init(context);
        MobclickAgent.openActivityDurationTrack(false);
	}
	
	public static void unInit() {
		TTApiHelper.unregister();
		StatisticsData.getInstance().gameLogout();
	}
}
