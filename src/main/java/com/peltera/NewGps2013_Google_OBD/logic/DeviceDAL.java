/*
 * Calls the server's GetDeviceList web method and keeps the raw reply, which the return methods
 * then parse with ResolveData. getDeviceData must run first: until it does, resolveData is null
 * and every return method throws a NullPointerException. Each new call replaces the previous
 * reply.
 */
package com.peltera.NewGps2013_Google_OBD.logic;

import android.content.Context;
import android.util.Log;

import com.peltera.NewGps2013_Google_OBD.model.DeviceStatusModel;
import com.peltera.NewGps2013_Google_OBD.model.DeviceStatusSEModel;
import com.peltera.NewGps2013_Google_OBD.model.WebServiceProperty;
import com.peltera.NewGps2013_Google_OBD.util.ResolveData;
import com.peltera.NewGps2013_Google_OBD.util.WebService;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DeviceDAL
{
	private ResolveData resolveData;
	private String resultStr;

	/**
	 * Fetches the devices of a user (typeID 0, ID a user ID) or the one device of a device login
	 * (typeID 1, ID a device ID).
	 */
	public void getDeviceData(Context context, int ID, int typeID, boolean isAll)
	{
		// A fresh parser per request. ResolveData holds no state, so this also marks that a
		// request has run.
		resolveData = new ResolveData();

		WebService ws = new WebService(context, "GetDeviceList");
		List<WebServiceProperty> list = new LinkedList<WebServiceProperty>();

		list.add(new WebServiceProperty("ID", ID));
		list.add(new WebServiceProperty("TypeID", typeID));
		list.add(new WebServiceProperty("IsAll", isAll));
		ws.SetProperty(list);
		Log.v("GetDeviceList", "ID=" + ID + ",TypeID=" + typeID);
		// The reply text that returnState and both list methods parse. It is logged in full on the
		// next line.
		resultStr = ws.Get("GetDeviceListResult");
		Log.v("GetDeviceList", "result=" + resultStr);
	}

	public int returnState()
	{
		return resolveData.returnState(resultStr);
	}

	/**
	 * Both list methods read the same devices array. This one keeps all fields, while
	 * returnDeviceSEList keeps only id, status and position.
	 */
	public ArrayList<DeviceStatusModel> returnDeviceList()
	{
		return resolveData.returnDeviceList(resultStr);
	}

	public ArrayList<DeviceStatusSEModel> returnDeviceSEList()
	{
		return resolveData.returnDeviceSEList(resultStr);
	}
}
