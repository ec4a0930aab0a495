package com.igexin.download;

/**
 * One row of Downloads.CONTENT_URI as DownloadService keeps it in its list downloads, and the
 * rules that decide when the row may run. Statuses: 0 new, 190 waiting, 192 running, 193 waiting
 * to retry after a network failure; 2xx, 4xx and 5xx are final. Control 1 holds the row (paused).
 */
public class DownloadInfo {

	public int mId;
	public String mUri;
	public boolean mNoIntegrity;
	public String mHint;
	public String mFileName;
	public String mMimeType;
	public int mDestination;
	public int mVisibility;
	public int mControl;
	public int mStatus;
	public int mNumFailed;
	public int mRetryAfter;
	public int mRedirectCount;
	public long mLastMod;
	public long mCreateMod;
	public String mExtras;
	public String mCookies;
	public String mUserAgent;
	public String mReferer;
	public int mTotalBytes;
	public int mCurrentBytes;
	public String mETag;
	public String mData9;
	public boolean mMediaScanned;
	public boolean mHasActiveThread;
	public boolean mNotice;

	public DownloadInfo(int id, String uri, boolean noIntegrity, String hint, String fileName,
			String mimeType, int destination, int visibility, int control, int status,
			int numFailed, int retryAfter, int redirectCount, long lastMod, long createMod,
			String extras, String cookies, String userAgent, String referer, int totalBytes,
			int currentBytes, String eTag, String data1, String data2, String data3, String data4,
			String data5, String data6, String data7, String data8, String data9, long data10,
			int isWebIcon, boolean mediaScanned) {
		this.mId = id;
		this.mUri = uri;
		this.mNoIntegrity = noIntegrity;
		this.mHint = hint;
		this.mFileName = fileName;
		this.mMimeType = mimeType;
		this.mDestination = destination;
		this.mVisibility = visibility;
		this.mControl = control;
		this.mStatus = status;
		this.mNumFailed = numFailed;
		this.mRetryAfter = retryAfter;
		this.mRedirectCount = redirectCount;
		this.mLastMod = lastMod;
		this.mCreateMod = createMod;
		this.mExtras = extras;
		this.mCookies = cookies;
		this.mUserAgent = userAgent;
		this.mReferer = referer;
		this.mTotalBytes = totalBytes;
		this.mCurrentBytes = currentBytes;
		this.mETag = eTag;
		this.mData9 = data9;
		this.mMediaScanned = mediaScanned;
	}

	// 需要网络, 漫游时不下载
	public boolean canUseNetwork(boolean networkAvailable, boolean isRoaming) {
		return networkAvailable && !isRoaming;
	}

	// A new or waiting row may start; so may a row left at 192 when the service stopped, which
	// has no thread now.
	public boolean isReadyToStart(long now) {
		return this.mControl != 1
				&& (this.mStatus == 0 || this.mStatus == 190 || this.mStatus == 192
						|| isRetryDue(now));
	}

	// On later passes a 192 row already has its thread.
	public boolean isReadyToRestart(long now) {
		return this.mControl != 1
				&& (this.mStatus == 0 || this.mStatus == 190 || isRetryDue(now));
	}

	private boolean isRetryDue(long now) {
		return this.mStatus == 193 && (this.mNumFailed == 0 || restartTime() <= now);
	}

	// 下次重试的时间: 有 retry-after (毫秒) 时用它, 否则从 30 秒起每次失败加倍
	public long restartTime() {
		if (this.mRetryAfter > 0) {
			return this.mLastMod + this.mRetryAfter;
		}
		return this.mLastMod + 30000L * (1L << (this.mNumFailed - 1));
	}

	// Visibility 1: shown, with a notification once the download has ended.
	public boolean hasCompletionNotification() {
		return Downloads.isStatusCompleted(this.mStatus) && this.mVisibility == 1;
	}
}
