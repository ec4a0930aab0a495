/*
 * Drives TTApiHelper end to end with a live AppActivity, peers played by ShadowConnect, and the
 * main looper advanced by set times. It then compares the whole sequence of TTAPI messages the
 * game received as SdkHelper log lines. The sequence covers login, a recording with progress at
 * 1000 ms and an end at 1500 ms, a cancelled recording, a peer's voice notice, and a recording
 * whose voice folder is a plain file. It also covers exit removing the group folder and
 * restoreConnect logging in again.
 */
package com.renvanex.sgs.ttmodule;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.torvavan.app.App;
import com.torvavan.connect.ShadowConnect;
import com.torvavan.util.PhoneUtil;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TTApiHelperTest {
	private static void idle(long ms) {
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void voiceReachesTheGame() throws Exception {
		// Clears anything another test left registered.
		TTApiHelper.unregister();
		// the game's save path is a real folder: remove what this test makes of it
		File made = new File("/sdcard/sgsupdate/ttgroup");
		// Climbs to the highest folder on the path whose parent exists. If that folder is missing,
		// the test creates it and the finally block removes it whole; otherwise only group 555 is
		// removed.
		while (!made.getParentFile().exists()) {
			made = made.getParentFile();
		}
		boolean ours = !made.exists();
		try {
			ActivityController<AppActivity> activity = Robolectric.buildActivity(AppActivity.class).setup();
			TTApiHelper.connect(7, 3, "tok");
			idle(0);
			TTApiHelper.joinGroup(555, "Nick");
			idle(0);
			TTApiHelper.startRecord();
			idle(1500);
			assertEquals(0, TTApiHelper.getRecordLevel());
			TTApiHelper.stopRecord();
			idle(0);
			TTApiHelper.startRecord();
			// Cancelling right after the start produces no RECORD_END, only the earlier
			// RECORD_BEGIN.
			TTApiHelper.cancelRecord();
			idle(2000);
			ShadowConnect.peerJoin(555, 8, 8, "Bob");
			ShadowConnect.peerStream(555, 8, 4, 2);
			idle(0);
			File voice = new File("/sdcard/sgsupdate/ttgroup/555/.voice");
			// A plain file where the voice folder belongs makes the next recording fail with error
			// 1.
			PhoneUtil.delFolder(voice.getPath());
			assertTrue(voice.createNewFile());
			TTApiHelper.startRecord();
			TTApiHelper.stopRecord();
			TTApiHelper.exitGroup(555);
			idle(0);
			// Exiting the group removes its whole folder, that file included.
			assertFalse(voice.getParentFile().exists());
			TTApiHelper.restoreConnect();
			idle(0);
			List<String> game = new ArrayList<>();
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SdkHelper")) {
				if (item.msg.contains("TTAPI")) {
					game.add(item.msg);
				}
			}
			assertEquals(String.join("\n", "{\"name\":\"TTAPI_HANDLE_LOGIN\",\"result\":0}",
					"{\"name\":\"TTAPI_HANDLE_RECORD_BEGIN\"}",
					"{\"name\":\"TTAPI_HANDLE_RECORD_PROCESS\",\"playtime\":1000}",
					"{\"name\":\"TTAPI_HANDLE_RECORD_END\",\"recordtime\":1500,\"processtime\":1000}",
					"{\"name\":\"TTAPI_HANDLE_RECORD_BEGIN\"}",
					"{\"name\":\"TTAPI_HANDLE_NOTIFY\",\"nickname\":\"Bob\",\"seconds\":2}",
					"{\"name\":\"TTAPI_HANDLE_RECORD_BEGIN\"}",
					"{\"name\":\"TTAPI_HANDLE_RECORD_ERROR\",\"error\":1,\"processtime\":0}",
					"{\"name\":\"TTAPI_HANDLE_LOGIN\",\"result\":0}"), String.join("\n", game));
			activity.pause().stop().destroy();
			assertNull(App.getInstance());
		} finally {
			PhoneUtil.delFolder(ours ? made.getPath() : "/sdcard/sgsupdate/ttgroup/555");
		}
	}
}
