/*
 * Filled from a fleet login reply. userID 0 means the reply lacked it.
 */
package com.peltera.NewGps2013_Google_OBD.model;

/**
 * 车队账号登录返回的用户信息
 */
public class UserInfoModel {

	public int userID;
	public String timeZone;
}
