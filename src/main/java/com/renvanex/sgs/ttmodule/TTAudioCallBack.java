package com.renvanex.sgs.ttmodule;

import android.util.Log;

import com.renvanex.sgs.SdkHelper;
import com.torvavan.audio.GroupAudioCallback;
import com.torvavan.group.IGroup;

import org.json.JSONException;
import org.json.JSONObject;

public class TTAudioCallBack implements GroupAudioCallback {
	/**
	 * Latest progress value of the current recording, reported again with the end or error event.
	 */
	int processTime;

	@Override
	public void onPlayBegin(IGroup arg0, long arg1) {

	}

	@Override
	public void onPlayEnd(IGroup arg0, int arg1, long arg2) {

	}

	@Override
	public void onPlayError(IGroup arg0, int arg1, long arg2) {

	}

	@Override
	public void onPlayProcess(IGroup arg0, int arg1, long arg2) {

	}

	@Override
	public void onRecordBegin(IGroup arg0, long arg1) {
		// Reset so that a recording ending before any progress event reports 0.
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
	public void onRecordEnd(IGroup arg0, final int time, final long arg2,
			String voicePath) {
		Log.v("debug", "onRecordEnd,time=" + time + ",voicePath=" + voicePath);
		final int recordtime = time;
		final int processtime = processTime;
		TTApiHelper.sActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {

				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("name", "TTAPI_HANDLE_RECORD_END");
					jsonObject.put("recordtime", recordtime);
					// Both are taken at the end event, before a new recording resets processTime.
					jsonObject.put("processtime", processtime);
					SdkHelper.onExcuteResult(jsonObject.toString());

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		if (TTApiHelper.appCallBack.audioInstance != null) {
			// The finished recording is played back at once, using arg2 as the play context.
			TTApiHelper.appCallBack.audioInstance.startPlay(voicePath, arg2);
		}
	}

	@Override
	public void onRecordError(IGroup arg0, final int error, long arg2) {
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
	public void onRecordProcess(IGroup arg0, final int time, long arg2) {
		// Kept for the end and error events.
		processTime = time;
		final int playtime = time;
		TTApiHelper.sActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {

				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("name", "TTAPI_HANDLE_RECORD_PROCESS");
					// The recording progress is sent under the key playtime.
					jsonObject.put("playtime", playtime);
					SdkHelper.onExcuteResult(jsonObject.toString());

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

}
