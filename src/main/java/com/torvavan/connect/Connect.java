/*
 * Connect sits between a native messaging layer and the Java app. The do* methods pass requests to
 * native methods, and the native side reports results through the protected on* methods. Those
 * methods turn native handles and IDs into Group and User objects held by the App's Owner, then
 * forward them to the app's AppCallBack. mNativeContext holds the native handle given at
 * construction and is zeroed by release. mCurrGroupID tracks the group last created or joined, so
 * release can leave it and remove its audio folder before freeing the native handle.
 */
package com.torvavan.connect;

import com.torvavan.AppCallBack;
import com.torvavan.app.App;
import com.torvavan.audio.Audio;
import com.torvavan.group.Group;
import com.torvavan.user.IOwner;
import com.torvavan.user.IUser;
import com.torvavan.user.Owner;
import com.torvavan.user.User;
import com.torvavan.util.Config;
import com.torvavan.util.PhoneUtil;

public class Connect {
	/**
	 * Network codes for the login packet; onSetLoginPacketInfo only ever sends NETWORK_WIFI or
	 * NETWORK_WLAN.
	 */
	public interface eClientNetworkType {
		public static final byte NETWORK_UNKOWN = 0x00; // 未知网络
		public static final byte NETWORK_WIFI = 0x01; // Wifi
		public static final byte NETWORK_WLAN = 0x02; // 2/3G/4G
		public static final byte NETWORK_LAN = 0x03; // 有线
	}

	/**
	 * Platform codes for the login packet; the three *_MSG codes, 0x21 to 0x23, lie between
	 * OS_MSG_BEGIN and OS_MSG_END.
	 */
	public interface ePlatType {
		final public static byte OS_UNKNOW = 63;

		public final static byte OS_ANDROID = 0x00; // 安卓操作系统
		public final static byte OS_ANDROID_MSG = (byte) 0x21; // 安卓操作系统(无通讯)
		public final static byte OS_IPHONE = 0x01; // iphone操作系统
		public final static byte OS_IPHONE_MSG = (byte) 0x22; // iphone系统(无通讯)
		public final static byte OS_IPAD = 0x02; // ipad操作系统
		public final static byte OS_OTHER_IOS_MSG = (byte) 0x23; // 其他ios系统(无通讯)
		public final static byte OS_SYMBIAN = 0x03; // symbian操作系统
		/**
		 * The cast applies to OS_ANDROID alone, so the sum is the int constant 0 + 5 = 5, which
		 * fits in a byte (OS_MAC likewise gives 6).
		 */
		public final static byte OS_WINDOWS = (byte) OS_ANDROID + 5; // PC操作系统
		public final static byte OS_MAC = (byte) OS_ANDROID + 6; // mac操作系统

		public final static byte OS_MSG_BEGIN = (byte) 0x20; // 要区分消息注册的
		public final static byte OS_MSG_END = (byte) 0x30; // 要区分消息注册的
	}

	// 第三方业务流程， 作为注册差异标志。
	public interface eMsgRegSourceType {
		public final static int REG_SRC_MSG = 0x0; // 即时消息
		public final static int REG_SRC_TONGTONG = 0x01;
		public final static int REG_SRC_FRIEND = 0x02;
		/**
		 * Third-party source IDs must stay in 0x20..0x6F; 0x21 to 0x23 fall inside that range.
		 */
		public final static int REG_THIRD_START = 0x20; // 第三方业务流程起始标志。
														// 不要越界。
		public final static int REG_THIRD_WORK_FLOW = 0x21; // 工作流业务
		public final static int REG_PUBLIC_SEND_MSG = 0x22;
		public final static int REG_THIRD_GAME_MSG = 0x23;
		public final static int REG_THIRD_END = 0x6F; // 第三方业务流程结束标志， 不要越界

		/**
		 * 0x40 also falls inside the 0x20..0x6F third-party range above.
		 */
		public final static int REG_THIRD_SVR_START = 0x40; // 第三方服务器
	}

	/**
	 * Native handle for this connection; zero means none, and addref and release skip the native
	 * call in that case.
	 */
	private long mNativeContext;
	private int mAreaid;
	/**
	 * ID of the group last created or joined; zero means no current group.
	 */
	private long mCurrGroupID;

	// //////////////////////////////////////////////////////////////////////////
	public class LoginPacket {
		/**
		 * Native login packet pointer, valid only while onSetLoginPacketInfo is filling the
		 * packet.
		 */
		private long mNativeContext;

