/*
 * Bridges the Cocos2d-x game and the QiHuUtils SDK wrapper in both directions. Requests are queued
 * as Messages to handler, with a code in what. Results come back as JSON strings built on the GL
 * thread and passed to SdkHelper.onExcuteResult. init must run first, because the result methods
 * and the toast use sActivity.
 */
package com.renvanex.sgs;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.renvanex.sgs.q360.QiHuUtils;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class Qh360SdkHelper {
	/**
	 * Set by init. While it is still null, runOnGLThread below throws a NullPointerException that
	 * the outer catch only prints.
	 */
	public static Cocos2dxActivity sActivity;

	protected static String mAccessToken = null;
	protected static long uid = 0;

	public static String orderno = "";
	public static int money = 0;

	public static void init(Cocos2dxActivity activity) {
		sActivity = activity;
		/* 初始化360 */
		QiHuUtils.getInstance().init();
	}

	/**
	 * Shared between the login and switch-account callers and handler. It is read when the message
	 * is handled, not when it is sent, so the latest value set is the one used.
	 */
	public static boolean sLandScape;
	public static void doSdkLogin(boolean isLandScape) {
		sLandScape = isLandScape;
		Message msg = new Message();
		msg.what = 0;
		handler.sendMessage(msg);
	}
	
	public static void doSdkPay(String[] infos) {
		try {
			Message msg = new Message();
			// The array itself travels in obj and is cast back to String[] in handler.
			msg.obj = infos;
			msg.what = 1;
			handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	public static void doSdkSwitchAccount(boolean isLandScape) {
		sLandScape = isLandScape;
		Message msg = new Message();
		msg.what = 2;
		handler.sendMessage(msg);
	}
	
	public static void doQuitGame() {
		Message msg = new Message();
		msg.what = 3;
		handler.sendMessage(msg);
	}
	
    /**
     * The no-argument Handler binds to the Looper of whichever thread first initializes this
     * class, so queued requests run on that thread one at a time, in send order. The codes are 0
     * login, 1 pay, 2 switch account and 3 quit; any other code is ignored.
     */
    public static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:                
                QiHuUtils.getInstance().login(sLandScape);
                break;
            case 1:
            	String[] infos = (String[])msg.obj;
                QiHuUtils.getInstance().pay(infos);
                break;
            case 2:
                QiHuUtils.getInstance().switchLogin(sLandScape);
                break;
            case 3:
            	QiHuUtils.getInstance().doSdkQuit(true);
            	break;
            default:
            	break;
            }
        }
    };
	
	/**
	 * Builds and sends the JSON on the GL thread, so the native onExcuteResult is called there
	 * rather than on the caller's thread.
	 */
	public static void callPayResult(final int error_code, final String error_msg)
	{
		try {
			sActivity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject obj = new JSONObject();
						obj.put("name", "qh360_pay");
						obj.put("success", true);
						obj.put("error_code", error_code);
						obj.put("error_msg", error_msg);
						SdkHelper.onExcuteResult(obj.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void callLoginResult(final String token, final String companyid, final String uid) {
		try {
			sActivity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject obj = new JSONObject();
						obj.put("name", "qh360_login");
						obj.put("success", true);
						obj.put("token", token);
						// uid here is the String parameter, which shadows the static long field of
						// the same name; the field is left unchanged.
						obj.put("uid", uid);
						obj.put("companyid", companyid);
						SdkHelper.onExcuteResult(obj.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void callLogoutResult(final String logout_str) {
		try {
			sActivity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject obj = new JSONObject();
						// The caller's string becomes the event name itself; no success flag or
						// other fields are sent.
						obj.put("name", logout_str);
						SdkHelper.onExcuteResult(obj.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void showToastStr(String str) {
		Toast.makeText(sActivity, str, Toast.LENGTH_LONG).show();
	}
	
	String tag = "第三方接入：";
}
