/*
 * Holds the process-wide SDK entry point, which owns a native context and the Java wrappers built
 * over it: the Connect session, the shared group Audio object and the Owner. The protected
 * onConnect, onDisconnect and onNotifyPacketEvent methods post Runnables to a main-looper Handler,
 * so AppCallBack calls and packet processing run on the UI thread. createInstance must come first,
 * then init to set up the Handler and callback, then connect. The login details stored by connect
 * are reused by onConnect once the native link is up. release tears down the wrappers before it
 * frees the native context.
 */
package com.torvavan.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.torvavan.AppCallBack;
import com.torvavan.CrashCallBack;
import com.torvavan.audio.Audio;
import com.torvavan.audio.GroupAudioCallback;
import com.torvavan.connect.Connect;
import com.torvavan.group.Group;
import com.torvavan.user.Owner;
import com.torvavan.util.Config;
import com.torvavan.util.PhoneUtil;

/**
 * SDK全局管理类
 */
public class App implements UICallbackEvent
{
	/**
	 * Volatile so the double-checked locking in createInstance publishes a fully set-up instance
	 * to other threads.
	 */
	private static volatile App		m_sInstance				= null;

	private final String			DEFAULT_TESTDISPATCH_IP	= "203.0.113.10";
	private final short				DEFAULT_TESTDISPATCH_PORT = 5106;
	private final String            DEFAULT_DISPATCH_IP = "dispatch.example";
	private final short             DEFAULT_DISPATCH_PORT = 5106;


	/**
	 * Native handle. 0 means released, which lets release be called more than once.
	 */
	private long					mNativeContext;

	private Owner					mOwner;
	private Audio					mAudio;
	private Connect					mConnect;
	/**
	 * Static so onSignalInfo can reach it without an instance. It is overwritten on every
	 * createInstance call, even when the instance already exists.
	 */
	private static CrashCallBack    mCrashCallBack;

	/**
	 * Login details saved by connect and replayed by onConnect when a new native link opens.
	 */
	private long					mUserid;
	private int						mSrcid;
	private int						mAreaid;
	private String					mToken;
	private boolean                 mTestMode;

	private AppCallBack				mAppCallBack;
	/**
	 * Bound to the main looper in init and null until then, so notifications arriving before init
	 * are dropped.
	 */
	private Handler					mHandler;

	//#region Static JNI Callback Functions

	//把底层的信号信息转发给崩溃回调
	public static void onSignalInfo(int SignalType, int MessageType, String Message) {
		if (mCrashCallBack != null) {
			mCrashCallBack.onSignalInfo(SignalType, MessageType, Message);
		}
	}

	private static native long nativeCreateApp(String SaveDataPath);

	//DoubleLockPattern 创建单例
	public static App createInstance(String SaveDataPath, CrashCallBack mCrashCall)
	{
		mCrashCallBack = mCrashCall;
		if (m_sInstance == null)
		{
			synchronized (App.class)
			{
				if (m_sInstance == null)
				{
					long nativeContext = nativeCreateApp(SaveDataPath);
					// A zero handle means native creation failed: nothing is stored, null is
					// returned, and a later call will try again.
					if (nativeContext != 0)
					{
						App instance = new App(nativeContext);
						instance.setJniCallback();
						instance.setAppFlag(eNetAppFlag.NAF_GAME);
						instance.setProcessPacketThread(false);
						m_sInstance = instance;
					}
				}
			}
		}
		return m_sInstance;
	}

	public static void destroyInstance()
	{
		if (m_sInstance != null)
		{
			m_sInstance.release();
			m_sInstance = null;
		}
	}

	public static App getInstance()
	{
		return m_sInstance;
	}

	/**
	 * Moves a native notification to the main thread. The posted runnable calls
	 * caller.onProcessEvent, so native event processing for App or Audio runs there.
	 */
	public void onJniNotify(UICallbackEvent caller)
	{
		if (mHandler != null)
		{
			UICallbackRunable runable = new UICallbackRunable(caller);
			mHandler.post(runable);
		}
	}

	//#endregion

	//#region Override Functions

	public App(long nativeContext)
	{
		mNativeContext = nativeContext;
		mTestMode = false;
	}

	@Override
	protected void finalize() throws Throwable
	{
		release();
		super.finalize();
	}

	@Override
	public void onProcessEvent()
	{
		nativeProcessPacketEvent();
	}

	//#endregion

	//#region JNI Callback Functions

	private native void nativeProcessPacketEvent();

	protected void onNotifyPacketEvent(int palytime)
	{
		onJniNotify(this);
	}

