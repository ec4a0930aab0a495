package com.igexin.download;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The update thread: while the service's flag e is set it clears it and walks the rows of
 * Downloads.a (in _id order) beside the list c, so that c holds one DownloadInfo per row in the
 * same order. When a pass ends with e still clear the thread ends and clears the service's d.
 */
final class f extends Thread {

	private final DownloadService a;

	f(DownloadService service) {
		super("DownloadService");
		this.a = service;
	}

	@Override
	public void run() {
		while (true) {
			synchronized (this.a) {
				if (!this.a.e) {
					this.a.d = null;
					return;
				}
				this.a.e = false;
			}
			NetworkInfo net = ((ConnectivityManager) this.a
					.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			boolean networkAvailable = net != null && net.isConnected();
			boolean roaming = networkAvailable && net.isRoaming();
			long now = System.currentTimeMillis();
			long wakeUp = Long.MAX_VALUE;
			Cursor cursor = this.a.getContentResolver().query(Downloads.a, null, null, null,
					"_id");
			if (cursor == null) {
				continue;
			}
			int idColumn = cursor.getColumnIndexOrThrow("_id");
			int position = 0;
			cursor.moveToFirst();
			while (!cursor.isAfterLast() || position < this.a.c.size()) {
				int known = position < this.a.c.size()
						? ((DownloadInfo) this.a.c.get(position)).mId : -1;
				if (known != -1 && (cursor.isAfterLast() || known < cursor.getInt(idColumn))) {
					// 行已删除
					this.a.b(position);
					continue;
				}
				if (known == cursor.getInt(idColumn)) {
					this.a.b(cursor, position, networkAvailable, roaming, now);
				} else {
					this.a.a(cursor, position, networkAvailable, roaming, now);
				}
				if (this.a.d(position) && this.a.b()) {
					DownloadService.access$3100(this.a, cursor, position);
				}
				long next = DownloadService.access$2400(this.a, position, now);
				if (next > 0 && next < wakeUp) {
					wakeUp = next;
				}
				position++;
				cursor.moveToNext();
			}
			cursor.close();
			if (wakeUp != Long.MAX_VALUE) {
				// 到重试时间再启动服务
				((AlarmManager) this.a.getSystemService(Context.ALARM_SERVICE)).set(
						AlarmManager.RTC_WAKEUP, now + wakeUp, PendingIntent.getService(this.a,
								0, new Intent(this.a, DownloadService.class), 0));
			}
		}
	}
}
