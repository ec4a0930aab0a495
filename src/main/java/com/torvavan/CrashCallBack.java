/*
 * Single-method listener that receives a signal type, a message type and the message text.
 */
package com.torvavan;

/**
 * 底层信号(崩溃)信息的回调
 */
public interface CrashCallBack {
	void onSignalInfo(int SignalType, int MessageType, String Message);
}