		public LoginPacket(long pLoginContext) {
			mNativeContext = pLoginContext;
		}

		@Override
		protected void finalize() throws Throwable {
			mNativeContext = 0;
			super.finalize();
		}

		public void release() {
			// Only zeroes the Java copy of the pointer; the native packet itself is not touched
			// here.
			mNativeContext = 0;
		}

		public native void nativeSetSourceType(int srcId);

		public native void nativeSetAreaid(int areaid);

		public native void nativeSetAcctType(int accountType);

		public native void nativeSetImid(long imId);

		public native void nativeSetPhoneId(long phoneId);

		public native void nativeSetAccount(String account);

		public native void nativeSetPasswd(String passwd);

		public native void nativeSetNetType(byte netype);

		public native void nativeSetOSType(byte ostype);

		public native void nativeSetNewUserFlag(boolean newuserflag);

		public native void nativeSetCallId(long callid);

		public native void nativeSetClientVersion(int version);

		public native void nativeSetLoginInfo(String logininfo);

		public native void nativeSetNetInfo(String netinfo);

		public native void nativeSetDev1(long dev1);

		public native void nativeSetDev2(long dev2);
	}

	// //////////////////////////////////////////////////////////////////////////

	// ----------------------------------------------------------------------------
	public Connect(long pCallback) {
		// The handle is stored before addref, because addref only calls native code when the
		// handle is nonzero.
		mNativeContext = pCallback;
		mCurrGroupID = 0;
		addref();
	}

	@Override
	protected void finalize() throws Throwable {
		// Because release also leaves the current group, finalizing a Connect can trigger a native
		// exit-group request.
		release();
		super.finalize();
	}

	// ----------------------------------------------------------------------------
	/* native method call */
	protected boolean onSetLoginPacketInfo(long pLoginpacket) {
		// Fills a native login packet with fixed values and device details, then drops the
		// wrapper's pointer and reports success.
		LoginPacket pLogin = new LoginPacket(pLoginpacket);

		pLogin.nativeSetAcctType(0);
		// A network type of 3 is sent as WIFI; any other value, including unknown, is sent as
		// WLAN.
		pLogin.nativeSetNetType(PhoneUtil.getNetWorkIntType() == 3 ? eClientNetworkType.NETWORK_WIFI : eClientNetworkType.NETWORK_WLAN);
		pLogin.nativeSetOSType(ePlatType.OS_ANDROID);
		pLogin.nativeSetNewUserFlag(false);
		pLogin.nativeSetClientVersion(3000);
		pLogin.nativeSetLoginInfo(PhoneUtil.getTelephoneInfo());
		pLogin.nativeSetNetInfo(PhoneUtil.getNetWorkType());
		pLogin.nativeSetDev1(PhoneUtil.getDevId1());
		pLogin.nativeSetDev2(PhoneUtil.getDevId2());
		// Uses the area ID stored by the last doLogin; this is zero if doLogin has not run.
		pLogin.nativeSetAreaid(mAreaid);
		pLogin.release();

		return true;
	}

	protected void onLogin(int result, long pOwner) {
		IOwner owner = null;
		// Both 0 and 599 count as a successful login and register the owner; any other result
		// reaches the app with a null owner.
		if (0 == result || 599 == result) {
			owner = App.getInstance().SetOwner(pOwner);
		}

		AppCallBack appCallBack = App.getInstance().getAppCallBack();
		if (null != appCallBack) {
			appCallBack.onLogin(result, owner);
		}
	}

	protected void onGetOwnerInfo(int result) {
	}

	protected void onSetOwnerInfo(int result) {
	}

	protected void onSetOwnerAppInfo(int result) {
	}

	protected void onGetUserInfo(int result, long groupid, long userid) {
	}

	protected void onGetUserAppInfo(int result, long groupid, long userid) {
	}

	protected void onStreamEnable(boolean stream_enable) {
		AppCallBack appCallBack = App.getInstance().getAppCallBack();
		if (null != appCallBack) {
			appCallBack.onStreamEnable(stream_enable);
		}
	}

