/*
 * Stand-in for the Umeng push SDK's agent (com.umeng.message.PushAgent). The push server is
 * outside this project: one agent per application; enable() registers the device with a
 * registration id made once, and the aliases (by type) and tags are kept in the app's
 * SharedPreferences.
 */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class PushAgent {
	static final String KEY_ID = "registration_id";
	private static PushAgent sInstance;

	private final Context app;
	private final TagManager tagManager;
	private boolean debugMode;

	private PushAgent(Context app) {
		this.app = app;
		tagManager = new TagManager(prefs(app));
	}

	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
	}

	public static synchronized PushAgent getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (sInstance == null || sInstance.app != app)
			sInstance = new PushAgent(app);
		return sInstance;
	}

	public void enable() {
		SharedPreferences prefs = prefs(app);
		if (!prefs.contains(KEY_ID))
			prefs.edit().putString(KEY_ID, UUID.randomUUID().toString().replace("-", "")).apply();
	}

	public void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public void onAppStart() {
		if (debugMode)
			Log.d("PushAgent", "app start, registration id " + UmengRegistrar.getRegistrationId(app));
	}

	public boolean addAlias(String alias, String type) {
		prefs(app).edit().putString("alias_" + type, alias).apply();
		return true;
	}

	/** Removes the alias of that type only if it is the one given. */
	public boolean removeAlias(String alias, String type) {
		SharedPreferences prefs = prefs(app);
		if (!alias.equals(prefs.getString("alias_" + type, null)))
			return false;
		prefs.edit().remove("alias_" + type).apply();
		return true;
	}

	public TagManager getTagManager() {
		return tagManager;
	}
}