	protected void onDisconnect(int errorcode, long connectcontext)
	{
		// For every code except 5 the session wrapper is dropped, so the next connect opens a new
		// link. With 5 the wrapper is kept, and connect logs in on it directly.
		if (5 != errorcode)
		{
			if (mConnect != null)
			{
				mConnect.release();
				mConnect = null;
			}
		}

		if (mHandler != null)
		{
			DisconnectRunable runable = new DisconnectRunable(errorcode);
			mHandler.post(runable);
		}
	}

	private class DisconnectRunable implements Runnable
	{
		public int	mResult;

		public DisconnectRunable(int result)
		{
			mResult = result;
		}

		@Override
		public void run()
		{
			if (mAppCallBack != null)
				mAppCallBack.onDisconnect(mResult);
		}
	}

	protected void onConnect(int errorcode, long connectcontext)
	{
		// Only a successful link (code 0) replaces any old wrapper and logs in with the details
		// connect saved. The UI is told the result either way.
		if (errorcode == 0)
		{
			if (mConnect != null)
			{
				mConnect.release();
				mConnect = null;
			}

			mConnect = new Connect(connectcontext);
			mConnect.setJniCallback();

			mConnect.doLogin(mUserid, mToken, mSrcid, mAreaid);
		}

		if (mHandler != null)
		{
			ConnectRunable runable = new ConnectRunable(errorcode);
			mHandler.post(runable);
		}
	}

	private class ConnectRunable implements Runnable
	{
		public int	mResult;

		public ConnectRunable(int result)
		{
			mResult = result;
		}

		@Override
		public void run()
		{
			if (mAppCallBack != null)
				mAppCallBack.onConnect(mResult);
		}

	}

	private class UICallbackRunable implements Runnable
	{
		public UICallbackEvent	mCallback;

		public UICallbackRunable(UICallbackEvent callback)
		{
			mCallback = callback;
		}

		@Override
		public void run()
		{
			if (mCallback != null)
			{
				mCallback.onProcessEvent();
			}
		}

	}

	//#endregion

	//#region Native Functions

	public int release()
	{
		// Cleared first so runnables already posted find no callback and do nothing.
		mAppCallBack = null;

		if (mConnect != null)
		{
			mConnect.release();
			mConnect = null;
		}

		if (mAudio != null)
		{
			mAudio.release();
			mAudio = null;
		}

		if (mOwner != null)
		{
			mOwner.release();
			mOwner = null;
		}

		int result = 0;
		// Guarded so a second call, such as finalize after destroyInstance, skips Config.clear and
		// the native release and returns 0.
		if (mNativeContext != 0)
		{
			Config.clear();
			result = nativeRelease();
			mNativeContext = 0;
		}
		return result;
	}

	private native int nativeRelease();

	public void setJniCallback()
	{
		nativeSetCallback();
	}

	private native void nativeSetCallback();

	public void setAppFlag(int appflag)
	{
		nativeSetAppFlag(appflag);
	}

	private native void nativeSetAppFlag(int appflag);

	public void setSaveDataPath(String datapath)
	{
		nativeSetSaveDataPath(datapath);
	}

	private native void nativeSetSaveDataPath(String datapath);

	public void setProcessPacketThread(boolean private_thread)
	{
		nativeSetProcessPacketThread(private_thread);
	}

	private native void nativeSetProcessPacketThread(boolean private_thread);

	public Owner SetOwner(long owner_context)
	{
		// Only the first context is wrapped. Later calls return the existing Owner and ignore the
		// new context.
		if (mOwner == null)
		{
			mOwner = new Owner(owner_context);
		}
		return mOwner;
	}

	public Owner getOwner()
	{
		return mOwner;
	}

	public Connect getConnect()
	{
		return mConnect;
	}

	private native long nativeGetAudioClass(int audiotype, long audioid);

	public Audio getGroupAudio(Group group,
			GroupAudioCallback groupAudioCallback)
	{
		// A null group just returns the current Audio, which may itself be null.
		if (group == null)
		{
			return mAudio;
		}

		if (mAudio == null)
		{
			long audio_conext = nativeGetAudioClass(Audio.STREAM_IDTYPE_GROUP,
					group.getID());
			// If the native lookup yields 0, mAudio stays null and null is returned, so the next
			// call retries.
			if (audio_conext != 0)
			{
				mAudio = new Audio(audio_conext);
				mAudio.setJniCallback();
				mAudio.doInit(Audio.STREAM_IDTYPE_GROUP, group.getID());
				mAudio.setGroupAudioCallback(groupAudioCallback);
			}
		}
		else
		{
			// Reuses the single Audio object by switching it to this group. doInit skips the
			// native init when the group is unchanged, and a null callback leaves the old one in
			// place.
			mAudio.doInit(Audio.STREAM_IDTYPE_GROUP, group.getID());
			if (groupAudioCallback != null)
			{
				mAudio.setGroupAudioCallback(groupAudioCallback);
			}
		}
		return mAudio;
	}

