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
	public TTAudioCallBack audioCallBack;
	public IAudio audioInstance;

	@Override
	public void onConnect(int arg0) {
		Log.v("debug", "onConnect=" + arg0);
	}

	@Override
	public void onCreateGroup(int arg0, IGroup arg1, boolean arg2) {
		Log.v("debug", "onCreateGroup=" + arg0);

	}

	@Override
	public void onDisconnect(int arg0) {
		Log.v("debug", "onDisconnect=" + arg0);
	}

	@Override
	public void onExitGroup(int arg0, IGroup arg1) {
		Log.v("debug", "onExitGroup=" + arg0);
		// Out of the group, the helper's audio calls are no-ops again.
		if (arg0 == 0) {
			audioInstance = null;
		}
	}

	@Override
	public void onGroupSendStream(int arg0, IGroup arg1, long arg2, long arg3,
			long arg4) {
		Log.v("debug", "onGroupSendStream=" + arg0);
	}

	@Override
	public void onGroupSendText(int arg0, IGroup arg1, long arg2, long arg3,
			long arg4) {
		Log.v("debug", "onGroupSendText=" + arg0);
	}

	@Override
	public void onJoinGroup(int arg0, IGroup arg1, boolean arg2) {
		Log.v("debug", "onJoinGroup=" + arg0);
		// Only a zero result keeps group audio. Any other result, or a null group, clears
		// audioInstance, so the helper's audio calls become no-ops.
		if (arg0 == 0) {
			// One audio callback is created once and reused across joins.
			if (audioCallBack == null) {
				audioCallBack = new TTAudioCallBack();
			}
			if (arg1 == null) {
				audioInstance = null;
			} else {
				audioInstance = arg1.getAudio(audioCallBack);
				// Every recording from this group is capped at 5000, in the SDK's unit.
				audioInstance.setMaxRecordTime(5000);
			}
		} else {
			audioInstance = null;
		}
	}

	@Override
	public void onLogin(final int arg0, IOwner arg1) {
		Log.v("debug", "onLogin=" + arg0);
		final int result = arg0;
		// Results go to SdkHelper on the Cocos2d-x GL thread. TTApiHelper.init must have set
		// sActivity first.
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
	public void onNotifyGroupRecvStream(IGroup arg0, IUser arg1,
			final long arg2, final int arg3, long arg4, String arg5) {
		// Nothing happens unless both the sender and the group are present.
		if (arg1 == null)
			return;

		if (arg0 != null) {
			final String nickname = arg1.getNickName();
			final int seconds = arg3;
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
				// Received voice plays automatically, with arg2 as the play context, but only
				// while audioInstance is set.
				audioInstance.startPlay(arg5, arg2);
			}
		}
	}

	@Override
	public void onNotifyGroupRecvText(IGroup arg0, IUser arg1, long arg2,
			long arg3, String arg4) {
		Log.v("debug", "onNotifyGroupRecvText=");
	}

	@Override
	public void onNotifyGroupUserExit(IGroup arg0, IUser arg1) {
		Log.v("debug", "onNotifyGroupUserExit=");
	}

	@Override
	public void onNotifyGroupUserJoin(IGroup arg0, IUser arg1, IUser arg2) {
		Log.v("debug", "onNotifyGroupUserJoin=");
	}

	@Override
	public void onStreamEnable(boolean arg0) {
		Log.v("debug", "onStreamEnable=");
	}

}
