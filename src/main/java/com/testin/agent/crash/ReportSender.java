/*
 * Sends one report body with HttpURLConnection and returns the server's reply as a UTF-8 string.
 * Network failures and HTTP error replies reach the caller as IOException.
 */
package com.testin.agent.crash;

import com.testin.agent.util.SystemUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a report body (JSON) to the report server and returns the reply text.
 */
public class ReportSender {
	public static String send(String url, String body, String action, int timeout)
			throws IOException {
		// The query carries the action and SystemUtil's stored timestamp, which is 0 until
		// setTimestamp is first called.
		HttpURLConnection conn = (HttpURLConnection) new URL(url + "?action=" + action + "&ts="
				+ SystemUtil.getTimestamp()).openConnection();
		try {
			// One timeout in milliseconds bounds both the connect and each read.
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			for (int n; (n = in.read(buf)) > 0;) {
				reply.write(buf, 0, n);
			}
			in.close();
			return reply.toString("UTF-8");
		} finally {
			// Runs even when writing or reading throws, so the connection is released on every
			// path.
			conn.disconnect();
		}
	}
}
