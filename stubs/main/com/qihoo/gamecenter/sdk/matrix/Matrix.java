/*
 * Stand-in for the 360 game SDK (com.qihoo.gamecenter.sdk), a sign-in and billing service that
 * can't be had. It reads the request's function_code and answers on the main thread as the SDK
 * would: 257/258 sign in with a new access token, 1025 pay (unpaid unless a test sets paid),
 * 2050 quit, 260 real-name registration, 2052 anti-addiction query, 2049 the forum (no answer).
 * Nothing is answered between destroy and the next init.
 */
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class Matrix {
	/** Only a test's own call sets this; until then every payment answers unpaid. */
	public static boolean paid = false;
	private static Activity sActivity;
	private static final Set<String> sTokens = new HashSet<String>();
	private static final Set<String> sRegistered = new HashSet<String>();

	public static void init(Activity activity) {
		sActivity = activity;
	}

	public static void destroy(Context context) {
		sActivity = null;
	}

	public static void execute(Context context, Intent intent, IDispatcherCallback callback) {
		answer(intent, callback);
	}

	/** Opens the SDK's screen, then answers. */
	public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
		if (sActivity == null) return;
		context.startActivity(intent);
		answer(intent, callback);
	}

	private static void answer(Intent intent, final IDispatcherCallback callback) {
		if (sActivity == null || callback == null) return;
		final String reply;
		try {
			reply = reply(intent);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		if (reply == null) return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onFinished(reply);
			}
		});
	}

	private static String reply(Intent intent) throws JSONException {
		JSONObject o = new JSONObject();
		String user = intent.getStringExtra("qihoo_user_id");
		switch (intent.getIntExtra("function_code", 0)) {
		case 257:
		case 258:
			String token = UUID.randomUUID().toString().replace("-", "");
			sTokens.add(token);
			return o.put("errno", 0).put("errmsg", "")
					.put("data", new JSONObject().put("access_token", token)).toString();
		case 1025:
			return o.put("error_code", paid ? 0 : 1).put("error_msg", paid ? "paid" : "unpaid").toString();
		case 2050:
			return o.put("which", 2).put("label", "quit").toString();
		case 260:
			sRegistered.add(user);
			return o.put("errno", 0).toString();
		case 2052:
			if (!sTokens.contains(intent.getStringExtra("access_token")))
				return o.put("error_code", 4010201).put("error_msg", "access token invalid").toString();
			// One entry per queried user: no user, no entry.
			JSONArray ret = new JSONArray();
			if (user != null)
				ret.put(new JSONObject().put("qid", user).put("status", sRegistered.contains(user) ? 2 : 0));
			return o.put("error_code", 0).put("content", new JSONObject().put("ret", ret)).toString();
		default:
			return null;
		}
	}
}
