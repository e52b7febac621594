/*
 * Fetches the geofences of one device from the GetGeofence web service and passes the parsed list
 * to the caller. getGeofenceList stores its arguments, makes the call and keeps the raw reply in
 * result. returnGeofenceModelList then parses that reply with the ResolveData created in the same
 * call, so it has to come after getGeofenceList.
 */
package com.peltera.NewGps2013_Google_OBD.logic;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.peltera.NewGps2013_Google_OBD.model.GeofenceModel;
import com.peltera.NewGps2013_Google_OBD.model.WebServiceProperty;
import com.peltera.NewGps2013_Google_OBD.util.ResolveData;
import com.peltera.NewGps2013_Google_OBD.util.WebService;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GetGeofenceListDAL
{
	private int deviceIDInt;
	private String timeZone;
	private Context contextCon;
	
	private ResolveData resolveData;
	
	private String result;
	
	private Resources res;
	private String resultStr;
	
	public void getGeofenceList(Context context,int deviceIDInt,String timeZone)
	{
		this.deviceIDInt = deviceIDInt;
		this.timeZone = timeZone;
		this.contextCon = context;
		
		resolveData = new ResolveData();
		result = GetGeofence(contextCon, this.deviceIDInt, this.timeZone);
	}
	
	private String GetGeofence(Context context, int deviceID, String timeZone)
	{

		WebService ws = new WebService(context, "GetGeofence");
		List<WebServiceProperty> list = new LinkedList<WebServiceProperty>();

		// Reads the field deviceIDInt, not the deviceID parameter; both hold the same value
		// because getGeofenceList sets the field just before the call.
		list.add(new WebServiceProperty("DeviceID", deviceIDInt));
		list.add(new WebServiceProperty("TimeZone", timeZone));
		list.add(new WebServiceProperty("MapType", "Google"));
		ws.SetProperty(list);
		Log.i("GetGeofence", "DeviceID:" + deviceIDInt + ",timeZone:" + timeZone +",MapTypegoogle");
		String result = ws.Get("GetGeofenceResult");
		Log.i("GetGeofence", "result:" + result);
		return result;
	}
	
	public ArrayList<GeofenceModel> returnGeofenceModelList()
	{
		return resolveData.returnGeofenceModelList(result);
	}
}
