/*
 * Wraps one native audio context used for group voice: recording to a file, sending it, and
 * playing files back with level queries. onNotifyAudioEvent goes through App.onJniNotify to the
 * main thread and back into onProcessEvent, so native audio processing runs there. The onRecord
 * and onPlay methods forward to the GroupAudioCallback only for group streams, looking the Group
 * up through App. mIDType and mID name the current stream: doInit sets them, and startRecord
 * builds its file path from them.
 */
package com.torvavan.audio;

import com.torvavan.app.App;
import com.torvavan.app.UICallbackEvent;
import com.torvavan.group.Group;
import com.torvavan.util.Config;
import com.torvavan.util.PhoneUtil;

/**
 * JNI回调 语音和音频播放类
 */
public class Audio implements IAudio, UICallbackEvent
{
	public static final int	STREAM_IDTYPE_PERSONAL	= 0x00000000;
	public static final int	STREAM_IDTYPE_GROUP		= 0x00000001;

	/**
	 * Native handle. release sets it to 0, so later release calls do nothing on the native side.
	 */
	private long					mNativeContext;

	private int						mIDType;
	private long					mID;
	private GroupAudioCallback		mGroupAudioCallback;
	/**
	 * Path of the most recent recording. startRecord sets it, and onRecordEnd passes it on.
	 */
	private String                  mVoicepath;

	//#region Functions

	public Audio(long nativecontext)
	{
		mNativeContext = nativecontext;
	}

	@Override
	protected void finalize() throws Throwable
	{
		release();
		super.finalize();
	}

	//SDK 释放
	public void release()
	{
		mIDType = 0;
		mID = 0;
		mGroupAudioCallback = null;

		// Guarded so finalize after an explicit release does not free the native side twice.
		if (mNativeContext != 0)
		{
			nativeRelease();
			mNativeContext = 0;
		}
	}

	//#endregion

	//#region JNI Callback Functions

	public native void nativeProcessEvent();

	protected void onNotifyAudioEvent(int palytime)
	{
		App app = App.getInstance();
		// If App has not been created, the notification is dropped.
		if (app != null)
		{
			app.onJniNotify(this);
		}
	}

	protected void onRecordBegin(int StreamIDType, long ID, long ContextData)
	{
		// Personal streams are ignored. The Group passed on may be null when App has no Owner or
		// does not know the ID.
		if (STREAM_IDTYPE_GROUP == StreamIDType && mGroupAudioCallback != null)
		{
			Group group = App.getInstance().getGroup(ID);
			mGroupAudioCallback.onRecordBegin(group, ContextData);
		}
	}

	protected void onRecordProcess(int StreamIDType, long ID, int TimeMs,
			long ContextData)
	{
		if (STREAM_IDTYPE_GROUP == StreamIDType && mGroupAudioCallback != null)
		{
			Group group = App.getInstance().getGroup(ID);
			mGroupAudioCallback.onRecordProcess(group, TimeMs, ContextData);
		}
	}

	protected void onRecordEnd(int StreamIDType, long ID, int TimeMs, long ContextData)
	{
		if (STREAM_IDTYPE_GROUP == StreamIDType && mGroupAudioCallback != null)
		{
			Group group = App.getInstance().getGroup(ID);
			// Reports mVoicepath, the path from the latest startRecord, not a path supplied by the
			// native side.
			mGroupAudioCallback.onRecordEnd(group, TimeMs, ContextData, mVoicepath);
		}
	}

	protected void onRecordError(int StreamIDType, long ID, int ErrorCode,
			long ContextData)
	{
		if (STREAM_IDTYPE_GROUP == StreamIDType && mGroupAudioCallback != null)
		{
			Group group = App.getInstance().getGroup(ID);
			mGroupAudioCallback.onRecordError(group, ErrorCode, ContextData);
		}
	}

	protected void onPlayBegin(int StreamIDType, long ID, long ContextData)
	{
		if (STREAM_IDTYPE_GROUP == StreamIDType && mGroupAudioCallback != null)
		{
			Group group = App.getInstance().getGroup(ID);
			mGroupAudioCallback.onPlayBegin(group, ContextData);
		}
	}

	protected void onPlayProcess(int StreamIDType, long ID, int TimeMs,
			long ContextData)
	{
		if (STREAM_IDTYPE_GROUP == StreamIDType && mGroupAudioCallback != null)
		{
			Group group = App.getInstance().getGroup(ID);
			mGroupAudioCallback.onPlayProcess(group, TimeMs, ContextData);
		}
	}

	protected void onPlayEnd(int StreamIDType, long ID, int TimeMs, long ContextData)
	{
		if (STREAM_IDTYPE_GROUP == StreamIDType && mGroupAudioCallback != null)
		{
			Group group = App.getInstance().getGroup(ID);
			mGroupAudioCallback.onPlayEnd(group, TimeMs, ContextData);
		}
	}

	protected void onPlayError(int StreamIDType, long ID, int ErrorCode,
			long ContextData)
	{
		if (STREAM_IDTYPE_GROUP == StreamIDType && mGroupAudioCallback != null)
		{
			Group group = App.getInstance().getGroup(ID);
			mGroupAudioCallback.onPlayError(group, ErrorCode, ContextData);
		}
	}

