/*
 * A group member with an ID and a nickname; after unregister, TTApiTest reads ID 0.
 */
package com.torvavan.user;

//用户的接口
public interface IUser {
	long getID();

	String getNickName();

	int release();
}
