/*
 * Plain user wrapper whose behaviour all comes from BaseUser.
 */
package com.torvavan.user;

//用户的接口实现
public class User extends BaseUser implements IUser {
	
	public User(long nativeContext){
		super(nativeContext);
	}
}
