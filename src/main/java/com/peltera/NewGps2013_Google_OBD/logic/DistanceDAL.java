/*
 * Requests one month of daily distance figures for a device from the GetDistance web method, and
 * returnDistanceModel turns the stored reply into a DistanceModel. There is no returnState here,
 * so a failed reply shows only as a model whose fields stay null.
 */
package com.peltera.NewGps2013_Google_OBD.logic;

import android.content.Context;
import android.util.Log;

import com.peltera.NewGps2013_Google_OBD.model.DistanceModel;
import com.peltera.NewGps2013_Google_OBD.model.WebServiceProperty;
import com.peltera.NewGps2013_Google_OBD.util.ResolveData;
import com.peltera.NewGps2013_Google_OBD.util.WebService;

import java.util.LinkedList;
import java.util.List;

public class DistanceDAL
{
	private ResolveData resolveData;
	private String resultStr;

	/**
	 * Fetches the daily distances of one month, given as yyyy-MM.
	 */
	public void getDistanceData(Context context, int deviceID, String month, String timeZone)
	{
		resolveData = new ResolveData();

		WebService ws = new WebService(context, "GetDistance");
		List<WebServiceProperty> list = new LinkedList<WebServiceProperty>();

		list.add(new WebServiceProperty("DeviceID", deviceID));
		list.add(new WebServiceProperty("Month", month));
		list.add(new WebServiceProperty("TimeZone", timeZone));
		ws.SetProperty(list);
		resultStr = ws.Get("GetDistanceResult");
		// Logs the request and the reply together, after the call has returned.
		Log.v("GetDistance", "DeviceID=" + deviceID + ",Month=" + month + ",result=" + resultStr);
	}

	public DistanceModel returnDistanceModel()
	{
		// Never null: parse errors are printed inside ResolveData and an empty model comes back.
		return resolveData.returnDistance(resultStr);
	}
}
