/*
 * Stand-in for the voice SDK's native engine, part 7 of 7: the natives of
 * com.torvavan.audio.Audio (recording and playing voice files for a target, a group). There is no
 * microphone or speaker. A recording reports its begin, its progress every given interval (of the
 * clock SystemClock.uptimeMillis, which tests move) and its end when stopped or at the maximum
 * time (60000 unless set), with the time from start to stop, writing that much silence (8 kHz,
 * 8 bits) to the given path (an error if it can't). Playing an existing file reports its begin and
 * at once its end with its length; a missing file an error. Audio calls (startAudioPlay) run until
 * stopped; levels are 0. Events are queued, announced with Audio.onNotifyAudioEvent and run when
 * the main thread calls nativeProcessEvent; a released audio's events are dropped.
 */
package com.torvavan.audio;

import android.os.SystemClock;

import com.torvavan.app.ShadowApp;
import com.torvavan.connect.ShadowConnect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;

@Implements(Audio.class)
public class ShadowAudio {
	private static final int BYTES_PER_MS = 8;
	private static final int ERROR_FILE = 1;

	static final class A {
		Audio peer;
		int type, max = 60000;
		long id, context, start;
		short volume;
		String path;
		Runnable tick;
		final ArrayDeque<Runnable> events = new ArrayDeque<>();
		final Set<Long> calls = new HashSet<>();
	}

	@RealObject
	private Audio real;

	public static long create(int type, long id) {
		A a = new A();
		a.type = type;
		a.id = id;
		return ShadowApp.add(a);
	}

	/** Writes ms milliseconds of silence to path; false if it can't. */
	public static boolean writeSilence(String path, int ms) {
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(new byte[ms * BYTES_PER_MS]);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private long handle() {
		return ReflectionHelpers.<Long>getField(real, "mNativeContext");
	}

	private A audio() {
		return ShadowApp.get(handle(), A.class);
	}

	private static void event(A a, Runnable event) {
		if (a.peer != null) {
			a.events.add(event);
			a.peer.onNotifyAudioEvent(0);
		}
	}

	@Implementation
	public void nativeProcessEvent() {
		A a = audio();
		Runnable event;
		while (a != null && (event = a.events.poll()) != null) {
			event.run();
		}
	}

	@Implementation
	public void nativeSetCallback() {
		A a = audio();
		if (a != null) {
			a.peer = real;
		}
	}

	@Implementation
	public void nativeRelease() {
		A a = audio();
		if (a != null) {
			ShadowApp.handler().removeCallbacks(a.tick);
			ShadowApp.remove(handle());
		}
	}

	@Implementation
	public void nativeInit(int idType, long ID) {
		A a = audio();
		if (a != null) {
			a.type = idType;
			a.id = ID;
		}
	}

	@Implementation
	public int nativeStartRecord(String path, final int duration, final long StreamID, int uiContext) {
		final A a = audio();
		if (a == null || a.path != null) {
			return -1;
		}
		a.path = path;
		a.context = StreamID;
		a.start = SystemClock.uptimeMillis();
		final int type = a.type;
		final long id = a.id;
		final int interval = duration > 0 ? duration : a.max;
		event(a, () -> a.peer.onRecordBegin(type, id, StreamID));
		a.tick = new Runnable() {
			@Override
			public void run() {
				final int time = (int) (SystemClock.uptimeMillis() - a.start);
				if (time >= a.max) {
					finish(a);
				} else {
					event(a, () -> a.peer.onRecordProcess(type, id, time, StreamID));
					ShadowApp.handler().postDelayed(this, Math.min(interval, a.max - time));
				}
			}
		};
		ShadowApp.handler().postDelayed(a.tick, Math.min(interval, a.max));
		return 0;
	}

	private static void finish(final A a) {
		ShadowApp.handler().removeCallbacks(a.tick);
		final int time = (int) Math.min(SystemClock.uptimeMillis() - a.start, a.max);
		final int type = a.type;
		final long id = a.id, context = a.context;
		boolean written = writeSilence(a.path, time);
		a.path = null;
		if (written) {
			event(a, () -> a.peer.onRecordEnd(type, id, time, context));
		} else {
			event(a, () -> a.peer.onRecordError(type, id, ERROR_FILE, context));
		}
	}

	@Implementation
	public int nativeStopRecord() {
		A a = audio();
		if (a == null || a.path == null) {
			return -1;
		}
		finish(a);
		return 0;
	}

	@Implementation
	public int nativeCancelRecord() {
		A a = audio();
		if (a == null || a.path == null) {
			return -1;
		}
		ShadowApp.handler().removeCallbacks(a.tick);
		a.path = null;
		return 0;
	}

	@Implementation
	public int nativeGetRecordLevel() {
		return 0;
	}

	@Implementation
	public int nativeSetMaxRecordTime(int maxtime) {
		A a = audio();
		if (a == null) {
			return -1;
		}
		a.max = maxtime > 0 ? maxtime : 60000;
		return 0;
	}

	@Implementation
	public int nativeSendRecord(String filename, int timems, long ContextData) {
		A a = audio();
		return a != null && a.type == Audio.STREAM_IDTYPE_GROUP
				&& ShadowConnect.sendStream(a.id, filename, (timems + 999) / 1000, ContextData) ? 0 : -1;
	}

	@Implementation
	public int nativeStartPlay(String path, final long StreamID, int uiContext) {
		final A a = audio();
		if (a == null) {
			return -1;
		}
		final int type = a.type;
		final long id = a.id;
		File file = new File(path);
		if (!file.isFile()) {
			event(a, () -> a.peer.onPlayError(type, id, ERROR_FILE, StreamID));
			return -1;
		}
		final int time = (int) (file.length() / BYTES_PER_MS);
		event(a, () -> a.peer.onPlayBegin(type, id, StreamID));
		event(a, () -> a.peer.onPlayEnd(type, id, time, StreamID));
		return 0;
	}

	@Implementation
	public int nativeStopPlay() {
		return audio() == null ? -1 : 0;
	}

	@Implementation
	public int nativeGetPlayLevel() {
		return 0;
	}

	@Implementation
	public long nativeStartAudioPlay(String path, long ContextData, int uiContext) {
		A a = audio();
		if (a == null || !new File(path).isFile()) {
			return 0;
		}
		long call = ShadowApp.nextId();
		a.calls.add(call);
		return call;
	}

	@Implementation
	public int nativeStopAudioPlay(long callID) {
		A a = audio();
		return a != null && a.calls.remove(callID) ? 0 : -1;
	}

	@Implementation
	public int nativeGetAudioPlayLevel(long callID) {
		A a = audio();
		return a != null && a.calls.contains(callID) ? 0 : -1;
	}

	@Implementation
	public void nativeSetDefaultVolume(short minvol) {
		A a = audio();
		if (a != null) {
			a.volume = minvol;
		}
	}
}