	/**
	 * On success the native group is wrapped and added to the owner; the callback runs in every
	 * case, with a null group on failure or when there is no owner.
	 */
	protected void onCreateGroup(int result, long pGroup, boolean stream_enable) {
		Group group = null;

		if (0 == result) {
			Owner owner = App.getInstance().getOwner();
			if (null != owner) {
				group = new Group(pGroup);
				if (owner.addGroup(group)) {
					group.addUser(owner);
					mCurrGroupID = group.getID();
				} else {
					mCurrGroupID = group.getID();
					group.release();
					group = owner.getGroup(mCurrGroupID);
				}
			}
		}

		AppCallBack appCallBack = App.getInstance().getAppCallBack();
		if (null != appCallBack) {
			appCallBack.onCreateGroup(result, group, stream_enable);
		}
	}

	/**
	 * Same flow as onCreateGroup, but the result is reported through onJoinGroup.
	 */
	protected void onJoinGroup(int result, long pGroup, boolean stream_enable) {
		Group group = null;

		if (0 == result) {
			Owner owner = App.getInstance().getOwner();
			if (null != owner) {
				group = new Group(pGroup);
				if (owner.addGroup(group)) {
					group.addUser(owner);
					mCurrGroupID = group.getID();
				} else {
					mCurrGroupID = group.getID();
					group.release();
					group = owner.getGroup(mCurrGroupID);
				}
			}
		}

		AppCallBack appCallBack = App.getInstance().getAppCallBack();
		if (null != appCallBack) {
			appCallBack.onJoinGroup(result, group, stream_enable);
		}
	}

	protected void onExitGroup(int result, long groupid) {
		Group group = null;

		if (0 == result) {
			// Clears the current group even when groupid names some other group.
			mCurrGroupID = 0;

			Owner owner = App.getInstance().getOwner();
			if (null != owner) {
				// The group is looked up before it is deleted below, so the callback still
				// receives the object.
				group = owner.getGroup(groupid);
			}
		}

		AppCallBack appCallBack = App.getInstance().getAppCallBack();
		if (null != appCallBack) {
			appCallBack.onExitGroup(result, group);
		}

		// 退出一个群, 需要释放一个群的相关系统资源
		// 音频组件也是相关资源
		if (0 == result) {
			Audio groupAudio = App.getInstance().getGroupAudio(null, null);
			if (null != groupAudio) {
				groupAudio.stopPlay();
				groupAudio.doUninit();
			}

			Owner owner = App.getInstance().getOwner();
			if (null != owner && null != group) {
				owner.deleteGroup(group);
			}

			// The folder is deleted even when the owner had no such group.
			PhoneUtil.delFolder(Config.getUserPath(Audio.STREAM_IDTYPE_GROUP, groupid));
		}
	}

	protected void onGroupSendStream(int result, long groupid, long msgid, long end_timestamp, long context) {
		Group group = null;

		// The callback still runs when the owner or group is missing, with a null group.
		Owner owner = App.getInstance().getOwner();
		if (null != owner) {
			group = owner.getGroup(groupid);
		}

		AppCallBack appCallBack = App.getInstance().getAppCallBack();
		if (null != appCallBack) {
			appCallBack.onGroupSendStream(result, group, msgid, end_timestamp, context);
		}
	}

	protected void onGroupSendText(int result, long groupid, long msgid, long end_timestamp, long context) {
		Group group = null;

		Owner owner = App.getInstance().getOwner();
		if (null != owner) {
			group = owner.getGroup(groupid);
		}

		AppCallBack appCallBack = App.getInstance().getAppCallBack();
		if (null != appCallBack) {
			appCallBack.onGroupSendText(result, group, msgid, end_timestamp, context);
		}
	}

	protected void onNotifyGroupUserJoin(long groupid, long invitorid, long invitee_context) {
		Group group = null;
		IUser invitor = null;
		IUser invitee = null;

		Owner owner = App.getInstance().getOwner();
		if (null != owner) {
			group = owner.getGroup(groupid);
			if (null != group) {
				// The invitee is built from its native context and added before the invitor
				// lookup; the invitor is null if it is not a member.
				invitee = new User(invitee_context);
				group.addUser(invitee);
				invitor = group.getUser(invitorid);
			}
		}

		AppCallBack appCallBack = App.getInstance().getAppCallBack();
		if (null != appCallBack) {
			appCallBack.onNotifyGroupUserJoin(group, invitor, invitee);
		}
	}

	protected void onNotifyGroupUserExit(long groupid, long exit_userid) {
		Group group = null;
		IUser exit_user = null;

		Owner owner = App.getInstance().getOwner();
		if (null != owner) {
			group = owner.getGroup(groupid);
			if (null != group) {
				exit_user = group.getUser(exit_userid);
			}
		}

		// The user is removed before the callback, so the app gets a user that has already left
		// the group.
		if (null != group) {
			group.delUser(exit_user);
		}

		AppCallBack appCallBack = App.getInstance().getAppCallBack();
		if (null != appCallBack) {
			appCallBack.onNotifyGroupUserExit(group, exit_user);
		}
	}

