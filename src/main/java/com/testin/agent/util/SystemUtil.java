package com.testin.agent.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class SystemUtil {
	private static long	timestamp;

	/** Sets the time of the current report or send; null means now. */
	public static void setTimestamp(Long time) {
		timestamp = time != null ? time : System.currentTimeMillis();
	}

	public static long getTimestamp() {
		return timestamp;
	}

	public static String getStackTrace(Throwable t) {
		StringWriter out = new StringWriter();
		t.printStackTrace(new PrintWriter(out));
		return out.toString();
	}
}
