/*
 * Stand-in for the voice SDK's native engine, part 3 of 7: the natives of
 * com.torvavan.connect.Connect.LoginPacket, the login packet the engine builds for
 * Connect.nativeLogin. The engine sets the user id, token and source itself; the fields Java sets
 * in Connect.onSetLoginPacketInfo are kept under the setter's name without "nativeSet" (see
 * ShadowConnect.loginPacket()).
 */
package com.torvavan.connect;

import com.torvavan.app.ShadowApp;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

@Implements(Connect.LoginPacket.class)
public class ShadowLoginPacket {
	@RealObject
	private Connect.LoginPacket real;

	@SuppressWarnings("unchecked")
	private void set(String field, Object value) {
		Map<String, Object> packet = ShadowApp.get(ReflectionHelpers.<Long>getField(real, "mNativeContext"), Map.class);
		if (packet != null) {
			packet.put(field, value);
		}
	}

	@Implementation
	protected void nativeSetAreaid(int areaid) {
		set("Areaid", areaid);
	}

	@Implementation
	protected void nativeSetAcctType(int accountType) {
		set("AcctType", accountType);
	}

	@Implementation
	protected void nativeSetNetType(byte netype) {
		set("NetType", netype);
	}

	@Implementation
	protected void nativeSetOSType(byte ostype) {
		set("OSType", ostype);
	}

	@Implementation
	protected void nativeSetNewUserFlag(boolean newuserflag) {
		set("NewUserFlag", newuserflag);
	}

	@Implementation
	protected void nativeSetClientVersion(int version) {
		set("ClientVersion", version);
	}

	@Implementation
	protected void nativeSetLoginInfo(String logininfo) {
		set("LoginInfo", logininfo);
	}

	@Implementation
	protected void nativeSetNetInfo(String netinfo) {
		set("NetInfo", netinfo);
	}

	@Implementation
	protected void nativeSetDev1(long dev1) {
		set("Dev1", dev1);
	}

	@Implementation
	protected void nativeSetDev2(long dev2) {
		set("Dev2", dev2);
	}
}
