/*
 * A group as the API hands it out: its ID, its member list, text sending, and an IAudio whose
 * events go to the given callback.
 */
package com.torvavan.group;

import com.torvavan.audio.GroupAudioCallback;
import com.torvavan.audio.IAudio;
import com.torvavan.user.IUser;

import java.util.ArrayList;

//群的接口
public interface IGroup {
	long getID();

	ArrayList<IUser> getUserArray();

	boolean sendText(String content, long who);

	IAudio getAudio(GroupAudioCallback groupAudioCallback);
}
