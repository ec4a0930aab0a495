package com.igexin.download;

import android.database.ContentObserver;

/** Watches Downloads.a: every change wakes the service's update thread. */
final class d extends ContentObserver {

	private final DownloadService a;

	d(DownloadService service) {
		super(null);
		this.a = service;
	}

	@Override
	public void onChange(boolean selfChange) {
		this.a.a();
	}
}
