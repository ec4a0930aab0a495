/*
 * Callback interface the app implements to receive the results of connecting, signing in, joining
 * or leaving groups and sending text or streams, along with notices of other users joining,
 * leaving and sending messages.
 */
package com.torvavan;

import com.torvavan.group.IGroup;
import com.torvavan.user.IOwner;
import com.torvavan.user.IUser;

/**
 * 对讲SDK的回调，结果都在主线程上回调
 */
public interface AppCallBack {
	void onConnect(int result);

	void onDisconnect(int errorcode);

	void onLogin(int result, IOwner owner);

	void onStreamEnable(boolean stream_enable);

	/**
	 * Creating or joining a group also reports stream_enable, the same flag that onStreamEnable
	 * delivers on its own.
	 */
	void onCreateGroup(int result, IGroup group, boolean stream_enable);

	void onJoinGroup(int result, IGroup group, boolean stream_enable);

	void onExitGroup(int result, IGroup group);

	void onGroupSendStream(int result, IGroup group, long msgid, long end_timestamp, long context);

	void onGroupSendText(int result, IGroup group, long msgid, long end_timestamp, long context);

	void onNotifyGroupUserJoin(IGroup group, IUser invitor, IUser invitee);

	void onNotifyGroupUserExit(IGroup group, IUser exit_user);

	void onNotifyGroupRecvText(IGroup group, IUser user, long msgid, long timestamp, String text);

	void onNotifyGroupRecvStream(IGroup group, IUser user, long msgid, int seconds, long timestamp, String local_file);
}
