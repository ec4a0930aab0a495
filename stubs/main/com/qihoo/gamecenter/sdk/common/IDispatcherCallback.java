/*
 * Stand-in for the 360 game SDK (com.qihoo.gamecenter.sdk), a sign-in and billing service that
 * can't be had: the callback through which the SDK answers a request with JSON text.
 */
package com.qihoo.gamecenter.sdk.common;

public interface IDispatcherCallback {
	void onFinished(String data);
}
