/*
 * Sends a new center point and radius for an existing geofence, identified by its device and
 * geofence IDs, to the UpdateGeofence web service. updateGeofence stores the arguments and keeps
 * the raw reply in result. returnStateStr hands that reply back unchanged, so it has to follow
 * updateGeofence.
 */
package com.peltera.NewGps2013_Google_OBD.logic;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.peltera.NewGps2013_Google_OBD.model.WebServiceProperty;
import com.peltera.NewGps2013_Google_OBD.util.WebService;

import java.util.LinkedList;
import java.util.List;

public class UpdateGeofenceDAL
{
	private Context contextCon;
	private int deviceIDInt;
	private int geofenceIDInt;
	private String latStr;
	private String lngStr;
	private int radiusInt;

	private Resources res;
	private String resultStr;
	
	private String result;
	
	public void updateGeofence(Context context,int deviceIDInt,int geofenceIDInt,String lat,String lng,int radiusInt)
	{
		this.contextCon = context;
		this.deviceIDInt = deviceIDInt;
		this.geofenceIDInt = geofenceIDInt;
		this.latStr = lat;
		this.lngStr = lng;
		this.radiusInt = radiusInt;
		
		result = UpdateGeofence(contextCon,this.deviceIDInt,this.geofenceIDInt,latStr,lngStr,this.radiusInt);
	}
	
	/**
	 * @function 更新围栏
	 */
	private String UpdateGeofence(Context context, int deviceID, int geofenceID, String lat, String lng, int radius)
	{

		WebService ws = new WebService(context, "UpdateGeofence");
		List<WebServiceProperty> list = new LinkedList<WebServiceProperty>();

		list.add(new WebServiceProperty("DeviceID", deviceID));
		// The property name geofenceID starts in lower case, unlike DeviceID; it is sent exactly
		// as written.
		list.add(new WebServiceProperty("geofenceID", geofenceID));
		list.add(new WebServiceProperty("Lat", lat));
		list.add(new WebServiceProperty("Lng", lng));
		list.add(new WebServiceProperty("Radius", radius));
		list.add(new WebServiceProperty("MapType", "google"));

		ws.SetProperty(list);
		Log.i("UpdateGeofence", "传入的参数:DeviceID=" + deviceID + ",geofenceID=" + geofenceID + ",Lat=" + lat + ",Lng=" + lng + ",Radius=" + radius);
		String result = ws.Get("UpdateGeofenceResult");
		Log.i("UpdateGeofence", "result=" + result);
		return result;
	}
	
	public String returnStateStr(Context context)
	{
		res = context.getResources();
		
		// Unlike SendGeoFenceDAL, no reply code is mapped to a message here. The raw reply string
		// is returned as it is, or null if updateGeofence has not stored one.
		resultStr = result;
		
		return resultStr;
	}


}
