/*
 * Stand-in for the voice SDK's native engine, part 2 of 7: the natives of
 * com.torvavan.connect.Connect (a connection to the voice server: login, groups, text and voice
 * messages). Each request is answered from its input through ShadowApp.packet: a login answers 0
 * with the owner (a user of type 1) for the user id, or 1 and no owner for an empty token; a
 * created group gets a new id, a joined one the given id, the owner becomes a member; exit, text
 * and voice sends answer 0 (1 if the owner is not a member, the text is empty or the file is
 * missing) with a new message id and the time. There is no server, so no other members either: a
 * test plays them with the static peer* methods, whose messages reach the open connect.
 */
package com.torvavan.connect;

import android.text.TextUtils;

import com.torvavan.app.ShadowApp;
import com.torvavan.audio.ShadowAudio;
import com.torvavan.group.ShadowGroup;
import com.torvavan.user.ShadowBaseUser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

@Implements(Connect.class)
public class ShadowConnect {
	/** A connect's native state: its Java callback, the logged-in owner and the last login packet. */
	static final class Conn extends ShadowApp.Ref {
		Connect peer;
		long owner;
		Map<String, Object> packet;
	}

	@RealObject
	private Connect real;

	public static long create() {
		return ShadowApp.add(new Conn());
	}

	private long handle() {
		return ReflectionHelpers.<Long>getField(real, "mNativeContext");
	}

	private Conn conn() {
		return ShadowApp.get(handle(), Conn.class);
	}

	/** The fields of the login packet this connect sent last (null before a login). */
	public Map<String, Object> loginPacket() {
		Conn c = conn();
		return c == null ? null : c.packet;
	}

	@Implementation
	protected void nativeSetCallback() {
		Conn c = conn();
		if (c != null) {
			c.peer = real;
		}
	}

	@Implementation
	protected int nativeAddRef() {
		return ShadowApp.addRef(handle());
	}

	@Implementation
	protected int nativeRelease() {
		return ShadowApp.release(handle());
	}

	@Implementation
	protected boolean nativeLogin(final long userid, final String password, final int source) {
		final Conn c = conn();
		if (c == null) {
			return false;
		}
		c.packet = new HashMap<>();
		c.packet.put("Imid", userid);
		c.packet.put("Passwd", password);
		c.packet.put("SourceType", source);
		long packet = ShadowApp.add(c.packet);
		boolean filled = real.onSetLoginPacketInfo(packet);
		ShadowApp.remove(packet);
		if (filled) {
			ShadowApp.packet(handle(), () -> {
				int result = TextUtils.isEmpty(password) ? 1 : 0;
				c.owner = result == 0 ? ShadowBaseUser.owner(userid, source) : 0;
				real.onLogin(result, c.owner);
			});
		}
		return filled;
	}

	@Implementation
	protected boolean nativeCreateGroup() {
		return enter(ShadowApp.nextId(), true);
	}

	@Implementation
	protected boolean nativeJoinGroup(long groupid) {
		return enter(groupid, false);
	}

	private boolean enter(long groupid, boolean create) {
		Conn c = conn();
		if (c == null || c.owner == 0) {
			return false;
		}
		long group = ShadowGroup.find(groupid);
		if (group == 0) {
			group = ShadowGroup.create(groupid);
		}
		ShadowGroup.get(group).members.put(ShadowBaseUser.get(c.owner).id, c.owner);
		final long g = group;
		ShadowApp.packet(handle(), () -> {
			if (create) {
				real.onCreateGroup(0, g, true);
			} else {
				real.onJoinGroup(0, g, true);
			}
		});
		return true;
	}

	/** The group if the owner of c is one of its members, else null. */
	private static ShadowGroup.G member(Conn c, long groupid) {
		ShadowGroup.G g = ShadowGroup.get(ShadowGroup.find(groupid));
		return g != null && g.members.containsValue(c.owner) ? g : null;
	}

