package com.zentero.framework.multipart;

/**
 * Hears how far a request body has been written.
 */
public interface ProgressListener {

	/**
	 * @param bytesWritten the bytes written so far
	 * @param totalSize the whole body's length
	 */
	void sendRequestProgressMessage(int bytesWritten, int totalSize);
}
