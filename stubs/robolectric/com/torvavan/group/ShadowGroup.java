/*
 * Stand-in for the voice SDK's native engine, part 4 of 7: the natives of
 * com.torvavan.group.Group. A group is its id and its members (user id to user handle); each Java
 * wrapper holds a reference, and the group leaves the handle table when the last is given back.
 */
package com.torvavan.group;

import com.torvavan.app.ShadowApp;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.LinkedHashMap;
import java.util.Map;

@Implements(Group.class)
public class ShadowGroup {
	public static final class G extends ShadowApp.Ref {
		public final long id;
		public final Map<Long, Long> members = new LinkedHashMap<>();

		G(long id) {
			this.id = id;
		}
	}

	@RealObject
	private Group real;

	public static long create(long id) {
		return ShadowApp.add(new G(id));
	}

	/** The handle of the group with that id, 0 if none. */
	public static long find(long id) {
		return ShadowApp.find(G.class, g -> g.id == id);
	}

	public static G get(long handle) {
		return ShadowApp.get(handle, G.class);
	}

	private long handle() {
		return ReflectionHelpers.<Long>getField(real, "mNativeContext");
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
	protected long nativeGetID() {
		G g = get(handle());
		return g == null ? 0 : g.id;
	}

	@Implementation
	protected long nativeGetUser(long userid) {
		G g = get(handle());
		Long user = g == null ? null : g.members.get(userid);
		return user == null ? 0 : user;
	}
}
