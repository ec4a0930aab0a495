/*
 * Stand-in for the Umeng push SDK's tag manager (what PushAgent.getTagManager() returns): the
 * device's tag set, kept in the app's SharedPreferences.
 */
package com.umeng.message;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TagManager {
	private static final String KEY = "tags";
	private final SharedPreferences prefs;

	TagManager(SharedPreferences prefs) {
		this.prefs = prefs;
	}

	private Set<String> tags() {
		return new HashSet<String>(prefs.getStringSet(KEY, new HashSet<String>()));
	}

	public void add(String tag) {
		Set<String> tags = tags();
		tags.add(tag);
		prefs.edit().putStringSet(KEY, tags).apply();
	}

	public void delete(String tag) {
		Set<String> tags = tags();
		tags.remove(tag);
		prefs.edit().putStringSet(KEY, tags).apply();
	}

	public void reset() {
		prefs.edit().remove(KEY).apply();
	}

	public List<String> list() {
		return new ArrayList<String>(tags());
	}
}
