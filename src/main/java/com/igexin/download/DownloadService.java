/*
 * Keeps an in-memory list of DownloadInfo objects in step with the rows of the downloads content
 * provider, and starts one DownloadThread for each row that may run. onStart calls
 * updateFromProvider, which starts an UpdateThread. insertDownload, updateDownload and
 * deleteDownload each work on downloads by cursor position, so list indices must match the cursor
 * order they are given. Whether a row starts depends on network state, a per-row wifi requirement,
 * the row's own readiness, and a count of provider rows in status 192 checked against
 * SdkDownLoader.maxRunning. Status changes are written back to the provider row by its id.
 */
package com.igexin.download;

import android.app.Service;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.os.IBinder;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Runs downloads for rows under Downloads.CONTENT_URI and keeps one DownloadInfo per row in
 * downloads. Each row is either started or held at 190, depending on the network, the wifi
 * requirement and the SdkDownLoader.maxRunning limit.
 */
public class DownloadService extends Service {

	static boolean a = false;
	/**
	 * Registered in onCreate and unregistered in onDestroy; the same instance must be passed to
	 * both calls.
	 */
	private DownloadObserver observer;
	/**
	 * Every per-row method here indexes this list by cursor position. It is created in onCreate,
	 * so none of them may run before that.
	 */
	ArrayList<DownloadInfo> downloads;
	/**
	 * Guarded by the service's own monitor in updateFromProvider; a new thread starts only while
	 * this is null.
	 */
	UpdateThread updateThread;
	/**
	 * Set to true under the same monitor on every updateFromProvider call, whether or not a thread
	 * is started.
	 */
	boolean pendingUpdate;
	e f;
	boolean g;
	/**
	 * Held as a plain Object and used only through reflection in scanFile; onCreate sets it to
	 * null.
	 */
	Object mediaScanner;
	/**
	 * Scratch buffers for readStringColumn, allocated lazily: newChars receives the cursor value,
	 * and oldChars receives the old string's characters for comparison.
	 */
	CharArrayBuffer oldChars;
	CharArrayBuffer newChars;

	// 距下次重试还需等待的时间, 已结束的下载返回 -1
	long retryDelay(int idx, long now) {
		DownloadInfo info = this.downloads.get(idx);
		long result = -1;
		if (!Downloads.isStatusCompleted(info.mStatus)) {
			// Example for status 193 with failures: a restartTime() of 5000 with now at 3000 gives
			// 2000, and with now at 6000 gives 0. Status 193 with no failures, and any other
			// status that is not completed, give 0.
			if (info.mStatus == 193) {
				if (info.mNumFailed != 0) {
					long mod = info.restartTime();
					if (mod <= now) {
						result = 0;
					} else {
						result = mod - now;
					}
				} else {
					result = 0L;
				}
			} else {
				result = 0;
			}
		}
		return result;
	}

	// 读取字符串列, 内容未变时沿用旧的字符串
	private String readStringColumn(
			String old,
			Cursor cursor,
			String column) {
		// Throws IllegalArgumentException if the column is absent from the cursor.
		int index = cursor.getColumnIndexOrThrow(column);
		String result;
		if (old == null) {
			result = cursor.getString(index);
		} else {
			if (this.newChars == null) {
				this.newChars = new CharArrayBuffer(128);
			}
			cursor.copyStringToBuffer(index, this.newChars);
			int len = this.newChars.sizeCopied;
			// A length mismatch settles the comparison at once, and the fresh value is read with
			// getString.
			if (len != old.length()) {
				result = cursor.getString(index);
			} else {
				// oldChars is reallocated only when too small; otherwise it is reused as scratch for
				// the old string.
				if ((this.oldChars == null)
						|| (this.oldChars.sizeCopied < len)) {
					this.oldChars = new CharArrayBuffer(len);
				}
				char[] curdata = this.oldChars.data;
				char[] newdata = this.newChars.data;
				old.getChars(0, len, curdata, 0);
				// Characters are compared from the end. For example, old "abc" against "abd"
				// differs at index 2, and the new String is built from newChars without a second
				// cursor read. The old object is returned only when every character matches.
				for (int k = len - 1; k >= 0; --k) {
					if (curdata[k] != newdata[k]) {
						result = new String(newdata, 0, len);
						return result;
					}
				}
				result = old;
			}
		}
		return result;
	}

