/*
 * Wraps the Umeng PushAgent behind a lazily created singleton. umengPushInit must run first, since
 * every other method uses the static mPushAgent it sets. It also stores the device registration id
 * in device_token and logs it through StatisticsData. Each method catches any exception and only
 * prints its stack trace, so a call made before init fails quietly.
 */
package com.renvanex.sgs.umpush;

import android.content.Context;

import com.renvanex.sgs.StatisticsData;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

public class UMengPush {

	public static PushAgent mPushAgent;
	private static UMengPush instance = null;
	public static String device_token = "";

	private UMengPush() {
	}

	public static UMengPush getInstace() {
		if (instance == null)
			instance = new UMengPush();
		return instance;
	}

	public void umengPushInit(Context con) {
		try {
			mPushAgent = PushAgent.getInstance(con);
			mPushAgent.enable();
			mPushAgent.setDebugMode(false);
			mPushAgent.onAppStart();
			// The local shadows the static field of the same name and is copied into it on the
			// next line.
			String device_token = UmengRegistrar.getRegistrationId(con);
			UMengPush.device_token = device_token;
			StatisticsData.getInstance().pt("友盟推送-device_token:" + device_token);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * name 为用户别名， type为类型
	 */
	public void addAliasType(String name, String type) {
		try {
			mPushAgent.addAlias(name, type);
			StatisticsData.getInstance().pt("友盟Push添加别名");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void removeAliasType(String name, String type) {
		try {
			// The log line is written before the removal, so it appears even if the removal
			// throws.
			StatisticsData.getInstance().pt("友盟Push删除别名");
			mPushAgent.removeAlias(name, type);
			// Removing an alias also deletes the tag named by its type.
			deleteUmTag(type);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void addUmTag(String tag) {
		try {
			mPushAgent.getTagManager().add(tag);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void deleteUmTag(String tag) {
		try {
			mPushAgent.getTagManager().delete(tag);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void resetUmTag() {
		try {
			mPushAgent.getTagManager().reset();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void listUmTag() {
		try {
			// The listed tags are not used.
			mPushAgent.getTagManager().list();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
