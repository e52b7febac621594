/*
 * Holds one point of a device's position history, with every field kept as the server's text.
 */
package com.peltera.NewGps2013_Google_OBD.model;

/**
 * 历史轨迹中的一个点
 */
public class DeviceHistoryModel {

	/**
	 * 定位时间 yyyy-MM-dd HH:mm:ss
	 */
	public String date;
	public String lat;
	public String lng;
	/**
	 * 速度
	 */
	public String s;
	/**
	 * 点的icon
	 */
	public String i;
}