	/**
	 * Shares the service's monitor with scanFile, which holds it while calling the media scanner.
	 */
	final void updateFromProvider() {
		// pendingUpdate is set on every call, but a new UpdateThread starts only while updateThread
		// is null, so repeated calls never create a second one.
		synchronized (this) {
			this.pendingUpdate = true;
			if (this.updateThread == null) {
				this.updateThread = new UpdateThread(this);
				this.updateThread.start();
			}
		}
	}

	/**
	 * Builds a DownloadInfo from every column of the cursor's current row. The cursor must be
	 * positioned on that row and contain each named column, or getColumnIndexOrThrow throws.
	 */
	final void insertDownload(Cursor download, int position,
			boolean networkAvailable, boolean isRoaming, long now) {
		int statusColumn = download.getColumnIndexOrThrow("status");
		int failedColumn = download.getColumnIndexOrThrow("numfailed");
		// method packs two values: its low 28 bits, and the value shifted right by 28. For
		// example, 0x20000064 splits into 100 and 2; updateDownload stores the same split as
		// mRetryAfter and mRedirectCount.
		int method = download.getInt(download.getColumnIndexOrThrow("method"));

		DownloadInfo info = new DownloadInfo(download.getInt(download.getColumnIndexOrThrow("_id")),
				download.getString(download.getColumnIndexOrThrow("uri")),
				download.getInt(download.getColumnIndexOrThrow("no_integrity")) == 1,
				download.getString(download.getColumnIndexOrThrow("hint")),
				download.getString(download.getColumnIndexOrThrow("_data")),
				download.getString(download.getColumnIndexOrThrow("mimetype")),
				download.getInt(download.getColumnIndexOrThrow("destination")),
				download.getInt(download.getColumnIndexOrThrow("visibility")),
				download.getInt(download.getColumnIndexOrThrow("control")),
				download.getInt(statusColumn), download.getInt(failedColumn),
				0xFFFFFFF & method, method >> 28,
				download.getLong(download.getColumnIndexOrThrow("lastmod")),
				download.getLong(download.getColumnIndexOrThrow("createmod")),
				download.getString(download.getColumnIndexOrThrow("extras")),
				download.getString(download.getColumnIndexOrThrow("cookiedata")),
				download.getString(download.getColumnIndexOrThrow("useragent")),
				download.getString(download.getColumnIndexOrThrow("referer")),
				download.getInt(download.getColumnIndexOrThrow("total_bytes")),
				download.getInt(download.getColumnIndexOrThrow("current_bytes")),
				download.getString(download.getColumnIndexOrThrow("etag")),
				download.getString(download.getColumnIndexOrThrow("data_1")),
				download.getString(download.getColumnIndexOrThrow("data_2")),
				download.getString(download.getColumnIndexOrThrow("data_3")),
				download.getString(download.getColumnIndexOrThrow("data_4")),
				download.getString(download.getColumnIndexOrThrow("data_5")),
				download.getString(download.getColumnIndexOrThrow("data_6")),
				download.getString(download.getColumnIndexOrThrow("data_7")),
				download.getString(download.getColumnIndexOrThrow("data_8")),
				download.getString(download.getColumnIndexOrThrow("data_9")),
				download.getLong(download.getColumnIndexOrThrow("data_10")),
				download.getInt(download.getColumnIndexOrThrow("iswebicon")),
				download.getInt(download.getColumnIndexOrThrow("scanned")) == 1);

		// Inserted at the cursor position so that later calls can find it in downloads by that same
		// position.
		this.downloads.add(position, info);
		// If any of the three checks fails, the row is neither started nor set to 190, and no
		// status is written. NetworkHelper.isWifi is consulted only for rows whose mData9 is
		// "wifi".
		if (info.canUseNetwork(networkAvailable, isRoaming)
				&& ((!"wifi".equals(info.mData9)) || (NetworkHelper.isWifi(this))) // wifi上可以启动
				&& info.isReadyToStart(now)) {
			// Starting requires fewer than SdkDownLoader.maxRunning rows in status 192. Otherwise the
			// row is set to 190 and that status is written back.
			if (hasFreeSlot(SdkDownLoader.maxRunning)) {
				// A row that already has a DownloadThread is left alone even when a slot is free,
				// so one row never gets two threads from here.
				if (!info.mHasActiveThread) {
					if (info.mStatus != 192) {
						// The status is written before the thread starts, so the next hasFreeSlot count
						// already includes this row.
						info.mStatus = 192;
						ContentValues values = new ContentValues();
						values.put("status", Integer
								.valueOf(info.mStatus));
						getContentResolver().update(
								ContentUris.withAppendedId(
										Downloads.CONTENT_URI,
										info.mId),
								values, null, null);
					}

					DownloadThread thread = new DownloadThread(this, info);
					// The flag is set before start, so a later pass already sees the row as taken.
					info.mHasActiveThread = true;
					thread.start();
					info.mNotice = false;
				}
			} else if (info.mStatus != 190) {
				info.mStatus = 190;
				ContentValues values = new ContentValues();
				values.put("status",
						Integer.valueOf(info.mStatus));
				getContentResolver().update(
						ContentUris.withAppendedId(
								Downloads.CONTENT_URI, info.mId),
						values, null, null);
			}
		}
	}

