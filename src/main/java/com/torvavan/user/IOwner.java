/*
 * The user that onLogin hands over: an IUser with two more calls.
 */
package com.torvavan.user;

//拥有者(当前登录用户)的接口
public interface IOwner extends IUser {
	boolean setModifyFlag(boolean localRcd);

	boolean sendModifyInfo();
}
