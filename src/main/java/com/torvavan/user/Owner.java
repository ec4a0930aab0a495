/*
 * The owner user also holds a map of groups keyed by group ID. Releasing the owner releases all
 * its groups first and then its own native reference. Adding a group rejects duplicate IDs, and
 * deleting releases the group that is removed.
 */
package com.torvavan.user;

import android.support.v4.util.LongSparseArray;

import com.torvavan.group.Group;

//拥有者的接口实现
public class Owner extends BaseUser implements IOwner {
	
	//拥有者类的群数组
	protected LongSparseArray<Group> groupMap;
	
	public Owner(long nativeContext){
		super(nativeContext);
	}
	
	public int release() {
		//先释放所有群
		
		clearGroup();
		
		return super.release();
	}

	@Override
	public boolean setModifyFlag(boolean localRcd) {
		
		return nativeSetModifyFlag(localRcd);
	}

	@Override
	public boolean sendModifyInfo() {
		return nativeSendModifyInfo();
	}
	
	public void clearGroup() {
		
		if(groupMap != null){
			for(int i = 0; i < groupMap.size(); i++){
				Group group = groupMap.valueAt(i);
				
				group.release();
			}
			groupMap.clear();
			// The map is nulled so that the next addGroup creates a fresh one.
			groupMap = null;
		}
	}
	
	/**
	 * True is returned only when the group was inserted. A duplicate ID gives false, keeps the
	 * existing group and does not release the passed one.
	 */
	public boolean addGroup(Group group) {
		boolean result = false;
		
		if(group==null)
			return result;
		
		if(groupMap == null){
			//没数组
			groupMap = new LongSparseArray<Group>();
			groupMap.put(group.getID(), group);
			result = true;
		}else{
			//有数组
			if(groupMap.get(group.getID()) == null){
				//该群不存在
				groupMap.put(group.getID(), group);
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * Whatever group is stored under this ID is removed and released.
	 */
	public void deleteGroup(long groupid) {
		if(groupMap != null){
			Group group = groupMap.get(groupid);
			if(group != null){
				groupMap.remove(groupid);
				group.release();
			}
		}
	}

	public void deleteGroup(Group group) {
		if(groupMap != null){
			Group localgroup = groupMap.get(group.getID());
			
			// Removal happens only when the stored group is this exact instance.
			if(localgroup == group){
				//该群存在，从数组里删除
				groupMap.remove(group.getID());
				group.release();
			}
		}
	}

	public Group getGroup(long groupid) {
		return groupMap != null ? groupMap.get(groupid) : null;
	}

	private native boolean nativeSetModifyFlag(boolean localRcd);

	private native boolean nativeSendModifyInfo();

}
