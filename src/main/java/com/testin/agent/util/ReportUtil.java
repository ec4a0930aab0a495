package com.testin.agent.util;

import android.content.Context;
import android.os.Build;

import com.testin.agent.base.Logger;
import com.testin.agent.data.CrashReport;
import com.testin.agent.data.EventStore;
import com.testin.agent.model.Event;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportUtil {
	private static final String	TAG	= "TestinReportUtil";

	/** A report of the given level and type (10 crash, 11 caught exception), made now. */
	public static CrashReport create(Context context, int level, int type, String title,
			String extra, String user) {
		JSONObject fields = new JSONObject();
		try {
			fields.put("level", level);
			fields.put("time", SystemUtil.getTimestamp());
			fields.put("title", title);
			fields.put("extra", extra);
			fields.put("user", user);
			fields.put("package", context.getPackageName());
			fields.put("version", context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionName);
		} catch (Exception e) {
			Logger.warn(TAG, "Report info incomplete: " + e);
		}
		return new CrashReport(type, fields);
	}

	/** Keeps the report as a stored event, to go with the next send. */
	public static void save(Context context, CrashReport report) {
		Event event = new Event();
		if (report.getType() == 11) {
			event.setType("exception");
			event.setContent(buildExceptionContent(report));
		} else {
			event.setType("submit");
			event.setContent(buildSubmitContent(report));
		}
		new EventStore(context).add(event);
	}

	/** A crash goes with the device it happened on. */
	public static JSONObject buildSubmitContent(CrashReport report) {
		JSONObject content = buildExceptionContent(report);
		try {
			content.put("model", Build.MODEL);
			content.put("os", Build.VERSION.RELEASE);
		} catch (JSONException e) {
			// put fails only for a null key
		}
		return content;
	}

	public static JSONObject buildExceptionContent(CrashReport report) {
		try {
			return new JSONObject(report.getFields().toString());
		} catch (JSONException e) {
			return new JSONObject();
		}
	}
}
