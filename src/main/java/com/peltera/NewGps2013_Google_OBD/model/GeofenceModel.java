/*
 * Plain mutable holder for one geofence record; its string fields start as empty strings rather
 * than null, while the int fields start at 0.
 */
package com.peltera.NewGps2013_Google_OBD.model;

public class GeofenceModel {

	/**
	 * 围栏ID
	 */
	public int id;
	/**
	 * 围栏名称
	 */
	public String name = "";
	/**
	 * 纬度
	 */
	public String latitude = "";
	/**
	 * 经度
	 */
	public String longitude = "";
	/**
	 * 半径
	 */
	public int radius;
	/**
	 * 围栏编号
	 */
	public int fenceNo;
    /**
     * 报警类型
     */
    public String AlarmType = "";
}
