/*
 * Stand-in for the voice SDK's native engine, part 5 of 7: the natives of
 * com.torvavan.user.BaseUser. A user is its id, type (1 for the owner, the logged-in user),
 * app id, app user id, account and nickname; each Java wrapper holds a reference, and the user
 * leaves the handle table when the last is given back.
 */
package com.torvavan.user;

import com.torvavan.app.ShadowApp;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(BaseUser.class)
public class ShadowBaseUser {
	public static final class U extends ShadowApp.Ref {
		public long id;
		int type, appId;
		long appUserId;
		String account, nickname;
		boolean modify;
	}

	@RealObject
	private BaseUser real;

	public static long create(long id, int type, int appId, String nickname) {
		U u = new U();
		u.id = u.appUserId = id;
		u.type = type;
		u.appId = appId;
		u.account = String.valueOf(id);
		u.nickname = nickname;
		return ShadowApp.add(u);
	}

	/** The owner for a login of that user: the one the engine has, else a new one. */
	public static long owner(long id, int appId) {
		long owner = ShadowApp.find(U.class, u -> u.type == 1 && u.id == id);
		return owner != 0 ? owner : create(id, 1, appId, String.valueOf(id));
	}

	public static U get(long handle) {
		return ShadowApp.get(handle, U.class);
	}

	private long handle() {
		return ReflectionHelpers.<Long>getField(real, "mNativeContext");
	}

	protected U user() {
		return get(handle());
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
	protected void nativeSetID(long id) {
		U u = user();
		if (u != null) {
			u.id = id;
		}
	}

	@Implementation
	protected long nativeGetID() {
		U u = user();
		return u == null ? 0 : u.id;
	}

	@Implementation
	protected int nativeGetType() {
		U u = user();
		return u == null ? 0 : u.type;
	}

	@Implementation
	protected int nativeGetAppID() {
		U u = user();
		return u == null ? 0 : u.appId;
	}

	@Implementation
	protected void nativeSetAppID(int appid) {
		U u = user();
		if (u != null) {
			u.appId = appid;
		}
	}

	@Implementation
	protected long nativeGetAppUserID() {
		U u = user();
		return u == null ? 0 : u.appUserId;
	}

	@Implementation
	protected void nativeSetAppUserID(long appuserid) {
		U u = user();
		if (u != null) {
			u.appUserId = appuserid;
		}
	}

	@Implementation
	protected String nativeGetAccount() {
		U u = user();
		return u == null ? null : u.account;
	}

	@Implementation
	protected String nativeGetNickName() {
		U u = user();
		return u == null ? null : u.nickname;
	}

	@Implementation
	protected void nativeSetNickName(String nick) {
		U u = user();
		if (u != null) {
			u.nickname = nick;
		}
	}
}
