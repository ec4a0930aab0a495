/*
 * Tests the TTApi entry points under Robolectric. ShadowApp records the dispatch address, and
 * ShadowConnect plays peers and keeps the login packet. One proxy implements both AppCallBack and
 * GroupAudioCallback, so every callback lands in names in call order and in got, which keeps only
 * the latest arguments for each name. Callbacks are posted to the main looper, so each step is
 * followed by idle before its effects are checked, and unregister runs before and after every test
 * to reset the static state.
 */
package com.torvavan;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.torvavan.app.App;
import com.torvavan.app.ShadowApp;
import com.torvavan.audio.GroupAudioCallback;
import com.torvavan.audio.IAudio;
import com.torvavan.connect.ShadowConnect;
import com.torvavan.group.IGroup;
import com.torvavan.user.IOwner;
import com.torvavan.user.IUser;
import com.torvavan.util.Config;
import com.torvavan.util.PhoneUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class TTApiTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * Ends with a slash because paths are built by appending to it, such as the voice files under
	 * ttgroup/555/.voice.
	 */
	private final String save = ctx.getFilesDir() + "/tt/";
	private final List<String> names = new ArrayList<>();
	private final Map<String, Object[]> got = new HashMap<>();
	// records every AppCallBack and GroupAudioCallback call: its name and its last arguments
	private final Object cb = Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] {AppCallBack.class, GroupAudioCallback.class}, (p, m, a) -> {
				names.add(m.getName());
				got.put(m.getName(), a);
				// null is what every recorded call gets back; every GroupAudioCallback method is
				// void.
				return null;
			});

	private static void idle(long ms) {
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private int count(String name) {
		return Collections.frequency(names, name);
	}

	@Before
	@After
	public void unregister() {
		TTApi.unregister();
	}

	/**
	 * Registers, connects as user 7 with area 3, and runs the looper; onLogin's second argument is
	 * the owner. With no Wi-Fi set, the dispatch address differs from the one connectAndLogin
	 * gets.
	 */
	private IOwner login() {
		TTApi.register(ctx, 12, save, (AppCallBack) cb);
		assertTrue(TTApi.connect(7, 3, "tok"));
		idle(0);
		assertEquals("dispatch.example:5106", ShadowApp.dispatch());
		return (IOwner) got.get("onLogin")[1];
	}

	private IGroup join() {
		assertTrue(TTApi.joinGroup(555));
		idle(0);
		return (IGroup) got.get("onJoinGroup")[1];
	}

	@Test
	public void register() {
		// connect refuses to run before any registration.
		assertFalse(TTApi.connect(7, 3, "tok"));
		String[] signal = {null};
		// registerEx adds a listener that App.onSignalInfo calls with its three values.
		TTApi.registerEx(ctx, 12, save, (AppCallBack) cb, (t, m, s) -> signal[0] = t + "," + m + "," + s);
		assertEquals(12, Config.SRC_ID);
		// The name is "X" followed by the source ID, so 12 gives "X12".
		assertEquals("X12", Config.SRC_NAME);
		assertEquals(save, Config.SAVE_DATA_PATH);
		assertSame(ctx, PhoneUtil.getContext());
		App.onSignalInfo(11, 2, "SIGSEGV");
		assertEquals("11,2,SIGSEGV", signal[0]);
	}

	@Test
	public void connectAndLogin() {
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		TTApi.register(ctx, 12, save, (AppCallBack) cb);
		TTApi.setTestMode(true);
		assertFalse(TTApi.createGroup());
		assertTrue(TTApi.connect(7, 3, "tok"));
		idle(0);
		assertEquals("203.0.113.10:5106", ShadowApp.dispatch());
		assertEquals(Arrays.asList("onConnect", "onLogin"), names);
		assertEquals(0, got.get("onLogin")[0]);
		assertEquals(7, ((IOwner) got.get("onLogin")[1]).getID());
		// The login packet carries the network details from PhoneUtil, both device IDs, user ID 7,
		// area 3 and the registered source 12; on Wi-Fi, NetType is 1 here.
		Map<String, Object> packet = Shadow.<ShadowConnect>extract(App.getInstance().getConnect()).loginPacket();
		assertEquals((byte) 1, packet.get("NetType"));
		assertEquals(PhoneUtil.getNetWorkType(), packet.get("NetInfo"));
		assertEquals(PhoneUtil.getTelephoneInfo(), packet.get("LoginInfo"));
		assertEquals(Arrays.asList((byte) 0, 3000, PhoneUtil.getDevId1(), PhoneUtil.getDevId2(), 3, 7L, 12),
				Arrays.asList(packet.get("OSType"), packet.get("ClientVersion"), packet.get("Dev1"),
						packet.get("Dev2"), packet.get("Areaid"), packet.get("Imid"), packet.get("SourceType")));
		// Disconnecting reports 0, drops the connection, and makes createGroup fail again.
		TTApi.disconnect();
		idle(0);
		assertEquals(0, got.get("onDisconnect")[0]);
		assertNull(App.getInstance().getConnect());
		assertFalse(TTApi.createGroup());
		// restoreConnect logs in again without new arguments and reports result 0.
		TTApi.restoreConnect();
		idle(0);
		assertEquals(2, count("onLogin"));
		assertEquals(0, got.get("onLogin")[0]);
		// With an empty token, connect still returns true, but onLogin then reports a nonzero
		// result and no owner.
		assertTrue(TTApi.connect(7, 3, ""));
		idle(0);
		assertNotEquals(0, got.get("onLogin")[0]);
		assertNull(got.get("onLogin")[1]);
	}

	@Test
	public void groups() {
		IOwner owner = login();
		assertTrue(TTApi.createGroup());
		idle(0);
		IGroup created = (IGroup) got.get("onCreateGroup")[1];
		// A newly created group holds only the owner and gets an ID other than 555, while
		// joinGroupEx also sets the owner's nickname.
		assertEquals(Arrays.asList(owner), created.getUserArray());
		assertTrue(TTApi.joinGroupEx(555, "Nick"));
		idle(0);
		IGroup group = (IGroup) got.get("onJoinGroup")[1];
		assertEquals(555, group.getID());
		assertNotEquals(555, created.getID());
		assertEquals("Nick", owner.getNickName());
		assertEquals(Arrays.asList(owner), group.getUserArray());
		File folder = new File(Config.getUserPath(1, 555) + ".voice");
		// A voice folder inside the group's user path; exiting the group removes the folder that
		// contains it.
		assertTrue(folder.mkdirs());
		assertTrue(TTApi.exitGroup(555));
		idle(0);
		assertEquals(Arrays.asList(0, group), Arrays.asList(got.get("onExitGroup")));
		assertNull(App.getInstance().getGroup(555));
		assertFalse(folder.getParentFile().exists());
	}

	@Test
	public void text() {
		login();
		IGroup group = join();
		assertTrue(TTApi.sendGroupText(group, "hi", 9));
		// Empty text or a null group returns false at once and sends nothing, so only one
		// onGroupSendText arrives.
		assertFalse(TTApi.sendGroupText(group, "", 9));
		assertFalse(TTApi.sendGroupText(null, "hi", 9));
		idle(0);
		assertEquals(1, count("onGroupSendText"));
		Object[] sent = got.get("onGroupSendText");
		// The arguments are result 0, the group, a nonzero value at index 2, and the caller's
		// context 9 at index 4.
		assertEquals(Arrays.asList(0, group, 9L), Arrays.asList(sent[0], sent[1], sent[4]));
		assertNotEquals(0L, sent[2]);
		ShadowConnect.peerJoin(555, 7, 8, "Bob");
		// A peer joining and then sending text produces onNotifyGroupRecvText with sender 8 and
		// the text at index 4.
		ShadowConnect.peerText(555, 8, "yo");
		idle(0);
		Object[] text = got.get("onNotifyGroupRecvText");
		assertEquals(Arrays.asList(group, 8L, "yo"), Arrays.asList(text[0], ((IUser) text[1]).getID(), text[4]));
	}

	@Test
	public void members() {
		IOwner owner = login();
		IGroup group = join();
		ShadowConnect.peerJoin(555, 7, 8, "Bob");
		idle(0);
		Object[] join = got.get("onNotifyGroupUserJoin");
		// The join notice carries the group, the owner (whose ID 7 was passed to peerJoin), and
		// the new user; members stay in join order.
		IUser bob = (IUser) join[2];
		assertEquals(Arrays.asList(group, owner, "Bob"), Arrays.asList(join[0], join[1], bob.getNickName()));
		assertEquals(Arrays.asList(owner, bob), group.getUserArray());
		ShadowConnect.peerExit(555, 8);
		idle(0);
		assertEquals(Arrays.asList(group, bob), Arrays.asList(got.get("onNotifyGroupUserExit")));
		assertEquals(Arrays.asList(owner), group.getUserArray());
	}

	@Test
	public void groupAudio() {
		login();
		IGroup group = join();
		IAudio audio = TTApi.getGroupAudio(group, (GroupAudioCallback) cb);
		// The context value 5 given to startRecord comes back in every recording event, and
		// progress is reported at 1000 ms.
		assertEquals(0, audio.startRecord(5));
		idle(1500);
		assertEquals(Arrays.asList(group, 5L), Arrays.asList(got.get("onRecordBegin")));
		assertEquals(Arrays.asList(group, 1000, 5L), Arrays.asList(got.get("onRecordProcess")));
		assertEquals(0, audio.stopRecord());
		idle(0);
		Object[] end = got.get("onRecordEnd");
		String path = (String) end[3];
		assertEquals(Arrays.asList(group, 1500, 5L), Arrays.asList(end).subList(0, 3));
		// The saved file has a name of digits with a .vce suffix, in the group's .voice folder
		// under the save path.
		assertTrue(path, path.matches(save + "ttgroup/555/\\.voice/\\d+\\.vce") && new File(path).isFile());
		assertEquals(0, audio.sendRecord(path, 1500, 6));
		assertEquals(0, audio.startPlay(path, 4));
		// A missing file returns -1 and still reports onPlayError with code 1, while only the real
		// file gets onPlayBegin and an onPlayEnd of 1500 ms.
		assertEquals(-1, audio.startPlay(save + "none.vce", 4));
		idle(0);
		Object[] sent = got.get("onGroupSendStream");
		assertEquals(Arrays.asList(0, group, 6L), Arrays.asList(sent[0], sent[1], sent[4]));
		assertEquals(Arrays.asList(group, 1500, 4L), Arrays.asList(got.get("onPlayEnd")));
		assertEquals(Arrays.asList(group, 1, 4L), Arrays.asList(got.get("onPlayError")));
		assertEquals(1, count("onPlayBegin"));
		long call = audio.startAudioPlay(path, 1);
		// Every level reads 0, and a call ID can be stopped only once: the second stopAudioPlay
		// returns -1.
		assertEquals(Arrays.asList(0, 0, 0, 0, -1), Arrays.asList(audio.getAudioPlayLevel(call),
				audio.getRecordLevel(), audio.getPlayLevel(), audio.stopAudioPlay(call), audio.stopAudioPlay(call)));
		audio.setPlayDefaultVolume((short) 3);
		assertEquals(0, audio.startRecord(7));
		// A cancelled recording sends no onRecordEnd, so only two arrive in the whole test.
		assertEquals(0, audio.cancelRecord());
		// Even though 90000 ms is set here, the recording ends on its own at 60000 ms.
		audio.setMaxRecordTime(90000);
		audio.startRecord(8);
		idle(70000);
		assertEquals(Arrays.asList(group, 60000, 8L), Arrays.asList(got.get("onRecordEnd")).subList(0, 3));
		assertEquals(2, count("onRecordEnd"));
		ShadowConnect.peerJoin(555, 7, 8, "Bob");
		String file = ShadowConnect.peerStream(555, 8, 4, 3);
		// Only the first of the two streams is notified, with the peer, the value 3 and the file
		// that peerStream returned.
		ShadowConnect.peerStream(555, 8, 2, 3);
		idle(0);
		Object[] stream = got.get("onNotifyGroupRecvStream");
		assertEquals(1, count("onNotifyGroupRecvStream"));
		assertEquals(Arrays.asList(group, "Bob", 3, file),
				Arrays.asList(stream[0], ((IUser) stream[1]).getNickName(), stream[3], stream[5]));
	}

	@Test
	public void unregisterReleasesAll() {
		IOwner owner = login();
		IGroup group = join();
		IAudio audio = TTApi.getGroupAudio(group, (GroupAudioCallback) cb);
		assertTrue(TTApi.sendGroupText(group, "hi", 9));
		App old = App.getInstance();
		File folder = new File(Config.getUserPath(1, 555));
		assertTrue(folder.mkdirs());
		// Unregistering before idle means the queued onGroupSendText is never delivered, the group
		// folder is deleted, and Config is reset.
		TTApi.unregister();
		idle(0);
		assertNull(got.get("onGroupSendText"));
		assertFalse(folder.exists());
		assertNull(App.getInstance());
		assertEquals(Arrays.asList(0, null, null), Arrays.asList(Config.SRC_ID, Config.SRC_NAME, Config.SAVE_DATA_PATH));
		// The owner and group handed out earlier now read ID 0, stopRecord returns -1, and every
		// entry point fails until the next registration.
		assertEquals(Arrays.asList(0L, 0L, -1), Arrays.asList(owner.getID(), group.getID(), audio.stopRecord()));
		assertFalse(TTApi.connect(7, 3, "tok") || TTApi.createGroup() || TTApi.joinGroup(555) || TTApi.exitGroup(555));
		// a released App's finalizer runs release() again: the next registration keeps its Config
		TTApi.register(ctx, 12, save, (AppCallBack) cb);
		old.release();
		assertEquals(save, Config.SAVE_DATA_PATH);
	}
}
