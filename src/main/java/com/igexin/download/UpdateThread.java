package com.igexin.download;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The update thread: while the service's flag pendingUpdate is set it clears it and walks the
 * rows of Downloads.CONTENT_URI (in _id order) beside the list downloads, so that the list holds
 * one DownloadInfo per row in the same order. When a pass ends with pendingUpdate still clear the
 * thread ends and clears the service's updateThread.
 */
final class UpdateThread extends Thread {

	private final DownloadService service;

	UpdateThread(DownloadService service) {
		super("DownloadService");
		this.service = service;
	}

	@Override
	public void run() {
		while (true) {
			synchronized (this.service) {
				if (!this.service.pendingUpdate) {
					this.service.updateThread = null;
					return;
				}
				this.service.pendingUpdate = false;
			}
			NetworkInfo net = ((ConnectivityManager) this.service
					.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			boolean networkAvailable = net != null && net.isConnected();
			boolean roaming = networkAvailable && net.isRoaming();
			long now = System.currentTimeMillis();
			long wakeUp = Long.MAX_VALUE;
			Cursor cursor = this.service.getContentResolver().query(Downloads.CONTENT_URI, null, null,
					null, "_id");
			if (cursor == null) {
				continue;
			}
			int idColumn = cursor.getColumnIndexOrThrow("_id");
			int position = 0;
			cursor.moveToFirst();
			while (!cursor.isAfterLast() || position < this.service.downloads.size()) {
				int known = position < this.service.downloads.size()
						? this.service.downloads.get(position).mId : -1;
				if (known != -1 && (cursor.isAfterLast() || known < cursor.getInt(idColumn))) {
					// 行已删除
					this.service.deleteDownload(position);
					continue;
				}
				if (known == cursor.getInt(idColumn)) {
					this.service.updateDownload(cursor, position, networkAvailable, roaming,
							now);
				} else {
					this.service.insertDownload(cursor, position, networkAvailable, roaming,
							now);
				}
				if (this.service.shouldScanFile(position)
						&& this.service.mediaScannerConnected()) {
					this.service.scanFile(cursor, position);
				}
				long next = this.service.retryDelay(position, now);
				if (next > 0 && next < wakeUp) {
					wakeUp = next;
				}
				position++;
				cursor.moveToNext();
			}
			cursor.close();
			if (wakeUp != Long.MAX_VALUE) {
				// 到重试时间再启动服务
				((AlarmManager) this.service.getSystemService(Context.ALARM_SERVICE)).set(
						AlarmManager.RTC_WAKEUP, now + wakeUp,
						PendingIntent.getService(this.service, 0,
								new Intent(this.service, DownloadService.class), 0));
			}
		}
	}
}
