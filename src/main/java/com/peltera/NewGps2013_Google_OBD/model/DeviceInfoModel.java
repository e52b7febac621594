/*
 * Filled from a login reply. deviceID 0 means the reply lacked it.
 */
package com.peltera.NewGps2013_Google_OBD.model;

/**
 * IMEI登录返回的设备信息
 */
public class DeviceInfoModel {

	public int deviceID;
	public String timeZone;
	public String deviceName;
}