	// 正在下载的任务数是否少于上限
	private boolean hasFreeSlot(int max) {
		// Counts rows in the provider, not in downloads. With maxRunning 2, one row at 192 gives 1
		// < 2, so true; two rows give false. A null cursor also gives false, which holds every
		// ready row at 190.
		boolean retvalue = false;
		String where = "status == '192'";
		Cursor cur = getContentResolver().query(Downloads.CONTENT_URI,
				new String[] { "_id" }, where, null, null);
		if (cur != null) {
			if (cur.getCount() < max) {
				retvalue = true;
			}
			cur.close();
		}

		return retvalue;
	}

	/**
	 * The cursor is used only for the _id of the row to mark scanned = 1. With a null cursor the
	 * file is still scanned and true is returned, but the provider row is not updated.
	 */
	boolean scanFile(Cursor cursor, int position) {
		boolean result = false;
		DownloadInfo file = this.downloads.get(position);
		synchronized (this) {
			if (this.mediaScanner != null) {
				try {
					// scanFile is looked up by reflection on whatever mediaScanner holds. Any failure is
					// swallowed, leaving mMediaScanned false and the result false.
					this.mediaScanner.getClass()
							.getMethod("scanFile",
									new Class[] { String.class, String.class })
							.invoke(this.mediaScanner,
									new Object[] { file.mFileName,
											file.mMimeType });
					file.mMediaScanned = true;
					if (cursor != null) {
						ContentValues contentvalues = new ContentValues();
						contentvalues.put("scanned", Integer.valueOf(1));
						getContentResolver().update(
								ContentUris.withAppendedId(Downloads.CONTENT_URI,
										cursor.getLong(cursor.getColumnIndexOrThrow("_id"))),
								contentvalues, null, null);
					}
					result = true;
				} catch (Exception e) {
				}

			}
		}
		return result;
	}

	/**
	 * Returns true for every mime type, so shouldScanFile is false for every row.
	 */
	private boolean isExcludedFromScan(String mimetype) {
		return true;
	}

	final void deleteDownload(int index) {
		// A file is deleted only for a row not at 192 whose destination is non-zero and whose file
		// name is set. A row with destination 0 keeps its file.
		DownloadInfo download = this.downloads.get(index);
		if (download.mStatus == 192) { // 如果是运行的,则需要修改状态
			// The file of a status-192 row is kept; its status becomes 490 before it leaves downloads.
			download.mStatus = 490;
		} else if (download.mDestination != 0 && download.mFileName != null) {
			new File(download.mFileName).delete(); // 删除文件
		}

		// Removing shifts every later entry down by one, so callers must account for later indices
		// moving.
		this.downloads.remove(index);
	}

