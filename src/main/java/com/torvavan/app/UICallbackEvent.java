/*
 * Single-method interface whose onProcessEvent does an event's work when it is called.
 */
package com.torvavan.app;

/**
 * 在主线程上处理底层通知的事件
 */
public interface UICallbackEvent {
	void onProcessEvent();
}