	//#endregion

	//#region Native Functions

	public void setJniCallback()
	{
		nativeSetCallback();
	}

	public void setGroupAudioCallback(GroupAudioCallback groupAudioCallback)
	{
		// Passing null clears the callback, which silences all record and play events.
		if (mGroupAudioCallback != groupAudioCallback)
		{
			mGroupAudioCallback = groupAudioCallback;
		}
	}

	public native void nativeSetCallback();

	public native void nativeRelease();
	//#endregion

	//#region public Functions

	@Override
	public void onProcessEvent()
	{
		nativeProcessEvent();
	}

	public native void nativeInit(int idType, long ID);

	public boolean doInit(int idType, long ID)
	{
		// Example: after doInit(1, 42), a second doInit(1, 42) returns false with no native call.
		// A new object starts at type 0, ID 0, so doInit(0, 0) on it is skipped too.
		if (mIDType == idType && mID == ID)
		{
			return false;
		}
		mIDType = idType;
		mID = ID;
		nativeInit(mIDType, mID);
		return true;
	}

	/**
	 * Only resets the Java fields, with no native call. The next doInit therefore reaches
	 * nativeInit unless it asks for type 0, ID 0.
	 */
	public void doUninit()
	{
		mIDType = 0;
		mID = 0;
	}

	public native int nativeStartRecord(String path, int duration, long StreamID, int uiContext);

	//开始录音
	@Override
	public int startRecord(long ContextData)
	{
		//我们默认 存储 一份 正在录音的文件地址
		mVoicepath = Config.getVoicePath(mIDType, mID);
		// Creates the path before native recording writes to it, and overwrites mVoicepath on each
		// call. The caller's ContextData goes in the StreamID slot, with 1000 as the duration
		// argument and 0 as the UI context.
		PhoneUtil.createPath(mVoicepath);
		return nativeStartRecord(mVoicepath, 1 * 1000, ContextData, 0);
	}

	public native int nativeStopRecord();

	//立即停止录音
	@Override
	public int stopRecord()
	{
		return nativeStopRecord();
	}

	public native int nativeCancelRecord();
	//取消当前的录音
	@Override
	public int cancelRecord()
	{
		return nativeCancelRecord();
	}

	public native int nativeGetRecordLevel();

	//获取录音等级
	@Override
	public int getRecordLevel()
	{
		return nativeGetRecordLevel();
	}

	public native int nativeSetMaxRecordTime(int maxtime);

	//设置最大语音时长
	@Override
	public int setMaxRecordTime(int maxtime)
	{
		// Values above 60000 ms are clamped, so 90000 becomes 60000. Smaller values, including
		// negative ones, pass through unchanged.
		if (maxtime > 60000) //最大录多是60秒
		{
			maxtime = 60000;
		}
		return nativeSetMaxRecordTime(maxtime);
	}

	public native int nativeSendRecord(String filename, int timems, long ContextData);

	/*
	 * 发送语音文件
	 * 
	 * 参数1：filename＝录音的文件（全路径）
	 * 参数2：timems=录音的时间
	 * 参数3：自定义数据
	 */
	@Override
	public int sendRecord(String filename, int timems, long ContextData)
	{
		return nativeSendRecord(filename, timems, ContextData);
	}

	public native int nativeStartPlay(String path, long StreamID, int uiContext);

	//播放语音文件path
	@Override
	public int startPlay(String path, long ContextData)
	{
		// ContextData is passed in the native StreamID slot, with 0 as the UI context.
		return nativeStartPlay(path, ContextData, 0);
	}

	public native int nativeStopPlay();

	//停止播放声音

	@Override
	public int stopPlay()
	{
		return nativeStopPlay();
	}

	public native int nativeGetPlayLevel();

	//获取播放的声音等级
	@Override
	public int getPlayLevel()
	{
		return nativeGetPlayLevel();
	}

	public native long nativeStartAudioPlay(String path, long ContextData, int uiContext);

	/*
	 * 播放声音文件 path , 并返回一个值
	 * stopAudioPlay 用这个值来区分停止哪一个
	 */
	@Override
	public long startAudioPlay(String path, long ContextData)
	{
		// Here ContextData keeps its own slot, unlike in startPlay. The returned long is the call
		// ID that stopAudioPlay and getAudioPlayLevel take.
		return nativeStartAudioPlay(path, ContextData, 0);
	}

	public native int nativeStopAudioPlay(long callID);
	/*
	 * 立即停止播放声音
	 */
	@Override
	public int stopAudioPlay(long callID)
	{
		return nativeStopAudioPlay(callID);
	}

	public native int nativeGetAudioPlayLevel(long callID);
	/*
	 * 获取播放的声音等级
	 * callID:用来区分 获取哪一个
	 */
	@Override
	public int getAudioPlayLevel(long callID)
	{
		return nativeGetAudioPlayLevel(callID);
	}

	public native void nativeSetDefaultVolume(short minvol);
	/*
	 * 设置播放默认音量
	 */
	@Override
	public void setPlayDefaultVolume(short minvol)
	{
		nativeSetDefaultVolume(minvol);
	}
	//#endregion
}
