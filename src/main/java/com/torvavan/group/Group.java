/*
 * Wraps a native group object through a handle that is taken as a native reference when the group
 * is built and dropped on release or finalization. It also keeps the group's member users in a map
 * keyed by user ID. Releasing the group releases every member except the app's owner, and then
 * drops the native reference. Calls to get the ID go to native code each time, and that ID is what
 * text sending through the app's Connect uses.
 */
package com.torvavan.group;

import android.support.v4.util.LongSparseArray;

import com.torvavan.app.App;
import com.torvavan.audio.GroupAudioCallback;
import com.torvavan.audio.IAudio;
import com.torvavan.connect.Connect;
import com.torvavan.user.IUser;
import com.torvavan.user.Owner;

import java.util.ArrayList;

//群的接口实现
public class Group implements IGroup {
	
	//c层this指针，用于与c层的对象映射
	private long mNativeContext;
	
	//群类管理的成员数组，以用户ID为键
	protected LongSparseArray<IUser> userMap = null;
	
	
	/**
	 * The native reference is taken here so the native object stays alive while this wrapper
	 * exists, and release balances it.
	 */
	public Group(long nativeContext){
		mNativeContext = nativeContext;
		addref();
	}

	@Override
	protected void finalize() throws Throwable {
		release();
		super.finalize();
	}

	public int addref() {
		// A zero handle means the group was never bound or is already released, so 0 is returned
		// without a native call.
		return (mNativeContext!=0)?nativeAddRef():0;
	}

	/**
	 * Each member is released before the group's own native reference.
	 */
	public int release() {
		//先释放成员对象（拥有者除外）
		if (userMap != null) {
			Owner owner = App.getInstance().getOwner();
			
			//删掉映射
			for (int i = 0; i < userMap.size(); i++) {
				IUser user = userMap.valueAt(i);
				
				// The app's owner is skipped, so its native reference is still held after the
				// group is torn down.
				if(user != owner){
					user.release();
				}
			}
			
			userMap.clear();
			userMap = null;
		}
		
		if (mNativeContext != 0) {
			final int rc = nativeRelease();
			// The handle is zeroed after the native release, so a second call, such as from
			// finalize after an explicit release, returns 0 and does not release twice.
			mNativeContext = 0;
			return rc;
		} 
		return 0;
	}

	/**
	 * Insertion happens only when no entry has this ID. If the ID is already there, the stored
	 * object is kept and the passed one is ignored without being released.
	 */
	public void addUser(IUser user) {
		if(user==null)
			return;
		
		if(userMap == null){
			userMap = new LongSparseArray<IUser>();
			userMap.put(user.getID(), user);
		}else{
			if(userMap.get(user.getID()) == null){
				userMap.put(user.getID(), user);
			}
		}
	}

	public IUser getUser(long userid) {
		return userMap!=null ? userMap.get(userid) : null;
	}

	public void delUser(IUser user) {
		if (userMap != null && user != null) {
			
			IUser localuser = userMap.get(user.getID());
			// Removal and release happen only when the stored object is this same instance. A
			// different object with an equal ID leaves the map unchanged.
			if(localuser == user){
				userMap.remove(user.getID());
				user.release();
			}
		}
	}

	@Override
	public long getID() {
		return nativeGetID();
	}

	@Override
	public ArrayList<IUser> getUserArray(){
		// A new list is built on each call, and it is empty when there are no members, so changing
		// it never changes the member map.
		ArrayList<IUser> userList = new ArrayList<IUser>();
		if (userMap == null) {
			return userList;
		}
		for(int i = 0; i < userMap.size(); i++){
			IUser user = userMap.valueAt(i);
			if (user != null) {
				userList.add(user);
			}
		}
		
		return userList;
	}
	@Override
	public boolean sendText(String content,long who) {
		Connect conn = App.getInstance().getConnect();
		// False is returned when the app has no Connect; otherwise the result comes from the send
		// itself.
		if (conn != null) {
			return conn.doSendGroupTextMessage(getID(), content, who);
		}
		return false;
	}

	@Override
	public IAudio getAudio(GroupAudioCallback groupAudioCallback) {
		return App.getInstance().getGroupAudio(this,groupAudioCallback);
	}
	
	private native int nativeAddRef();
	private native int nativeRelease();
	private native long nativeGetID();
	//从c层获得记录成员的指针，获得成员
	private native long nativeGetUser(long userid);
}
