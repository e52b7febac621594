/*
 * Looks up the position recorded for one alarm through the GetWarnLocation web method. After
 * getWarmLocationData, returnState gives the server code and returnTrackingModel gives the
 * position, parsed from the reply's tracking object.
 */
package com.peltera.NewGps2013_Google_OBD.logic;

import android.content.Context;
import android.util.Log;

import com.peltera.NewGps2013_Google_OBD.model.TrackingModel;
import com.peltera.NewGps2013_Google_OBD.model.WebServiceProperty;
import com.peltera.NewGps2013_Google_OBD.util.ResolveData;
import com.peltera.NewGps2013_Google_OBD.util.WebService;

import java.util.LinkedList;
import java.util.List;

public class GetWarmLocationDAL
{
	private ResolveData resolveData;
	private String resultStr;

	/**
	 * Fetches where an alarm happened; state 2001 means the alarm has no position.
	 */
	public void getWarmLocationData(Context context, int exceptionID, String timeZone)
	{
		resolveData = new ResolveData();

		WebService ws = new WebService(context, "GetWarnLocation");
		List<WebServiceProperty> list = new LinkedList<WebServiceProperty>();

		list.add(new WebServiceProperty("ExceptionID", exceptionID));
		list.add(new WebServiceProperty("TimeZone", timeZone));
		ws.SetProperty(list);
		resultStr = ws.Get("GetWarnLocationResult");
		Log.v("GetWarnLocation", "ExceptionID=" + exceptionID + ",result=" + resultStr);
	}

	public int returnState()
	{
		return resolveData.returnState(resultStr);
	}

	public TrackingModel returnTrackingModel()
	{
		// Check for null before use: a reply without a tracking object gives null here. A reply
		// that is missing or not JSON also gives null here, whereas returnState would throw on it.
		return resolveData.returnTracking(resultStr);
	}
}