	public Group getGroup(long groupid)
	{
		if (mOwner != null)
		{
			return mOwner.getGroup(groupid);
		}
		else
		{
			return null;
		}
	}

	public AppCallBack getAppCallBack()
	{
		return mAppCallBack;
	}

	//#endregion

	//#region public Functions

	//参数：Context 为安卓框架
	//参数：srcid 为 聊天SDK 源ID
	//参数：SaveDataPath 为 当前用于需要在手机内存卡 存储（语音文件 崩溃数据）
	//参数：AppCallBack 为 用于 回调到上层 UI的方法
	public void init(Context mContext, int srcid, String SaveDataPath, AppCallBack callback)
	{
		Config.SRC_ID = srcid;
		// For example, srcid 7 gives the name X7.
		Config.SRC_NAME = "X" + srcid;
		Config.SAVE_DATA_PATH = SaveDataPath;
		mAppCallBack = callback;
		mSrcid = srcid;
		PhoneUtil.init(mContext);
		// Created only once. Repeated init calls keep the same Handler but replace the callback
		// and the Config values.
		if (mHandler == null)
		{
			mHandler = new Handler(Looper.getMainLooper());
		}
	}

	//测试模式
	public void setTestMode(boolean mode)
	{
		mTestMode = mode;
	}

	//返回 连接指定网关服务器地址
	private native boolean nativeConnect(String peeraddress, short port, String machinecode);

	//参数：userid 用户ID
	//参数：areaid 区服ID
	//参数：Token 登录令牌
	public boolean connect(long userid, int areaid, String Token)
	{
		mUserid = userid;
		mToken = Token;
		mAreaid = areaid;

		// With a live session the call skips dispatch and only sends a new login. The return value
		// is whether that request was issued.
		if (mConnect != null)
		{
			return mConnect.doLogin(mUserid, mToken, mSrcid, mAreaid);
		}
		else
		{
			String address;
			short port;
			// Test mode, set by setTestMode, picks the test dispatch address; otherwise the
			// default one is used.
			if (mTestMode)
			{
				address = DEFAULT_TESTDISPATCH_IP;
				port = DEFAULT_TESTDISPATCH_PORT;
			}
			else
			{	//外网环境
				address = DEFAULT_DISPATCH_IP;
				port = DEFAULT_DISPATCH_PORT;
			}
			String machinecode = PhoneUtil.getMachineCode();

			// Starts the native link. The outcome arrives later through onConnect.
			return nativeConnect(address, port, machinecode);
		}
	}

	private native void nativeDisconnect();

	public void disconnect()
	{
		nativeDisconnect();
	}

	private native void nativeRestoreConnect();

	//尝试重新链接旧网关
	public void restoreConnect()
	{
		nativeRestoreConnect();
	}

	public boolean createGroup()
	{
		// Group calls need a session created by a successful onConnect. Without one they return
		// false at once.
		if (mConnect == null)
		{
			return false;
		}
		else
		{
			return mConnect.doCreateGroup();
		}
	}

	public boolean joinGroup(long groupid, String nickname)
	{
		if (mConnect == null)
		{
			return false;
		}
		else
		{
			// The nickname is stored on the Owner before the join request is sent. This step is
			// skipped when there is no Owner.
			if (nickname != null && mOwner != null)
			{
				mOwner.setNickName(nickname);
			}

			return mConnect.doJoinGroup(groupid);
		}
	}

	public boolean exitGroup(long groupid)
	{
		if (mConnect == null)
		{
			return false;
		}
		else
		{
			return mConnect.doExitGroup(groupid);
		}
	}

	public boolean sendGroupTextMessage(long groupid, String content, long context)
	{
		if (mConnect == null)
		{
			return false;
		}
		else
		{
			return mConnect.doSendGroupTextMessage(groupid, content, context);
		}
	}

	//#endregion

	//#region Interface
	/**
	 * 定义程序运行模式
	 */
	public interface eNetAppFlag
	{
		/** 一般模式 */
		int	NAF_NOMARL				= 0x00000000;

		/** 跟游戏客户端联运的模式，设置账号信息 */
		int	NAF_GAME_SETAPPACCOUNT	= 0x00000001;

		/** 跟游戏客户端联运的模式 */
		int	NAF_GAME				= 0x00000002;

		/** 跟游戏客户端联运,获取账号信息 */
		int	NAF_GAME_GETAPPACCOUNT	= 0x00000003;
	}
	//#endregion
}
