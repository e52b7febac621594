/*
 * Serializable holder for one position report, with coordinates, distance and speed kept as
 * strings; NowLocationService puts it into a broadcast Bundle with putSerializable, so every field
 * must stay serializable.
 */
package com.peltera.NewGps2013_Google_OBD.model;

import java.io.Serializable;

/**
 * 跟踪界面信息类
 */
public class TrackingModel implements Serializable {

	private static final long serialVersionUID = -3876365440484969243L;
    /**
	 * 设备UTC时间
	 */
	public String deviceUtcDate;
	/**
	 * 纬度
	 */
	public String latitude;
	/**
	 * 经度
	 */
	public String longitude;
	/**
	 * 行驶距离
	 */
	public String distance;
	/**
	 * 行驶速度
	 */
	public String speed;
	
	public int course;
	/**
	 * 是否显示停止 0:否,1:是
	 */
	public int isStop;
	/**
	 * 点的icon
	 */
	public String icon;
}
