package com.igexin.download;

/** Download settings: a is the most rows DownloadService runs at once (status 192). */
public class SdkDownLoader {

	static int a = 2;
}
