package com.renvanex.sgs;

import com.renvanex.base.AnalyticsEvent;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Bridge to the maker's account layer.
 */
public class BfsdkHelper {
	public static Cocos2dxActivity sActivity;
	/**
	 * The signed-in user; nothing in this channel build sets it, so it stays null.
	 */
	public static AnalyticsEvent.UserInfo info = null;

	public static void init(Cocos2dxActivity activity) {
		sActivity = activity;
	}
}
