/*
 * Calls the DelGeofence web service for one device and turns its reply code into a message.
 * delectGeoFence must be called first: it stores the raw reply in result, which returnStateStr
 * then reads. Before any call, result is null and returnStateStr gives the fallback string.
 */
package com.peltera.NewGps2013_Google_OBD.logic;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.peltera.NewGps2013_Google_OBD.model.WebServiceProperty;
import com.peltera.NewGps2013_Google_OBD.util.WebService;
import com.peltera.NewGps2014_Australia_Google_OBD.R;

import java.util.LinkedList;
import java.util.List;

public class DelectGeoFenceDAL
{
	/**
	 * The raw reply of the last delectGeoFence call; null until the first call.
	 */
	private String result;

	/**
	 * 删除设备的围栏; keeps the reply code for returnStateStr.
	 */
	public void delectGeoFence(Context context, int deviceID)
	{
		WebService ws = new WebService(context, "DelGeofence");
		List<WebServiceProperty> list = new LinkedList<WebServiceProperty>();

		// The device id is the only parameter sent.
		list.add(new WebServiceProperty("DeviceID", deviceID));
		ws.SetProperty(list);
		result = ws.Get("DelGeofenceResult");
		Log.i("DelGeofence", "DeviceID=" + deviceID + ",result=" + result);
	}

	/**
	 * Maps reply code 2001 (deleted) and 1001 (no such device) to their strings; anything else,
	 * no reply included, gets geoFence_status_else.
	 */
	public String returnStateStr(Context context)
	{
		Resources res = context.getResources();

		// Putting the constant first also handles a null result without throwing.
		if ("2001".equals(result))
		{
			return res.getString(R.string.GeoFence_DelectSuccess);
		}
		else if ("1001".equals(result))
		{
			return res.getString(R.string.geoFence_status_1001);
		}
		return res.getString(R.string.geoFence_status_else);
	}
}
