package com.igexin.download;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one row: GET of its uri into the file of its _data column, with current_bytes and
 * total_bytes written to the row as it goes. Ends with 200, the HTTP error status (4xx/5xx; 494
 * for any other reply), 492 when the file can't be opened for writing (no _data, or a folder that
 * doesn't exist), or 193 with numfailed one higher when the network fails. A row held
 * (control 1) stops at 193; a row removed from the table (490) stops and loses its file unless
 * its destination is 0.
 */
final class g extends Thread {

	private final DownloadService a;
	private final DownloadInfo b;

	g(DownloadService service, DownloadInfo info) {
		this.a = service;
		this.b = info;
	}

	// The file opened for writing, or null when it has no name or can't be opened.
	private static OutputStream a(String fileName) {
		try {
			return fileName == null ? null : new FileOutputStream(fileName);
		} catch (IOException ex) {
			return null;
		}
	}

	@Override
	public void run() {
		Uri row = ContentUris.withAppendedId(Downloads.a, this.b.mId);
		ContentValues values = new ContentValues();
		int status = 200;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(this.b.mUri).openConnection();
			if (this.b.mCookies != null) {
				conn.setRequestProperty("Cookie", this.b.mCookies);
			}
			if (this.b.mUserAgent != null) {
				conn.setRequestProperty("User-Agent", this.b.mUserAgent);
			}
			if (this.b.mReferer != null) {
				conn.setRequestProperty("Referer", this.b.mReferer);
			}
			int code = conn.getResponseCode();
			OutputStream out = code == 200 ? a(this.b.mFileName) : null;
			if (code != 200) {
				status = code >= 400 && code < 600 ? code : 494;
			} else if (out == null) {
				status = 492;
			} else {
				values.put("total_bytes", Integer.valueOf(conn.getContentLength()));
				this.a.getContentResolver().update(row, values, null, null);
				InputStream in = null;
				try {
					in = conn.getInputStream();
					byte[] buf = new byte[4096];
					int current = 0;
					long written = 0;
					for (int n; (n = in.read(buf)) != -1;) {
						synchronized (this.b) {
							if (this.b.mStatus == 490 || this.b.mControl == 1) {
								status = this.b.mStatus == 490 ? 490 : 193;
								break;
							}
						}
						out.write(buf, 0, n);
						current += n;
						// 进度最多每秒写一次
						if (System.currentTimeMillis() - written >= 1000) {
							written = System.currentTimeMillis();
							values.clear();
							values.put("current_bytes", Integer.valueOf(current));
							this.a.getContentResolver().update(row, values, null, null);
						}
					}
					values.clear();
					values.put("current_bytes", Integer.valueOf(current));
				} finally {
					out.close();
					if (in != null) {
						in.close();
					}
				}
			}
		} catch (IOException ex) {
			status = 193;
			values.clear();
			values.put("numfailed", Integer.valueOf(this.b.mNumFailed + 1));
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		if (status == 490 && this.b.mDestination != 0) {
			new File(this.b.mFileName).delete();
		}
		this.b.mHasActiveThread = false;
		values.put("status", Integer.valueOf(status));
		values.put("lastmod", Long.valueOf(System.currentTimeMillis()));
		this.a.getContentResolver().update(row, values, null, null);
	}
}
