/*
 * Turns a latitude and longitude into an address through the server's GetAddressByLatlng method,
 * in the requested language. ConvertUtil uses it from a worker thread: it calls getAddressData,
 * then returnAddress on the same instance.
 */
package com.peltera.NewGps2013_Google_OBD.logic;

import android.content.Context;
import android.util.Log;

import com.peltera.NewGps2013_Google_OBD.model.WebServiceProperty;
import com.peltera.NewGps2013_Google_OBD.util.ResolveData;
import com.peltera.NewGps2013_Google_OBD.util.WebService;

import java.util.LinkedList;
import java.util.List;

public class GetAddressDAL
{
	private ResolveData resolveData;
	private String resultStr;

	/**
	 * Asks the server for the address of a position; returnAddress gives it afterwards.
	 */
	public void getAddressData(Context context, String lat, String lng, String language)
	{
		resolveData = new ResolveData();

		WebService ws = new WebService(context, "GetAddressByLatlng");
		List<WebServiceProperty> list = new LinkedList<WebServiceProperty>();

		// Coordinates go as text, in the form ConvertUtil produces with String.valueOf of a
		// double, e.g. 51.5 gives "51.5".
		list.add(new WebServiceProperty("Lat", lat));
		list.add(new WebServiceProperty("Lng", lng));
		list.add(new WebServiceProperty("Language", language));
		ws.SetProperty(list);
		resultStr = ws.Get("GetAddressByLatlngResult");
		Log.v("GetAddressByLatlng", "result=" + resultStr);
	}

	/**
	 * "" when the server gave no address.
	 */
	public String returnAddress()
	{
		// A reply that is missing, is not JSON, or has no address key also gives "" rather than an
		// exception.
		return resolveData.returnAddress(resultStr);
	}
}
