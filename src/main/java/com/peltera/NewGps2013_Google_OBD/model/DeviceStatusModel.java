/*
 * Plain mutable holder for one device's id, name, group, status, text coordinates and integer
 * flags; only isShowAcc starts with a set default.
 */
package com.peltera.NewGps2013_Google_OBD.model;

public class DeviceStatusModel {

	public int id;
	public String name;
	public int groupID;
	public int status;
	public String lat;
	public String lng;
	public int acc;
	public String icon;
	public String car;
	public String serialnumber;
	public int isGT08;

	//是否显示Acc ON/OFF，0:不显示，1：显示
	public int isShowAcc = 0;

}