	protected void onNotifyGroupRecvText(long groupid, long userid, long msgid, long timestamp, String text) {
		Group group = null;
		IUser user = null;

		Owner owner = App.getInstance().getOwner();
		if (null != owner) {
			group = owner.getGroup(groupid);
			if (null != group) {
				user = group.getUser(userid);
			}
		}

		AppCallBack appCallBack = App.getInstance().getAppCallBack();
		if (null != appCallBack) {
			appCallBack.onNotifyGroupRecvText(group, user, msgid, timestamp, text);
		}
	}

	protected void onNotifyGroupRecvStream(long groupid, long userid, long msgid, int msgtype, int seconds, long timestamp, String local_file) {
		// 只处理类型为4的流消息
		if (4 == msgtype) {
			// Messages of any other type are dropped without calling the app.
			Group group = null;
			IUser user = null;

			Owner owner = App.getInstance().getOwner();
			if (null != owner) {
				group = owner.getGroup(groupid);
				if (null != group) {
					user = group.getUser(userid);
				}
			}

			AppCallBack appCallBack = App.getInstance().getAppCallBack();
			if (null != appCallBack) {
				appCallBack.onNotifyGroupRecvStream(group, user, msgid, seconds, timestamp, local_file);
			}
		}
	}

	// ----------------------------------------------------------------------------
	public int addref() {
		// Returns 0 when there is no native handle.
		if (0 != mNativeContext) {
			return nativeAddRef();
		}
		return 0;
	}

	public int release() {
		// Leaving the current group happens while mNativeContext is still set, so doExitGroup can
		// still reach native code. doExitGroup also clears mCurrGroupID, which makes a second
		// release do nothing and return 0.
		if (0 != mCurrGroupID) {
			Owner owner = App.getInstance().getOwner();
			if (null != owner) {
				owner.deleteGroup(mCurrGroupID);
			}

			PhoneUtil.delFolder(Config.getUserPath(Audio.STREAM_IDTYPE_GROUP, mCurrGroupID));
			doExitGroup(mCurrGroupID);
			mCurrGroupID = 0;
		}

		int nRet = 0;
		if (0 != mNativeContext) {
			nRet = nativeRelease();
			mNativeContext = 0;
		}

		return nRet;
	}

	public void setJniCallback() {
		nativeSetCallback();
	}

	public boolean doLogin(long userid, String userkey, int source, int areaid) {
		// The area ID is stored before the native login, because onSetLoginPacketInfo copies it
		// into the login packet.
		mAreaid = areaid;
		return nativeLogin(userid, userkey, source);
	}

	public boolean doLogout() {
		return nativeLogout();
	}

	public boolean doCreateGroup() {
		return nativeCreateGroup();
	}

	public boolean doJoinGroup(long groupid) {
		return nativeJoinGroup(groupid);
	}

	public boolean doExitGroup(long groupid) {
		// The current group is cleared right away, before the native result arrives; a successful
		// onExitGroup clears it again.
		if (groupid == mCurrGroupID) {
			mCurrGroupID = 0;
		}
		return nativeExitGroup(groupid);
	}

	public boolean doSendGroupTextMessage(long dst_groupid, String text, long msg_context) {
		return nativeSendGroupTextMessage(dst_groupid, text, msg_context);
	}

	public boolean doSendGroupAudioFile(long dst_groupid, String audiofile, int seconds, long msg_context) {
		return nativeSendGroupStreamFile(dst_groupid, audiofile, seconds, msg_context);
	}

	// ----------------------------------------------------------------------------
	// JNI函数，结果通过上面的 on* 方法回调
	private native void nativeSetCallback();

	private native int nativeAddRef();

	private native int nativeRelease();

	/**
	 * The password parameter receives the userkey passed to doLogin.
	 */
	private native boolean nativeLogin(long userid, String password, int source);

	private native boolean nativeLogout();

	private native boolean nativeCreateGroup();

	private native boolean nativeJoinGroup(long groupid);

	private native boolean nativeExitGroup(long groupid);

	private native boolean nativeSendGroupTextMessage(long dst_groupid, String text, long msg_context);

	private native boolean nativeSendGroupStreamFile(long dst_groupid, String audiofile, int seconds, long msg_context);
}
