/*
 * Fetches part of a device's position history from the GetDevicesHistory web method and keeps the
 * reply for parsing. Call getDeviceData first. Then returnState gives the server's state code and
 * returnDeviceHistoryList gives the points, or an empty list when the reply has no history array.
 */
package com.peltera.NewGps2013_Google_OBD.logic;

import android.content.Context;
import android.util.Log;

import com.peltera.NewGps2013_Google_OBD.model.DeviceHistoryModel;
import com.peltera.NewGps2013_Google_OBD.model.WebServiceProperty;
import com.peltera.NewGps2013_Google_OBD.util.ResolveData;
import com.peltera.NewGps2013_Google_OBD.util.WebService;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DeviceHistoryDAL
{
	private ResolveData resolveData;
	private String resultStr;

	/**
	 * Fetches the next chunk of positions after startTime up to endTime; an empty list means none
	 * is left.
	 */
	public void getDeviceData(Context context, int deviceID, String startTime, String endTime, String timeZone, int showLBS, String mapType)
	{
		resolveData = new ResolveData();

		WebService ws = new WebService(context, "GetDevicesHistory");
		List<WebServiceProperty> list = new LinkedList<WebServiceProperty>();

		list.add(new WebServiceProperty("DeviceID", deviceID));
		// FromTime and ToTime are sent as given. Nothing here checks that the start lies before
		// the end.
		list.add(new WebServiceProperty("FromTime", startTime));
		list.add(new WebServiceProperty("ToTime", endTime));
		list.add(new WebServiceProperty("TimeZone", timeZone));
		list.add(new WebServiceProperty("ShowLBS", showLBS));
		list.add(new WebServiceProperty("MapType", mapType));
		ws.SetProperty(list);
		Log.v("GetDevicesHistory", "DeviceID=" + deviceID + ",FromTime=" + startTime + ",ToTime=" + endTime);
		resultStr = ws.Get("GetDevicesHistoryResult");
		Log.v("GetDevicesHistory", "result=" + resultStr);
	}

	public int returnState()
	{
		return resolveData.returnState(resultStr);
	}

	public ArrayList<DeviceHistoryModel> returnDeviceHistoryList()
	{
		// Each point keeps its fields as text, so lat and lng are not parsed to numbers. Missing
		// keys become empty strings through optString.
		return resolveData.returnDeviceHistoryList(resultStr);
	}
}
