/*
 * Filled either from a reply's obd object or from the local VehicleCondition table, which use the
 * same eleven text fields.
 */
package com.peltera.NewGps2013_Google_OBD.model;

/**
 * 车况分析: the latest OBD readings, kept as text.
 */
public class VehicleConditionAnalysisModel {

	public String faultCountStr;
	public String deviceUtcTimeStr;
	public String vssStr;
	public String rpmStr;
	public String ectStr;
	public String vpwrStr;
	public String loadingStr;
	public String fuelLvStr;
	public String runTimeStr;
	public String fuelStr;
	public String distanceStr;
}
