/*
 * Static facade that the game calls to reach TTApi voice chat. init must run first: it stores the
 * activity that the callback classes use to post results to the GL thread, and registers
 * appCallBack to receive TTApi events. Connection and group calls go straight to TTApi. Record and
 * play calls go to appCallBack.audioInstance and do nothing while it is null, which holds until a
 * group join succeeds.
 */
package com.renvanex.sgs.ttmodule;

import android.annotation.SuppressLint;

import com.torvavan.CrashCallBack;
import com.torvavan.TTApi;

import org.cocos2dx.lib.Cocos2dxActivity;

@SuppressLint("SdCardPath")
public class TTApiHelper {
	public static Cocos2dxActivity sActivity = null;
	public static TTAppCallBack appCallBack = new TTAppCallBack();

	public static void init(Cocos2dxActivity obj) {
		sActivity = obj;
		// Registers with a fixed numeric id and storage path; the crash callback ignores every
		// signal.
		TTApi.registerEx(sActivity, 10001, "/sdcard/sgsupdate/", appCallBack,
				new CrashCallBack() {

					@Override
					public void onSignalInfo(int signal, int messageType, String message) {

					}
				});
	}

	public static void connect(long userid, int areaid, String token) {
		TTApi.connect(userid, areaid, token);
	}

	public static void joinGroup(long groupid, String nickname) {
		TTApi.joinGroupEx(groupid, nickname);
	}

	public static void exitGroup(long groupid) {
		TTApi.exitGroup(groupid);
	}

	public static void startRecord() {
		if (appCallBack.audioInstance != null) {
			appCallBack.audioInstance.startRecord(System.currentTimeMillis());
		}
	}

	public static void stopRecord() {
		if (appCallBack.audioInstance != null) {
			appCallBack.audioInstance.stopRecord();
		}
	}

	public static void cancelRecord() {
		if (appCallBack.audioInstance != null) {
			appCallBack.audioInstance.cancelRecord();
		}
	}

	public static int getRecordLevel() {
		if (appCallBack.audioInstance != null) {
			return appCallBack.audioInstance.getRecordLevel();
		}
		// Without an audio instance, the level reads as 0.
		return 0;
	}

	public static void startPlay(String path, long context) {
		if (appCallBack.audioInstance != null) {
			appCallBack.audioInstance.startPlay(path, context);
		}
	}

	public static void restoreConnect() {
		TTApi.restoreConnect();
	}

	public static void unregister() {
		TTApi.unregister();
	}
}
