/*
 * Fetches a device's latest OBD readings through the GetOBDInfo web method and parses them from
 * the reply's obd object. Call getVehicleConditionAnalysisData first. Then returnState and
 * returnVehicleConditionAnalysisModel both read that one stored reply.
 */
package com.peltera.NewGps2013_Google_OBD.logic;

import android.content.Context;
import android.util.Log;

import com.peltera.NewGps2013_Google_OBD.model.VehicleConditionAnalysisModel;
import com.peltera.NewGps2013_Google_OBD.model.WebServiceProperty;
import com.peltera.NewGps2013_Google_OBD.util.ResolveData;
import com.peltera.NewGps2013_Google_OBD.util.WebService;

import java.util.LinkedList;
import java.util.List;

public class VehicleConditionAnalysisDAL
{
	private ResolveData resolveData;
	private String resultStr;

	/**
	 * Fetches the device's latest OBD readings.
	 */
	public void getVehicleConditionAnalysisData(Context context, int deviceID, String timeZone)
	{
		resolveData = new ResolveData();

		WebService ws = new WebService(context, "GetOBDInfo");
		List<WebServiceProperty> list = new LinkedList<WebServiceProperty>();

		list.add(new WebServiceProperty("DeviceID", deviceID));
		list.add(new WebServiceProperty("TimeZone", timeZone));
		ws.SetProperty(list);
		resultStr = ws.Get("GetOBDInfoResult");
		Log.v("GetOBDInfo", "DeviceID=" + deviceID + ",result=" + resultStr);
	}

	public int returnState()
	{
		return resolveData.returnState(resultStr);
	}

	public VehicleConditionAnalysisModel returnVehicleConditionAnalysisModel()
	{
		// Never null. Without an obd object every field stays null; with one, any missing keys
		// become empty strings.
		return resolveData.returnVehicleConditionAnalysis(resultStr);
	}
}
