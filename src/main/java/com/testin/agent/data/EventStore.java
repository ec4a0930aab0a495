package com.testin.agent.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.testin.agent.base.Logger;
import com.testin.agent.model.Event;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The events that could not be sent, kept in the app's preferences, oldest first. The oldest one
 * is the pending event that goes with the next send.
 */
public class EventStore {
	private static final String		TAG		= "TestinEventStore";
	private static final String		KEY		= "events";
	private final SharedPreferences	prefs;

	public EventStore(Context context) {
		prefs = context.getSharedPreferences("testin_agent", Context.MODE_PRIVATE);
	}

	/** The oldest stored event, or null when none is stored. */
	public Event getPending() {
		JSONObject json = load().optJSONObject(0);
		if (json == null) {
			return null;
		}
		Event event = new Event();
		event.setType(json.optString("type", null));
		event.setContent(json.optJSONObject("content"));
		return event;
	}

	public void add(Event event) {
		JSONArray events = load();
		events.put(event.toJson());
		store(events);
	}

	/** The stored event at index (-1: the pending one) reached the server: it is removed. */
	public void onSuccess(int index) {
		JSONArray events = load();
		JSONArray rest = new JSONArray();
		for (int i = 0; i < events.length(); i++) {
			if (i != Math.max(index, 0)) {
				rest.put(events.opt(i));
			}
		}
		store(rest);
	}

	/** The stored event at index (-1: the pending one) was not taken: it stays for the next send. */
	public void onFailure(int index) {
		Logger.info(TAG, "Pending event " + index + " kept for the next send");
	}

	private JSONArray load() {
		try {
			return new JSONArray(prefs.getString(KEY, "[]"));
		} catch (JSONException e) {
			Logger.warn(TAG, "Stored events unreadable: " + e);
			return new JSONArray();
		}
	}

	private void store(JSONArray events) {
		prefs.edit().putString(KEY, events.toString()).commit();
	}
}
