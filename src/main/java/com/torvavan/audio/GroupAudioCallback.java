/*
 * Events that a group's IAudio reports while it records and plays. TTApiTest shows that each event
 * carries the group and echoes the ContextData given to the call that started it: startRecord(5)
 * leads to onRecordBegin(group, 5).
 */
package com.torvavan.audio;

import com.torvavan.group.IGroup;

/**
 * 群组语音的录音和播放回调
 */
public interface GroupAudioCallback {
	void onRecordBegin(IGroup group, long ContextData);

	void onRecordProcess(IGroup group, int TimeMs, long ContextData);

	void onRecordEnd(IGroup group, int TimeMs, long ContextData, String voicePath);

	void onRecordError(IGroup group, int ErrorCode, long ContextData);

	void onPlayBegin(IGroup group, long ContextData);

	void onPlayProcess(IGroup group, int TimeMs, long ContextData);

	void onPlayEnd(IGroup group, int TimeMs, long ContextData);

	void onPlayError(IGroup group, int ErrorCode, long ContextData);
}
