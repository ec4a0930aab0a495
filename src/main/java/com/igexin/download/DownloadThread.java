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
final class DownloadThread extends Thread {

	private final DownloadService service;
	private final DownloadInfo info;

	DownloadThread(DownloadService service, DownloadInfo info) {
		this.service = service;
		this.info = info;
	}

	// The file opened for writing, or null when it has no name or can't be opened.
	private static OutputStream openFile(String fileName) {
		try {
			return fileName == null ? null : new FileOutputStream(fileName);
		} catch (IOException ex) {
			return null;
		}
	}

	@Override
	public void run() {
		Uri row = ContentUris.withAppendedId(Downloads.CONTENT_URI, this.info.mId);
		ContentValues values = new ContentValues();
		int status = 200;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(this.info.mUri).openConnection();
			if (this.info.mCookies != null) {
				conn.setRequestProperty("Cookie", this.info.mCookies);
			}
			if (this.info.mUserAgent != null) {
				conn.setRequestProperty("User-Agent", this.info.mUserAgent);
			}
			if (this.info.mReferer != null) {
				conn.setRequestProperty("Referer", this.info.mReferer);
			}
			int code = conn.getResponseCode();
			OutputStream out = code == 200 ? openFile(this.info.mFileName) : null;
			if (code != 200) {
				status = code >= 400 && code < 600 ? code : 494;
			} else if (out == null) {
				status = 492;
			} else {
				values.put("total_bytes", Integer.valueOf(conn.getContentLength()));
				this.service.getContentResolver().update(row, values, null, null);
				InputStream in = null;
				try {
					in = conn.getInputStream();
					byte[] buf = new byte[4096];
					int current = 0;
					long written = 0;
					for (int n; (n = in.read(buf)) != -1;) {
						synchronized (this.info) {
							if (this.info.mStatus == 490 || this.info.mControl == 1) {
								status = this.info.mStatus == 490 ? 490 : 193;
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
							this.service.getContentResolver().update(row, values, null, null);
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
			values.put("numfailed", Integer.valueOf(this.info.mNumFailed + 1));
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		if (status == 490 && this.info.mDestination != 0) {
			new File(this.info.mFileName).delete();
		}
		this.info.mHasActiveThread = false;
		values.put("status", Integer.valueOf(status));
		values.put("lastmod", Long.valueOf(System.currentTimeMillis()));
		this.service.getContentResolver().update(row, values, null, null);
	}
}
