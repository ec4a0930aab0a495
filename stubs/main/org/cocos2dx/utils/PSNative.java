/*
 * Stand-in for the engine's native helper (org.cocos2dx.utils.PSNative): only the channel id that
 * this build is made for.
 */
package org.cocos2dx.utils;

public class PSNative {
	/** This build's store channel: the 360 game center. */
	public static String getAndroidChannelId() {
		return "qh360";
	}
}