	/**
	 * Refreshes, in place, the DownloadInfo already at position from the cursor's current row.
	 * String columns go through readStringColumn, so unchanged values keep their String objects.
	 */
	final void updateDownload(Cursor cursor, int position,
			boolean networkAvailable, boolean isRoaming, long now) {
		DownloadInfo download = this.downloads.get(position);

		int statusColumn = cursor.getColumnIndexOrThrow("status");
		int failedColumn = cursor.getColumnIndexOrThrow("numfailed");

		download.mId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
		download.mUri = readStringColumn(download.mUri, cursor, "uri");
		download.mNoIntegrity = (cursor.getInt(cursor
				.getColumnIndexOrThrow("no_integrity")) == 1);
		download.mHint = readStringColumn(download.mHint, cursor, "hint");
		download.mFileName = readStringColumn(download.mFileName, cursor,
				"_data");
		download.mMimeType = readStringColumn(download.mMimeType, cursor,
				"mimetype");
		download.mDestination = cursor.getInt(cursor
				.getColumnIndexOrThrow("destination"));
		download.mVisibility = cursor.getInt(cursor
				.getColumnIndexOrThrow("visibility"));

		// mControl is the only field written while holding the DownloadInfo's own monitor.
		synchronized (download) {
			download.mControl = cursor.getInt(cursor
					.getColumnIndexOrThrow("control"));
		}
		download.mStatus = cursor.getInt(statusColumn);
		download.mNumFailed = cursor.getInt(failedColumn);
		int method = cursor.getInt(cursor.getColumnIndexOrThrow("method"));

		// Same split as in insertDownload: 0x20000064 gives mRetryAfter 100 and mRedirectCount 2.
		download.mRetryAfter = (0xFFFFFFF & method);
		method >>= 28;

		download.mRedirectCount = method;

		download.mLastMod = cursor.getLong(cursor
				.getColumnIndexOrThrow("lastmod"));
		download.mCreateMod = cursor.getLong(cursor
				.getColumnIndexOrThrow("createmod"));
		download.mCookies = readStringColumn(download.mCookies, cursor,
				"cookiedata");
		download.mExtras = readStringColumn(download.mExtras, cursor, "extras");
		download.mUserAgent = readStringColumn(download.mUserAgent, cursor,
				"useragent");
		download.mReferer = readStringColumn(download.mReferer, cursor,
				"referer");
		download.mTotalBytes = cursor.getInt(cursor
				.getColumnIndexOrThrow("total_bytes"));
		download.mCurrentBytes = cursor.getInt(cursor
				.getColumnIndexOrThrow("current_bytes"));
		download.mETag = readStringColumn(download.mETag, cursor, "etag");
		// Unlike insertDownload, readiness here is checked with isReadyToRestart.
		if ((download.canUseNetwork(networkAvailable, isRoaming))
				&& ((!"wifi".equals(download.mData9)) || (NetworkHelper.isWifi(this)))
				&& (download.isReadyToRestart(now))) {
			if (hasFreeSlot(SdkDownLoader.maxRunning)) {
				// Unlike insertDownload, status 192 is written to the provider on every start,
				// even when the row already had it.
				if (!download.mHasActiveThread) {
					download.mStatus = 192;
					ContentValues values = new ContentValues();
					values.put("status",
							Integer.valueOf(download.mStatus));
					getContentResolver()
							.update(
									ContentUris.withAppendedId(
											Downloads.CONTENT_URI, download.mId),
									values, null, null);

					DownloadThread thread = new DownloadThread(this, download);
					download.mHasActiveThread = true;
					thread.start();
					download.mNotice = false;

				}
			} else if (download.mStatus != 190) {
				download.mStatus = 190;
				ContentValues values = new ContentValues();
				values.put("status",
						Integer.valueOf(download.mStatus));
				getContentResolver().update(
						ContentUris.withAppendedId(Downloads.CONTENT_URI,
								download.mId), values, null, null);

			}
		}
	}

	final boolean mediaScannerConnected() {
		return this.mediaScanner != null;
	}

	final boolean hasCompletionNotification(int index) {
		return this.downloads.get(index).hasCompletionNotification();
	}

	final boolean shouldScanFile(int index) {
		DownloadInfo download = this.downloads.get(index);
		return (!download.mMediaScanned)
				&& (download.mDestination == 0)
				&& (Downloads.isStatusSuccess(download.mStatus))
				&& (!isExcludedFromScan(download.mMimeType));
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding always throws, so the service is used only through start requests.
		throw new UnsupportedOperationException(
				"Cannot bind to Download Manager Service");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			// Any failure to find or call the reflected factory falls back to a new ArrayList, so
			// downloads is never null after onCreate.
			Class cl = Class.forName("com.google.android.collect.Lists");
			Method m = cl.getMethod("newArrayList", new Class[0]);
			this.downloads = ((ArrayList<DownloadInfo>) m.invoke(null, new Object[0]));
		} catch (Exception ex) {
			this.downloads = new ArrayList<DownloadInfo>();
		}
		this.observer = new DownloadObserver(this);
		// Watches Downloads.CONTENT_URI and its descendants until onDestroy unregisters.
		getContentResolver().registerContentObserver(
				Downloads.CONTENT_URI, true, this.observer);
		// While mediaScanner is null, mediaScannerConnected() is false and scanFile scans nothing.
		this.mediaScanner = null;
		this.g = false;
		this.f = new e(this);
	}

	@Override
	public void onDestroy() {
		getContentResolver().unregisterContentObserver(this.observer);
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		updateFromProvider();
	}
}
