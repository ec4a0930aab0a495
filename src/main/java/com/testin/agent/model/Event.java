package com.testin.agent.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One event as the report server takes it: its type ("submit" or "exception") and its content.
 */
public class Event {
	private String		type;
	private JSONObject	content;

	public void setType(String type) {
		this.type = type;
	}

	public void setContent(JSONObject content) {
		this.content = content;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("type", type);
			json.put("content", content);
		} catch (JSONException e) {
			// put fails only for a null key
		}
		return json;
	}
}
