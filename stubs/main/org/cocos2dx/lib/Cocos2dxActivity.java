/*
 * Stand-in for the Cocos2d-x engine's activity (org.cocos2dx.lib.Cocos2dxActivity). The engine,
 * its GL view and its GL thread are outside this project; this plain Activity runs what the game's
 * Java side queues for the GL thread on the main thread instead.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxActivity extends Activity {
	private final Handler glThread = new Handler(Looper.getMainLooper());

	public void runOnGLThread(Runnable runnable) {
		glThread.post(runnable);
	}
}
