/*
 * Receives TTApi events once TTApiHelper.init has registered it, and most callbacks only log their
 * result under the tag debug. Group join and exit set or clear audioInstance, which the record and
 * play calls in TTApiHelper and the playback in TTAudioCallBack depend on. Login results and
 * received voice messages are passed on as JSON strings to SdkHelper.onExcuteResult, posted to the
 * GL thread of TTApiHelper.sActivity. That activity must therefore be set before these events
 * arrive.
 */
package com.renvanex.sgs.ttmodule;

import android.util.Log;

import com.renvanex.sgs.SdkHelper;
import com.torvavan.AppCallBack;
import com.torvavan.audio.IAudio;
import com.torvavan.group.IGroup;
import com.torvavan.user.IOwner;
import com.torvavan.user.IUser;

import org.json.JSONException;
import org.json.JSONObject;

public class TTAppCallBack implements AppCallBack {
	/**
	 * Created on the first successful join and reused for every later one.
	 */
	public TTAudioCallBack audioCallBack;
	/**
	 * Non-null only after a successful join with a group; a failed join or a successful exit
	 * clears it.
	 */
	public IAudio audioInstance;

	@Override
	public void onConnect(int result) {
		Log.v("debug", "onConnect=" + result);
	}

	@Override
	public void onCreateGroup(int result, IGroup group, boolean stream_enable) {
		Log.v("debug", "onCreateGroup=" + result);

	}

	@Override
	public void onDisconnect(int errorcode) {
		Log.v("debug", "onDisconnect=" + errorcode);
	}

	@Override
	public void onExitGroup(int result, IGroup group) {
		Log.v("debug", "onExitGroup=" + result);
		// Out of the group, the helper's audio calls are no-ops again.
		if (result == 0) {
			audioInstance = null;
		}
	}

	@Override
	public void onGroupSendStream(int result, IGroup group, long msgid, long end_timestamp,
			long context) {
		Log.v("debug", "onGroupSendStream=" + result);
	}

	@Override
	public void onGroupSendText(int result, IGroup group, long msgid, long end_timestamp,
			long context) {
		Log.v("debug", "onGroupSendText=" + result);
	}

	@Override
	public void onJoinGroup(int result, IGroup group, boolean stream_enable) {
		Log.v("debug", "onJoinGroup=" + result);
		// A result of 0 counts as success, here and in onExitGroup.
		if (result == 0) {
			if (audioCallBack == null) {
				audioCallBack = new TTAudioCallBack();
			}
			if (group == null) {
				audioInstance = null;
			} else {
				audioInstance = group.getAudio(audioCallBack);
				audioInstance.setMaxRecordTime(5000);
			}
		} else {
			audioInstance = null;
		}
	}

	@Override
	public void onLogin(final int result, IOwner owner) {
		Log.v("debug", "onLogin=" + result);
		// result is final so the runnable can read it later on the GL thread, producing for
		// example {"name":"TTAPI_HANDLE_LOGIN","result":0}.
		TTApiHelper.sActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("name", "TTAPI_HANDLE_LOGIN");
					jsonObject.put("result", result);
					SdkHelper.onExcuteResult(jsonObject.toString());

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onNotifyGroupRecvStream(IGroup group, IUser user,
			final long msgid, final int seconds, long timestamp, String local_file) {
		// An event without a user, or without a group, sends no JSON and plays nothing.
		if (user == null)
			return;

		if (group != null) {
			// The nickname is read on the callback thread before posting, and is captured together
			// with seconds for the runnable.
			final String nickname = user.getNickName();
			TTApiHelper.sActivity.runOnGLThread(new Runnable() {
				@Override
				public void run() {

					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("name", "TTAPI_HANDLE_NOTIFY");
						jsonObject.put("nickname", nickname);
						jsonObject.put("seconds", seconds);
						SdkHelper.onExcuteResult(jsonObject.toString());

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});

			if (audioInstance != null) {
				// Received voice plays automatically, with msgid as the play context, but only
				// while audioInstance is set.
				audioInstance.startPlay(local_file, msgid);
			}
		}
	}

	@Override
	public void onNotifyGroupRecvText(IGroup group, IUser user, long msgid,
			long timestamp, String text) {
		Log.v("debug", "onNotifyGroupRecvText=");
	}

	@Override
	public void onNotifyGroupUserExit(IGroup group, IUser exit_user) {
		Log.v("debug", "onNotifyGroupUserExit=");
	}

	@Override
	public void onNotifyGroupUserJoin(IGroup group, IUser invitor, IUser invitee) {
		Log.v("debug", "onNotifyGroupUserJoin=");
	}

	@Override
	public void onStreamEnable(boolean stream_enable) {
		Log.v("debug", "onStreamEnable=");
	}

}
