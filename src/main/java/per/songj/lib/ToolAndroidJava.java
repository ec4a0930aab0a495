/*
 * Static helpers that read application info and assets through an Activity stored by SetActivity.
 * Methods that use GetApplicationInfo or GetActivity need SetActivity to be called first, or they
 * throw NullPointerException on the null field. The file helpers catch every exception and return
 * null instead of throwing.
 */
package per.songj.lib;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Locale;

public class ToolAndroidJava {

    // ---------language---------
	static public String GetCurrentLanguage(){
		return Locale.getDefault().getLanguage();
	}

    // ---------process---------
	static public String GetProcessName() {
		return GetApplicationInfo().processName;
	}

    // ---------package---------
	static public String GetPackageName() {
		return GetApplicationInfo().packageName;
	}

    // ---------path---------
	// "/data/data/com.example.androidtest/"
	static public String GetDataDir() {
		return GetApplicationInfo().dataDir;
	}

	// "/data/app/com.example.androidtest-2.apk"
	static public String GetSourceDir() {
		return GetApplicationInfo().sourceDir;
	}

	static public boolean MakeDir(String sDir) {
		File fFile = new File(sDir);
		// True is returned if the path already exists (as a file or a folder) or if mkdirs created
		// it.
		boolean bExistOrMakeSuccess = fFile.exists() || fFile.mkdirs();
		return bExistOrMakeSuccess;
	}

    // ---------thread---------
	static public long GetThreadId() {
		return Thread.currentThread().getId();
	}

	static public void Sleep(long nMillSecond) {
		try {
			Thread.sleep(nMillSecond, 0);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	//--------- buffer ---------
	// 以"/"开头的路径按该完整路径读取文件，否则从assets读取
	static public byte[] GetFileBuffer(String path){
		// The buffer is sized from available() and filled by readFully. Any exception is logged,
		// the stream is closed and null is returned.
		InputStream fFile = null;
		try {
			Log.i("ToolAndroidJava GetFileBuffer ","path="+path);
			
			if (path.startsWith("/")) {
				fFile = new java.io.FileInputStream(path);
			} else {
				fFile = GetActivity().getAssets().open(path);
			}
			
			int nFileLength = fFile.available();
			
			Log.i("ToolAndroidJava GetFileBuffer ","path="+path+",nFileLength="+nFileLength);

			byte[] bs = new byte[nFileLength];

			new java.io.DataInputStream(fFile).readFully(bs);
			fFile.close();
			
			Log.i("ToolAndroidJava GetFileBuffer ","buffer length="+bs.length);

			return bs;
		} catch (Exception e) {
			Log.i("ToolAndroidJava GetFileBuffer2 ","path="+path);
			e.printStackTrace();
			try {
				if (fFile != null) fFile.close();
			} catch (Exception ignored) {
			}
		}
		return null;
	}

	/**
	 * Files are read only from assets. A leading "/" is stripped, so "/a/b.txt" reads the asset
	 * "a/b.txt".
	 */
	static public String GetFileMd5(String path){
		try {
			
			if(path.startsWith("/"))
			{
				path = path.substring(1,path.length());
			}

			InputStream is = GetActivity().getAssets().open(path);
			int fileAva = is.available();
		    
		    MessageDigest algorithm = MessageDigest.getInstance("MD5");
		    algorithm.reset();
		    
		    byte[] buffer = new byte[fileAva];
		    
		    int numRead = 0;
		    
		    // The stream is read in chunks until read returns zero or less, and each chunk is fed
		    // into the digest.
		    while( (numRead = is.read(buffer)) > 0 ){
		        algorithm.update(buffer, 0, numRead); 
		    }	
		    is.close();
		    
		    // BigInteger(1, …) treats the digest as positive, so leading zero bytes are lost, and
		    // %032x pads the result back to 32 lowercase hex characters.
		    return String.format("%032x", new java.math.BigInteger(1, algorithm.digest()));
		    
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
    // ---------private---------
	static private ApplicationInfo GetApplicationInfo() {
		return _acActivity.getApplicationInfo();
	}

	static private Activity GetActivity() {
		return _acActivity;
	}

	/**
	 * Holds the reference used by every helper that needs a Context.
	 */
	static public void SetActivity(Activity ac) {
		_acActivity = ac;
	}

	static private Activity _acActivity = null;
}
