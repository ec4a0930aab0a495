/*
 * Stand-in for the voice SDK's native engine, part 6 of 7: the natives of com.torvavan.user.Owner
 * (the logged-in user; its user data is ShadowBaseUser's). The modify flag is kept; with no server
 * there is nothing to send the owner's data to, so sendModifyInfo only reports whether the owner
 * is known.
 */
package com.torvavan.user;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Owner.class)
public class ShadowOwner extends ShadowBaseUser {
	@Implementation
	protected boolean nativeSetModifyFlag(boolean localRcd) {
		U u = user();
		if (u != null) {
			u.modify = localRcd;
		}
		return u != null;
	}

	@Implementation
	protected boolean nativeSendModifyInfo() {
		return user() != null;
	}
}
