package com.renvanex.sgs;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's Alipay bridge: init keeps the activity.
 */
public class AlipayHelper {
	public static Cocos2dxActivity sActivity;

	public static void init(Cocos2dxActivity activity) {
		sActivity = activity;
	}
}
