/*
 * Tests QiHuUtils, mostly through Qh360SdkHelper, with a live AppActivity. Results meant for the
 * game appear as JSON log lines under the SdkHelper tag. SDK screens appear as started activities
 * whose function_code extra tells them apart, and messages appear as toasts. idle runs the main
 * looper so that posted work happens before each check, and the default uncaught exception
 * handler, which the activity replaces, is restored after each test.
 */
package com.renvanex.sgs.q360;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.bf.sgs.qh360.R;
import com.renvanex.sgs.Qh360SdkHelper;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QiHuUtilsTest {
	private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
	private AppActivity act;

	/**
	 * A fresh activity for each test, set up before any SDK call needs it.
	 */
	@Before public void start() { act = Robolectric.buildActivity(AppActivity.class).setup().get(); }
	@After public void end() { Thread.setDefaultUncaughtExceptionHandler(handler); }

	private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }
	private static int count() { return ShadowLog.getLogsForTag("SdkHelper").size(); }
	/**
	 * Parses the newest SdkHelper line; at least one line must exist.
	 */
	private static JSONObject last() throws Exception {
		List<ShadowLog.LogItem> l = ShadowLog.getLogsForTag("SdkHelper");
		return new JSONObject(l.get(l.size() - 1).msg);
	}
	private static String toast() { return ShadowToast.getTextOfLatestToast(); }
	/**
	 * Takes the next started activity, so each call sees a different one; returns 0 when the
	 * activity has no function_code.
	 */
	private int code() { return shadowOf(act).getNextStartedActivity().getIntExtra("function_code", 0); }

	private void assertLoggedIn() throws Exception {
		idle();
		JSONObject o = last();
		assertEquals("qh360_login", o.getString("name"));
		assertTrue(o.getBoolean("success"));
		assertEquals("1", o.getString("companyid"));
		assertEquals("", o.getString("uid"));
		assertFalse(o.getString("token").isEmpty());
		assertEquals(QiHuUtils.mAccessToken, o.getString("token"));
	}

	@Test public void login() throws Exception {
		Qh360SdkHelper.doSdkLogin(true);
		assertLoggedIn();
		int n = count();
		// A result with an error number shows its errmsg, and a success without a token shows the
		// fixed failure toast. Neither writes a SdkHelper line, as the unchanged count shows.
		new LoginCallback().onFinished("{\"errno\":-1,\"errmsg\":\"cancelled\"}");
		idle();
		assertEquals("cancelled", toast());
		new LoginCallback().onFinished("{\"errno\":0}");
		idle();
		assertEquals("获取access_token失败，请稍候再试", toast());
		assertEquals(n, count());
	}

	@Test public void switchAccount() throws Exception {
		Qh360SdkHelper.doSdkSwitchAccount(true);
		assertLoggedIn();
		// Switching account also opens a screen, with code 258.
		assertEquals(258, code());
	}

	@Test public void pay() throws Exception {
		// The ten inputs map in order to the ten keys, and the last input is also sent as
		// app_ext_2.
		String[] in = {"q1", "o1", "600", "10", "p1", "Gold", "http://n", "a1", "Ann", "x"};
		String[] keys = {"qihoo_user_id", "app_order_id", "amount", "rate", "product_id", "product_name",
				"notify_uri", "app_user_id", "app_user_name", "app_ext_1"};
		Qh360SdkHelper.doSdkPay(in);
		idle();
		Bundle b = shadowOf(act).getNextStartedActivity().getExtras();
		for (int i = 0; i < keys.length; i++) assertEquals(keys[i], in[i], b.getString(keys[i]));
		assertEquals("x", b.getString("app_ext_2"));
		assertEquals(act.getString(R.string.app_name), b.getString("app_name"));
		assertEquals(1025, b.getInt("function_code"));
		JSONObject o = last();
		assertEquals("qh360_pay", o.getString("name"));
		assertTrue(o.getBoolean("success"));
		// The JSON marks the call as a success while carrying a nonzero error_code and "unpaid".
		assertNotEquals(0, o.getInt("error_code"));
		assertEquals("unpaid", o.getString("error_msg"));
		// Nine entries are too few: pay throws before it starts any activity.
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> QiHuUtils.getInstance().pay(new String[9]));
		assertNull(shadowOf(act).getNextStartedActivity());
	}

	@Test public void quit() {
		Qh360SdkHelper.doQuitGame();
		idle();
		assertTrue(act.isFinishing());
	}

	@Test public void antiAddiction() {
		Qh360SdkHelper.doSdkLogin(true);
		idle();
		// A uid that is new to this run, so the first query for it shows the first result string
		// and the repeat query shows the second.
		String uid = "u" + System.nanoTime(), token = QiHuUtils.mAccessToken;
		QihooPayInfo.qihooUserId = uid;
		QiHuUtils q = QiHuUtils.getInstance();
		q.doSdkAntiAddictionQuery(uid, token);
		idle();
		assertEquals(act.getString(R.string.anti_addiction_query_result_1), toast());
		assertEquals(uid, shadowOf(act).getNextStartedActivity().getStringExtra("qihoo_user_id"));
		q.doSdkAntiAddictionQuery(uid, token);
		idle();
		assertEquals(act.getString(R.string.anti_addiction_query_result_2), toast());
		// An unknown token and a null uid each end in their own toast.
		q.doSdkAntiAddictionQuery(uid, "unknown");
		idle();
		assertEquals("access token invalid", toast());
		q.doSdkAntiAddictionQuery(null, token);
		idle();
		assertEquals(act.getString(R.string.anti_addiction_query_exception), toast());
	}

	@Test public void bbsLogoutToastDestroy() throws Exception {
		int n = count();
		QiHuUtils.getInstance().doSdkBBS(true);
		idle();
		// doSdkBBS opens a screen with code 2049 and writes no SdkHelper line.
		assertEquals(2049, code());
		assertEquals(n, count());
		Qh360SdkHelper.callLogoutResult("qh360_logout");
		idle();
		assertEquals("{\"name\":\"qh360_logout\"}", last().toString());
		Qh360SdkHelper.showToastStr("hi");
		assertEquals("hi", toast());
		QiHuUtils.getInstance().onDestory();
		Qh360SdkHelper.doSdkLogin(true);
		idle();
		// After onDestory, login writes nothing more: the one extra line is the logout result.
		assertEquals(n + 1, count());
	}
}
