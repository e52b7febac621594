/*
 * Requests tracking data for one device from the GetTracking web service and exposes it as a
 * status code and a TrackingModel. getDeviceLocData stores the request values, creates the
 * ResolveData parser and keeps the raw reply in resultStr. returnState and returnTrackingModel
 * both parse that same stored string again on each call, so either one has to follow
 * getDeviceLocData.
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

public class GetLocationDAL
{
	private int DeviceId;
	private String TimeZone;
	private String MapType;
	
	private ResolveData resolveData;
	
	private Context contextCon;
	private String resultStr;
	
	private int state;
	private TrackingModel trackingMod;
	
	public void getDeviceLocData(Context context, int DeviceId, String TimeZone, String MapType)
	{
		this.DeviceId = DeviceId;
		this.TimeZone = TimeZone;
		this.MapType = MapType;
		this.contextCon = context;
		
		resolveData = new ResolveData();
		resultStr = getDeviceLoc(contextCon, this.DeviceId, this.TimeZone, this.MapType);
	}

	private String getDeviceLoc(Context context, int DeviceId, String TimeZone, String MapType)
	{

		WebService ws = new WebService(context, "GetTracking");
		List<WebServiceProperty> list = new LinkedList<WebServiceProperty>();

		list.add(new WebServiceProperty("DeviceID", DeviceId));
		list.add(new WebServiceProperty("TimeZone", TimeZone));
		list.add(new WebServiceProperty("MapType", MapType));
		ws.SetProperty(list);

		// The log reads TimeZone and MapType from the fields, which equal the parameters because
		// getDeviceLocData assigns them first.
		Log.v("GetTracking传入的数据", "DeviceID=" + DeviceId + ",TimeZone=" + this.TimeZone + ",MapType=" + this.MapType);

		String result = ws.Get("GetTrackingResult");

		Log.v("result", "result=" + result);

		return result;
	}
	
	public int returnState()
	{
		state = resolveData.returnState(resultStr);
		return state;
	}
	
	public TrackingModel returnTrackingModel()
	{
		// A second call to getDeviceLocData replaces resultStr, so this returns the model for the
		// most recent request only.
		trackingMod = resolveData.returnTracking(resultStr);
		return trackingMod;
	}
}
