package org.cocos2dx.lua;

import android.os.Bundle;

import com.renvanex.sgs.SdkHelper;
import com.renvanex.sgs.StatisticsData;
import com.renvanex.sgs.q360.QiHuUtils;
import com.testin.agent.crash.CrashHandler;

import org.cocos2dx.lib.Cocos2dxActivity;

import per.songj.lib.ToolAndroidJava;

/**
 * The game's activity: starts the SDKs the game calls into, and reports its life cycle to the
 * statistics.
 */
public class AppActivity extends Cocos2dxActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ToolAndroidJava.SetActivity(this);
		SdkHelper.init(this);
		StatisticsData.getInstance().gameLauch(this);
		// Last, so that it keeps the handler the analytics SDK installs and hands each crash on to it.
		Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatisticsData.getInstance().onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatisticsData.getInstance().onPause(this);
	}

	@Override
	protected void onDestroy() {
		SdkHelper.unInit();
		QiHuUtils.getInstance().onDestory();
		super.onDestroy();
	}
}
