package com.renvanex.sgs;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's push entry: init keeps the activity (push itself starts in StatisticsData.gameLauch
 * through UMengPush).
 */
public class PushReceiver {
	public static Cocos2dxActivity sActivity;

	public static void init(Cocos2dxActivity activity) {
		sActivity = activity;
	}
}
