/*
 * Stand-in for the voice SDK's native engine (libtorvavan with AudioCodec, AudioCodecR5 and
 * radiovoice), part 1 of 7: the natives of com.torvavan.app.App and the engine state that all the
 * shadows of com.torvavan.* share. The engine keeps its native objects (users, groups, connects,
 * login packets, audio) in a table of handles. As App asks with setProcessPacketThread(false),
 * answers to requests arrive later (posted to the main looper, like a network reply), are queued,
 * announced with App.onNotifyPacketEvent and run when the main thread calls
 * nativeProcessPacketEvent; an answer for an object released meanwhile is dropped. It opens no
 * connection: connect keeps the dispatch address and port and answers with a new
 * connect handle; onConnect and onDisconnect are called directly.
 * Robolectric runs @Resetter methods only of shadows that a ShadowProvider lists, not of those
 * named in robolectric.properties; so the engine also resets itself when it is first used by a
 * test with a new Application (each test gets one). Handles never repeat, so an object kept from
 * an earlier test (a static) finds nothing and its calls do nothing.
 */
package com.torvavan.app;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

@Implements(App.class)
public class ShadowApp {
	private static long sHandles, sIds;
	private static Application sRun;
	private static Map<Long, Object> sObjects = new HashMap<>();
	private static ArrayDeque<Runnable> sPackets = new ArrayDeque<>();
	private static Handler sHandler;
	private static App sApp;
	private static boolean sPrivateThread;
	private static String sSavePath, sAddress;
	private static short sPort;
	private static long sConnect;

	@RealObject
	private App real;

	@Resetter
	public static void reset() {
		sRun = RuntimeEnvironment.getApplication();
		sObjects = new HashMap<>();
		sPackets = new ArrayDeque<>();
		sHandler = new Handler(Looper.getMainLooper());
		sApp = null;
		sPrivateThread = false;
		sSavePath = sAddress = null;
		sPort = 0;
		sConnect = 0;
	}

	private static void check() {
		if (sRun != RuntimeEnvironment.getApplication()) {
			reset();
		}
	}

	/** Puts a native object into the table and returns its new handle. */
	public static long add(Object object) {
		check();
		sObjects.put(++sHandles, object);
		return sHandles;
	}

	/** The native object behind a handle, null once released. */
	public static Object get(long handle) {
		check();
		return sObjects.get(handle);
	}

	/** The native object of that type behind a handle, else null. */
	public static <T> T get(long handle, Class<T> type) {
		Object object = get(handle);
		return type.isInstance(object) ? type.cast(object) : null;
	}

	/** The handle of the first native object of that type that passes the test, else 0. */
	public static <T> long find(Class<T> type, Predicate<T> test) {
		check();
		for (Map.Entry<Long, Object> entry : sObjects.entrySet()) {
			if (type.isInstance(entry.getValue()) && test.test(type.cast(entry.getValue()))) {
				return entry.getKey();
			}
		}
		return 0;
	}

	public static void remove(long handle) {
		check();
		sObjects.remove(handle);
	}

	/** A reference-counted native object (connect, group, user). */
	public static class Ref {
		public int refs;
	}

	/** nativeAddRef: the new count, 0 for a released object. */
	public static int addRef(long handle) {
		Ref ref = get(handle, Ref.class);
		return ref == null ? 0 : ++ref.refs;
	}

	/** nativeRelease: the object leaves the table when its count drops to 0. */
	public static int release(long handle) {
		Ref ref = get(handle, Ref.class);
		if (ref == null) {
			return 0;
		}
		if (--ref.refs <= 0) {
			remove(handle);
		}
		return ref.refs;
	}

	/** A new id for a group, message or audio call. */
	public static long nextId() {
		return ++sIds;
	}

	/** The handle of the open connect, 0 when there is none. */
	public static long connect() {
		check();
		return sConnect;
	}

	/** Main-looper work of the engine's own threads (replies arriving, recording timers). */
	public static Handler handler() {
		check();
		return sHandler;
	}

	/** The folder the app gave for its data (voice files are kept under it). */
	public static String savePath() {
		check();
		return sSavePath;
	}

	/** The dispatch server connect was given, "address:port"; null before any connect. */
	public static String dispatch() {
		check();
		return sAddress == null ? null : sAddress + ":" + sPort;
	}

	/**
	 * A packet for the object behind handle (an answer to its request, or a message pushed by the
	 * server): it arrives later, then is run on the main thread through onNotifyPacketEvent and
	 * nativeProcessPacketEvent (or at once on the engine's own thread if the app asked for one).
	 * Dropped if the object is released by then.
	 */
	public static void packet(final long handle, final Runnable packet) {
		handler().post(new Runnable() {
			@Override
			public void run() {
				if (get(handle) == null || sApp == null) {
					return;
				}
				sPackets.add(new Runnable() {
					@Override
					public void run() {
						if (get(handle) != null) {
							packet.run();
						}
					}
				});
				if (sPrivateThread) {
					processPackets();
				} else {
					sApp.onNotifyPacketEvent(0);
				}
			}
		});
	}

	private static void processPackets() {
		check();
		Runnable packet;
		while ((packet = sPackets.poll()) != null) {
			packet.run();
		}
	}

	@Implementation
	protected static long nativeCreateApp(String SaveDataPath) {
		check();
		sSavePath = SaveDataPath;
		return add(App.class);
	}

	@Implementation
	protected void nativeProcessPacketEvent() {
		processPackets();
	}

	@Implementation
	protected int nativeRelease() {
		reset();
		return 0;
	}

	@Implementation
	protected void nativeSetCallback() {
		check();
		sApp = real;
	}

	@Implementation
	protected void nativeSetSaveDataPath(String datapath) {
		check();
		sSavePath = datapath;
	}

	@Implementation
	protected void nativeSetProcessPacketThread(boolean private_thread) {
		check();
		sPrivateThread = private_thread;
	}

	@Implementation
	protected long nativeGetAudioClass(int audiotype, long audioid) {
		return com.torvavan.audio.ShadowAudio.create(audiotype, audioid);
	}

	@Implementation
	protected boolean nativeConnect(String peeraddress, short port, String machinecode) {
		check();
		sAddress = peeraddress;
		sPort = port;
		dial();
		return true;
	}

	private void dial() {
		sConnect = com.torvavan.connect.ShadowConnect.create();
		real.onConnect(0, sConnect);
	}

	@Implementation
	protected void nativeDisconnect() {
		long connect = connect();
		if (connect != 0) {
			sConnect = 0;
			real.onDisconnect(0, connect);
		}
	}

	/** Dials the last dispatch server again; fails (1) if none was ever given. */
	@Implementation
	protected void nativeRestoreConnect() {
		if (dispatch() == null) {
			real.onConnect(1, 0);
		} else {
			dial();
		}
	}
}
