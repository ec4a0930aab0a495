/*
 * Singleton that forwards lifecycle, launch, logout and register events to analytics libraries,
 * finds the device's IPv4 address into clientIp, and posts a local notification. Debug logging
 * goes through pt, which stays silent unless DEBUG_SD is set. Logout and register depend on
 * BfsdkHelper's activity and user info.
 */
package com.renvanex.sgs;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.bf.sgs.qh360.R;
import com.renvanex.base.AnalyticsEvent;
import com.renvanex.base.BaseSdk;
import com.renvanex.sgs.umpush.UMengPush;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.utils.PSNative;

public class StatisticsData   
{
	
	public static boolean DEBUG_SD = false;
	public static String TAG = "event";
	public static String clientIp = "";
	private static StatisticsData sInstance = null;
	
	private StatisticsData()  //设置为private类型
	{
		
	}
	
	/**
	 * Creates the single instance on the first call and returns that same instance afterwards.
	 */
	public static StatisticsData getInstance() {     
		if (sInstance == null) {
			sInstance = new StatisticsData();     
		}     
	
		return sInstance;    
	}    
	
	public void pt(String str) {
		if (DEBUG_SD)
			Log.i(TAG, str);
	}

	public void onResume(Cocos2dxActivity activity) {
		pt("event:onResume事件");
		BaseSdk.onResume(activity);
	}
	
	public void onPause(Cocos2dxActivity activity) {
		pt("event:onPause事件");
		BaseSdk.onPause(activity);
	}
	
	public void gameLauch(Cocos2dxActivity context) {
		try {
			new AnalyticsEvent.LaunchInfo();
			pt("event:启动事件,nChannels=" + PSNative.getAndroidChannelId());
			UMengPush.getInstace().umengPushInit(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void gameLogout() {
		try {
			// With no logged-in user info there is nothing to report, so only the debug line is
			// written.
			if (BfsdkHelper.info == null) {
				pt("event:登出事件-无用户信息");
				
			} else {
				pt("event:登出事件-有用户信息,userName=" + BfsdkHelper.info.user.userName);
				AnalyticsEvent.logout(BfsdkHelper.sActivity, BfsdkHelper.info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes its result to clientIp instead of returning it: the Wi-Fi address when Wi-Fi has one,
	 * otherwise an interface address. clientIp keeps its old value when no network is available.
	 */
	public void getIp(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE); 
		// Wi-Fi without an address (not connected) falls through to the interface lookup.
		if(wifiManager != null && wifiManager.getConnectionInfo().getIpAddress() != 0) {
		
		    WifiInfo wifiInfo = wifiManager.getConnectionInfo();   
		
		    int ipAddress = wifiInfo.getIpAddress();   
		
		    clientIp = intToIp(ipAddress);    
		}else {
			ConnectivityManager connectivityManager =   
			    (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);  
			if(connectivityManager != null) {
				NetworkInfo info = connectivityManager.getActiveNetworkInfo();     
				if (connectivityManager == null || info == null || !info.isAvailable())     
				{     
				return;     
				}     
				
				// 如果当前是GPRS或3G在线     
				try {   
					// Each non-loopback IPv4 address found overwrites clientIp, so the last one
					// enumerated across all interfaces wins.
					for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();en.hasMoreElements();) {   
						NetworkInterface intf = en.nextElement();   
						for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {   
						InetAddress inetAddress = enumIpAddr.nextElement();   
							if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {   
							    clientIp = inetAddress.getHostAddress().toString();   
								   
							}   
						}   
					}   
				} catch (Exception e) {   
					// Any failure while enumerating interfaces falls back to the loopback address.
					clientIp = "127.0.0.1";
				}   
			}
		}
	}
	
	/**
	 * The lowest byte becomes the first octet and the highest byte the last; for example,
	 * 0x0100A8C0 gives 192.168.0.1. Masking with 0xFF keeps each octet in 0..255 even when i is
	 * negative.
	 */
	public String intToIp(int i) {
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + ((i >> 24) & 0xFF);
    }
	
	
	public void gameRegister(String userName) {
		
		AnalyticsEvent.RegisterInfo info = new AnalyticsEvent.RegisterInfo();
		
		info.user.userType = "边锋";
		// The account type is fixed and userId is always 0; only the name comes from the caller.
		info.user.userId = 0;
		info.user.userName = userName;
		
		AnalyticsEvent.onRegister(BfsdkHelper.sActivity, info);
		
		getInstance().pt("注册事件：userName="  + userName);
	}
	
	@SuppressLint("NewApi")
	public void addNotificaction(Context activity, String data){
		NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(activity, AppActivity.class);
		// Request code 0 and no flags; the notification reopens AppActivity when tapped.
		PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent, 0);
		
        Notification notification = new Notification.Builder(activity)
                .setSmallIcon(R.drawable.ic_launcher)//设置图标
                .setTicker("TickerText:您有新短消息，请注意查收！")//设置状态栏文字提示
                .setContentTitle("三国杀")//设置标题
                .setContentText(data)//设置内容
                .setDefaults(Notification.DEFAULT_ALL)//设置默认提示，同时调用声音、震动、LED灯等服务
                .setContentIntent(pendingIntent)
                .setNumber(1)//设置通知集合的数量
                .build();

        notification.flags |= Notification.FLAG_AUTO_CANCEL;//点击后自动清除该通知
        // The id is fixed at 1, so each new notification replaces the one still shown instead of
        // stacking.
        notificationManager.notify(1,notification);//加载新通知栏消息
	}
}
