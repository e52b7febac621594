/*
 * Built from a reply's warns array or read back from the local WarmList table.
 */
package com.peltera.NewGps2013_Google_OBD.model;

/**
 * 报警信息
 */
public class WarmListModel {

	public int id;
	public String name;
	public String model;
	/**
	 * 报警类型, 1 to 15 have a text of their own
	 */
	public int notificationType;
	public String geoName;
	public String deviceDate;
	public String createDate;
}
