package com.igexin.download;

import android.net.Uri;

/**
 * The downloads table that DownloadService watches, and the status ranges it tests: 2xx is a
 * success, 4xx and 5xx end a download with an error, anything else is still pending or running.
 */
public final class Downloads {

	public static final Uri CONTENT_URI = Uri.parse("content://downloads.com.bf.sgs.qh360/download");

	public static boolean isStatusSuccess(int status) {
		return status >= 200 && status < 300;
	}

	public static boolean isStatusCompleted(int status) {
		return isStatusSuccess(status) || (status >= 400 && status < 600);
	}
}
