package com.igexin.download;

/** Download settings: maxRunning is the most rows DownloadService runs at once (status 192). */
public class SdkDownLoader {

	static int maxRunning = 2;
}
