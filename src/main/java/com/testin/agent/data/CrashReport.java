package com.testin.agent.data;

import org.json.JSONObject;

/**
 * One report: its type (10 a crash to submit, 11 a caught exception) and the fields that
 * ReportUtil gathered when it was made.
 */
public class CrashReport {
	private final int			type;
	private final JSONObject	fields;

	public CrashReport(int type, JSONObject fields) {
		this.type = type;
		this.fields = fields;
	}

	public int getType() {
		return type;
	}

	public JSONObject getFields() {
		return fields;
	}
}
