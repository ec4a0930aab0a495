package com.igexin.download;

/** Built in DownloadService.onCreate and kept in its field f; nothing else uses it. */
final class e {

	e(DownloadService service) {
	}
}
