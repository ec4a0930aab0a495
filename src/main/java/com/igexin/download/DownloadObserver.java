package com.igexin.download;

import android.database.ContentObserver;

/** Watches Downloads.CONTENT_URI: every change wakes the service's update thread. */
final class DownloadObserver extends ContentObserver {

	private final DownloadService service;

	DownloadObserver(DownloadService service) {
		super(null);
		this.service = service;
	}

	@Override
	public void onChange(boolean selfChange) {
		this.service.updateFromProvider();
	}
}
