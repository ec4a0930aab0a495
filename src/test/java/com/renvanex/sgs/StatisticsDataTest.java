/*
 * Tests StatisticsData through the AppActivity life cycle and through direct calls. It reads the
 * results from log lines under the AnalyticsEvent, BaseSdk and event tags, and from the shadowed
 * Wi-Fi and notification services. AppActivity.onCreate replaces the default uncaught exception
 * handler, so the test keeps the handler it finds at construction and restores it after each test,
 * together with DEBUG_SD and BfsdkHelper.info.
 */
package com.renvanex.sgs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.renvanex.base.AnalyticsEvent;
import com.renvanex.sgs.umpush.UMengPush;
import com.torvavan.app.App;
import com.umeng.message.UmengRegistrar;

import java.net.InetAddress;
import java.net.NetworkInterface;

import org.cocos2dx.lua.AppActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class StatisticsDataTest {
	/**
	 * Read when the test instance is built, before any activity has been created.
	 */
	private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
	private final StatisticsData sd = StatisticsData.getInstance();

	@After
	public void restore() {
		Thread.setDefaultUncaughtExceptionHandler(handler);
		StatisticsData.DEBUG_SD = false;
		BfsdkHelper.info = null;
	}

	/**
	 * Joins one message per line, which is why every expected string ends with a newline.
	 */
	private static String logs(String tag) {
		StringBuilder b = new StringBuilder();
		for (ShadowLog.LogItem i : ShadowLog.getLogsForTag(tag))
			b.append(i.msg).append('\n');
		return b.toString();
	}

	@Test
	public void launchStartsPush() {
		// setup runs create, start and resume, so the launch call in onCreate has already run when
		// the registration ID is read.
		ActivityController<AppActivity> c = Robolectric.buildActivity(AppActivity.class).setup();
		String id = UmengRegistrar.getRegistrationId(c.get());
		assertFalse(id.isEmpty());
		assertEquals(id, UMengPush.device_token);
		assertTrue(logs("AnalyticsEvent").startsWith("launch time="));
		c.pause().stop().destroy();
	}

	@Test
	public void resumeAndPauseReachBaseSdk() {
		Robolectric.buildActivity(AppActivity.class).setup().pause().stop().destroy();
		String n = AppActivity.class.getName();
		// Expects exactly one resume line and then one pause line, each with the activity's class
		// name.
		assertEquals("resume " + n + "\npause " + n + "\n", logs("BaseSdk"));
	}

	@Test
	public void register() {
		sd.gameRegister("alice");
		assertEquals("register userType=边锋 userId=0 userName=alice\n", logs("AnalyticsEvent"));
	}

	@Test
	public void logoutOnlyWithUserInfo() {
		ActivityController<AppActivity> c = Robolectric.buildActivity(AppActivity.class).setup();
		assertNotNull(App.getInstance());
		// With DEBUG_SD on, a logout without user info is logged under the event tag and sends no
		// logout event.
		StatisticsData.DEBUG_SD = true;
		sd.gameLogout();
		assertEquals("event:登出事件-无用户信息\n", logs("event"));
		assertFalse(logs("AnalyticsEvent").contains("logout"));
		// Once info holds a user, destroying the activity is what sends the logout; userType stays
		// null because only userName was set.
		BfsdkHelper.info = new AnalyticsEvent.UserInfo();
		BfsdkHelper.info.user.userName = "bob";
		c.pause().stop().destroy();
		assertNull(App.getInstance());
		assertTrue(logs("AnalyticsEvent").endsWith("logout userType=null userId=0 userName=bob\n"));
	}

	@Test
	public void clientIp() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(InetAddress.getByName("192.168.1.5"));
		WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifiManager).setConnectionInfo(wifi);
		sd.getIp(app);
		assertEquals("192.168.1.5", StatisticsData.clientIp);
		// No WifiManager, or Wi-Fi not connected: the address of a network interface, or the old
		// value when it has none.
		Context noWifi = new ContextWrapper(app) {
			@Override
			public Object getSystemService(String name) {
				return WIFI_SERVICE.equals(name) ? null : super.getSystemService(name);
			}
		};
		// An empty WifiInfo makes the real manager report no connection, which is the second case
		// in the loop.
		shadowOf(wifiManager).setConnectionInfo(ShadowWifiInfo.newInstance());
		for (Context context : new Context[] {noWifi, app}) {
			// Cleared first so that a value left untouched reads as empty; the check accepts
			// either empty or an address that belongs to a local network interface.
			StatisticsData.clientIp = "";
			sd.getIp(context);
			String ip = StatisticsData.clientIp;
			assertTrue(ip, ip.isEmpty() || NetworkInterface.getByInetAddress(InetAddress.getByName(ip)) != null);
		}
	}

	@Test
	public void notification() {
		Context app = RuntimeEnvironment.getApplication();
		sd.addNotificaction(app, "hello");
		// The notification is posted with ID 1.
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals("hello", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// It cancels itself when tapped, and its content intent opens AppActivity.
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertEquals(AppActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
