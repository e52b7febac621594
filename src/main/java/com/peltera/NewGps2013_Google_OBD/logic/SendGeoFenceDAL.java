/*
 * Sends a geofence for one device, given as a center point and a radius, to the SendGeofence web
 * service and turns the reply code into a localized message. sendGeoFence stores its arguments in
 * fields and keeps the raw reply in result. returnStateStr then maps that reply to a string
 * resource, so it has to be called after sendGeoFence.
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

public class SendGeoFenceDAL
{
	private Context contextCon;
	private int deviceIDInt;
	private String latStr;
	private String lngStr;
	private int radiusInt;
	private String result;
	
	private Resources res;
	private String resultStr;
	
	public void sendGeoFence(Context context,int deviceIDInt,String lat,String lng,int radiusInt)
	{
		this.deviceIDInt = deviceIDInt;
		this.latStr = lat;
		this.lngStr = lng;
		this.radiusInt = radiusInt;
		this.contextCon = context;
		
		result = SendGeoFence(contextCon, this.deviceIDInt, latStr, lngStr, this.radiusInt);
	}
	
	/**
	 * @function 设置圈定地域
	 */
	private String SendGeoFence(Context context, int deviceID, String lat, String lng, int radius)
	{
		WebService ws = new WebService(context, "SendGeofence");
		List<WebServiceProperty> list = new LinkedList<WebServiceProperty>();

		// The request is built from the fields set in sendGeoFence, not from this method's
		// parameters; the values match because the fields are assigned just before the call.
		list.add(new WebServiceProperty("DeviceID", deviceIDInt));
		list.add(new WebServiceProperty("Lat", latStr));
		list.add(new WebServiceProperty("Lng", lngStr));
		list.add(new WebServiceProperty("Radius", radiusInt));
		list.add(new WebServiceProperty("MapType", "google"));

		ws.SetProperty(list);
		Log.i("SendGeofence", "DeviceID=" + deviceIDInt + ",Lat=" + latStr + ",Lng=" + lngStr + ",Radius=" + radiusInt);
		String result = ws.Get("SendGeofenceResult");
		Log.i("SendGeofence", "result=" + result);
		return result;
	}
	
	public String returnStateStr(Context context)
	{
		res = context.getResources();
		
		// The reply is compared as an exact string. "1001", "1002", "2001" and "3001" each pick
		// their own resource, and anything else, such as "0" or "1001 " with a trailing space,
		// falls through to geoFence_status_else.
		if (result.equals("1001") == true)
		{
			resultStr = res.getString(R.string.geoFence_status_1001);
		}
		else if (result.equals("1002") == true)
		{
			resultStr = res.getString(R.string.geoFence_status_1002);
		}
		else if (result.equals("2001") == true)
		{
			resultStr = res.getString(R.string.geoFence_status_2001);
		}
		else if (result.equals("3001") == true)
		{
			resultStr = res.getString(R.string.geoFence_status_3001);
		}
		else
		{
			resultStr = res.getString(R.string.geoFence_status_else);
		}
		
		return resultStr;
	}
}