	@Implementation
	protected boolean nativeExitGroup(final long groupid) {
		Conn c = conn();
		if (c == null || c.owner == 0) {
			return false;
		}
		ShadowGroup.G g = member(c, groupid);
		final int result = g == null ? 1 : 0;
		if (g != null) {
			g.members.values().remove(c.owner);
		}
		ShadowApp.packet(handle(), () -> real.onExitGroup(result, groupid));
		return true;
	}

	@Implementation
	protected boolean nativeSendGroupTextMessage(long dst_groupid, String text, long msg_context) {
		return send(dst_groupid, !TextUtils.isEmpty(text), false, msg_context);
	}

	@Implementation
	protected boolean nativeSendGroupStreamFile(long dst_groupid, String audiofile, int seconds, long msg_context) {
		return send(dst_groupid, audiofile != null && new File(audiofile).isFile(), true, msg_context);
	}

	private boolean send(final long groupid, boolean ok, final boolean stream, final long context) {
		Conn c = conn();
		if (c == null || c.owner == 0) {
			return false;
		}
		final int result = ok && member(c, groupid) != null ? 0 : 1;
		final long msgid = ShadowApp.nextId();
		final long time = System.currentTimeMillis();
		ShadowApp.packet(handle(), () -> {
			if (stream) {
				real.onGroupSendStream(result, groupid, msgid, time, context);
			} else {
				real.onGroupSendText(result, groupid, msgid, time, context);
			}
		});
		return true;
	}

	/** Sends a recorded voice file to a group through the open connect (for Audio.sendRecord). */
	public static boolean sendStream(long groupid, String file, int seconds, long context) {
		Conn c = ShadowApp.get(ShadowApp.connect(), Conn.class);
		return c != null && c.peer != null
				&& Shadow.<ShadowConnect>extract(c.peer).nativeSendGroupStreamFile(groupid, file, seconds, context);
	}

	/** A message the server pushes to the open connect. */
	private static void push(final Consumer<Connect> message) {
		long handle = ShadowApp.connect();
		Conn c = ShadowApp.get(handle, Conn.class);
		if (c != null && c.peer != null) {
			final Connect peer = c.peer;
			ShadowApp.packet(handle, () -> message.accept(peer));
		}
	}

	/** Another user joins the group, invited by invitorid. */
	public static void peerJoin(final long groupid, final long invitorid, long userid, String nickname) {
		final long user = ShadowBaseUser.create(userid, 0, 0, nickname);
		ShadowGroup.G g = ShadowGroup.get(ShadowGroup.find(groupid));
		if (g != null) {
			g.members.put(userid, user);
		}
		push(c -> c.onNotifyGroupUserJoin(groupid, invitorid, user));
	}

	/** A user leaves the group. */
	public static void peerExit(final long groupid, final long userid) {
		ShadowGroup.G g = ShadowGroup.get(ShadowGroup.find(groupid));
		if (g != null) {
			g.members.remove(userid);
		}
		push(c -> c.onNotifyGroupUserExit(groupid, userid));
	}

	/** A user sends a text to the group. */
	public static void peerText(final long groupid, final long userid, final String text) {
		final long msgid = ShadowApp.nextId();
		final long time = System.currentTimeMillis();
		push(c -> c.onNotifyGroupRecvText(groupid, userid, msgid, time, text));
	}

	/**
	 * A user sends voice of that length to the group: the engine stores it as a silent file under
	 * the app's data folder, <save path>/ttgroup/<group id>/.voice/<message id>.vce, and returns the
	 * file's path.
	 */
	public static String peerStream(final long groupid, final long userid, final int msgtype, final int seconds) {
		final long msgid = ShadowApp.nextId();
		final long time = System.currentTimeMillis();
		String save = ShadowApp.savePath();
		final String file = save + (save.endsWith("/") ? "" : "/") + "ttgroup/" + groupid + "/.voice/" + msgid + ".vce";
		new File(file).getParentFile().mkdirs();
		ShadowAudio.writeSilence(file, seconds * 1000);
		push(c -> c.onNotifyGroupRecvStream(groupid, userid, msgid, msgtype, seconds, time, file));
		return file;
	}
}
