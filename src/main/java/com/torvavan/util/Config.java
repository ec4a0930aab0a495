/*
 * Static settings for the platform and the save root, used to build per-user and per-group storage
 * paths under that root.
 */
package com.torvavan.util;

import android.os.Environment;
import android.text.TextUtils;

//本地缓存管理
public class Config {

	//平台ID
	public static int SRC_ID;
	//平台名称
	public static String SRC_NAME;
	//文件保存根路径
	public static String SAVE_DATA_PATH;
	
	public static void clear() {
		SRC_ID = 0;
		SRC_NAME = null;
		SAVE_DATA_PATH = null;
	}
	
	/**
	 * An empty SAVE_DATA_PATH falls back to external storage plus the package name. An idtype of 0
	 * selects the personal folder and any other value selects the group folder, so a root of
	 * "/sdcard/app" with idtype 0 gives "/sdcard/app/ttpersonal/".
	 */
	public static String getRootPath(int idtype) {
		
		String strRootPath = SAVE_DATA_PATH;
		if (TextUtils.isEmpty(strRootPath)) {
			strRootPath = Environment.getExternalStorageDirectory() + "/" + PhoneUtil.getContext().getPackageName() + "/";
		}
		if (!strRootPath.endsWith("/")) {
			strRootPath += "/";
		}
		if (idtype == 0) {
			strRootPath += "ttpersonal/";
		} else {
			strRootPath += "ttgroup/";
		}
		return strRootPath;
	}
	
	public static String getUserPath(int idtype,long id) {
		
		String strUserPath = getRootPath(idtype);
		strUserPath += id;
		strUserPath += "/";
		
		return strUserPath;
	}
	
	/**
	 * For example, getVoicePath(1, 42) gives "<root>/ttgroup/42/.voice/<millis>.vce". The name
	 * comes from the current time, so two calls in the same millisecond give the same path.
	 */
	public static String getVoicePath(int idtype,long id) {
		
		String strVoicePath = getUserPath(idtype,id);
		strVoicePath += ".voice/";
	    strVoicePath += System.currentTimeMillis();
	    strVoicePath += ".vce";
		
		return strVoicePath;
		
	}
	
}
