/*
 * Launches AppActivity through its full setup as Android would. It checks that the App singleton
 * exists, that QiHuUtils holds this activity, and that the activity's CrashHandler is the thread
 * default handler.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.renvanex.sgs.q360.QiHuUtils;
import com.testin.agent.crash.CrashHandler;
import com.torvavan.app.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The start: launches the game's activity as Android does (README: the start command). */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
	@Test
	public void startsTheGame() {
		// The default handler is saved so that the finally block can put it back, which keeps the
		// activity's crash handler from affecting later tests.
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
		AppActivity activity = controller.get();
		try {
			assertNotNull(App.getInstance());
			assertSame(activity, QiHuUtils.sActivity);
			assertSame(CrashHandler.getInstance(activity), Thread.getDefaultUncaughtExceptionHandler());
		} finally {
			// The activity is taken through pause, stop and destroy even when an assertion fails.
			controller.pause().stop().destroy();
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
	}
}
