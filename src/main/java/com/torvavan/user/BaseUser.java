/*
 * Wraps a native user object through a handle. Like a group, it takes a native reference when
 * built and drops it once on release or finalization. Every getter and setter forwards to native
 * code, so no user data is cached on the Java side.
 */
package com.torvavan.user;

//用户的基础实现, owner继承这个类
public class BaseUser{
	
	//c层this指针，用于与c层的对象映射
	private long mNativeContext;
	
	public BaseUser(long nativeContext){
		mNativeContext = nativeContext;
		// The reference is balanced by release, which is also reached from finalize.
		addref();
	}

	@Override
	protected void finalize() throws Throwable {
		release();
		super.finalize();
	}

	public int addref() {
		// A zero handle returns 0 without touching native code.
		return (mNativeContext!=0)?nativeAddRef():0;
	}


	public int release() {
		if (mNativeContext != 0) {
			final int rc = nativeRelease();
			// Zeroing the handle makes later release calls return 0 instead of releasing again.
			mNativeContext = 0;
			return rc;
		} 
		return 0;
	}

	public void setID(long id) {
		nativeSetID(id);
	}

	public long getID() {
		return nativeGetID();
	}
		
	public boolean IsOwner() {
		// Only the low 16 bits of the native type are compared with 1. For example, 0x00020001
		// masks to 0x0001 and gives true, while 0x00010002 masks to 0x0002 and gives false.
		int t_type = nativeGetType();
		if((t_type & 0x0000FFFF) == 0x00000001){
			return true;
		}else{
			return false;
		}
	}
	
	public int getAppID() {
		return nativeGetAppID();
	}
	
	public void setAppID(int appid) {
		nativeSetAppID(appid);
	}
	
	public long getAppUserID() {
		return nativeGetAppUserID();
	}
	
	public void setAppUserID(long appuserid) {
		nativeSetAppUserID(appuserid);
	}
	
	public String getAccount() {
		return nativeGetAccount();
	}

	public String getNickName() {
		return nativeGetNickName();
	}
	
	public void setNickName(String nickname) {
		nativeSetNickName(nickname);
	}
		
		
	private native int nativeAddRef();
	private native int nativeRelease();
	private native void nativeSetID(long id);
	private native long nativeGetID();

	private native int nativeGetType();
	private native int nativeGetAppID();
	private native void nativeSetAppID(int appid);
	private native long nativeGetAppUserID();
	private native void nativeSetAppUserID(long appuserid);

	private native String nativeGetAccount();

	private native String nativeGetNickName();
	private native void nativeSetNickName(String nick);

}
