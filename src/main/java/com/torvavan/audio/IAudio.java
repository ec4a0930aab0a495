/*
 * Records, sends and plays a group's voice files. Calls return 0 on success; TTApiTest gets -1 for
 * a missing play file and for a second stopAudioPlay of the same call ID.
 */
package com.torvavan.audio;

/**
 * 语音接口：录音、发送和播放
 */
public interface IAudio {
	int startRecord(long ContextData);

	int stopRecord();

	int cancelRecord();

	int getRecordLevel();

	int setMaxRecordTime(int maxtime);

	int sendRecord(String filename, int timems, long ContextData);

	int startPlay(String path, long ContextData);

	int stopPlay();

	int getPlayLevel();

	long startAudioPlay(String path, long ContextData);

	int stopAudioPlay(long callID);

	int getAudioPlayLevel(long callID);

	void setPlayDefaultVolume(short minvol);
}
