/*
 * Turns recording events from a group audio instance into JSON strings passed to
 * SdkHelper.onExcuteResult on the GL thread of TTApiHelper.sActivity; the play callbacks do
 * nothing. processTime carries the latest progress time between events: onRecordBegin resets it,
 * onRecordProcess updates it, and onRecordEnd and onRecordError report it. A finished recording is
 * then played back through TTApiHelper.appCallBack.audioInstance.
 */
package com.renvanex.sgs.ttmodule;

import android.util.Log;

import com.renvanex.sgs.SdkHelper;
import com.torvavan.audio.GroupAudioCallback;
import com.torvavan.group.IGroup;

import org.json.JSONException;
import org.json.JSONObject;

public class TTAudioCallBack implements GroupAudioCallback {
	int processTime;

	@Override
	public void onPlayBegin(IGroup group, long contextData) {

	}

	@Override
	public void onPlayEnd(IGroup group, int time, long contextData) {

	}

	@Override
	public void onPlayError(IGroup group, int error, long contextData) {

	}

	@Override
	public void onPlayProcess(IGroup group, int time, long contextData) {

	}

	@Override
	public void onRecordBegin(IGroup group, long contextData) {
		processTime = 0;
		TTApiHelper.sActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {

				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("name", "TTAPI_HANDLE_RECORD_BEGIN");
					SdkHelper.onExcuteResult(jsonObject.toString());

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onRecordEnd(IGroup group, final int time, final long contextData,
			String voicePath) {
		Log.v("debug", "onRecordEnd,time=" + time + ",voicePath=" + voicePath);
		final int processtime = processTime;
		TTApiHelper.sActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {

				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("name", "TTAPI_HANDLE_RECORD_END");
					jsonObject.put("recordtime", time);
					// Both are taken at the end event, before a new recording resets processTime.
					jsonObject.put("processtime", processtime);
					SdkHelper.onExcuteResult(jsonObject.toString());

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		if (TTApiHelper.appCallBack.audioInstance != null) {
			// The finished recording is played back at once, using contextData as the play context.
			TTApiHelper.appCallBack.audioInstance.startPlay(voicePath, contextData);
		}
	}

	@Override
	public void onRecordError(IGroup group, final int error, long contextData) {
		// A snapshot of the last progress time. For example, it is 1200 if the last
		// onRecordProcess reported 1200, or 0 if none came since onRecordBegin.
		final int processtime = processTime;
		TTApiHelper.sActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {

				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("name", "TTAPI_HANDLE_RECORD_ERROR");
					jsonObject.put("error", error);
					jsonObject.put("processtime", processtime);
					SdkHelper.onExcuteResult(jsonObject.toString());

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onRecordProcess(IGroup group, final int time, long contextData) {
		processTime = time;
		TTApiHelper.sActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {

				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("name", "TTAPI_HANDLE_RECORD_PROCESS");
					// The progress time goes out under the key playtime, not recordtime.
					jsonObject.put("playtime", time);
					SdkHelper.onExcuteResult(jsonObject.toString());

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

}
