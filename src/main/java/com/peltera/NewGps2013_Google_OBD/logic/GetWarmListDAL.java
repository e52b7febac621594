/*
 * Fetches one page of warning records from the GetWarnList web service and turns the reply into a
 * status code and a list of WarmListModel. getWarmListData copies its paging and filter arguments
 * into fields, builds the ResolveData parser and stores the raw reply. returnState and
 * returnWarmList each parse that stored reply again, so they need getWarmListData to have run
 * first. A later call to getWarmListData replaces the reply they read.
 */
package com.peltera.NewGps2013_Google_OBD.logic;

import android.content.Context;
import android.util.Log;

import com.peltera.NewGps2013_Google_OBD.model.WarmListModel;
import com.peltera.NewGps2013_Google_OBD.model.WebServiceProperty;
import com.peltera.NewGps2013_Google_OBD.util.ResolveData;
import com.peltera.NewGps2013_Google_OBD.util.WebService;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GetWarmListDAL
{
	private ResolveData resolveData;
	
	private Context contextCon;
	private int IDInt;
	private int pageNoInt;
	private int pageCountInt;
	private int typeIDInt;
	private String timeZoneStr;
	
	private int state;
	private ArrayList<WarmListModel> warmList;
	private String resultStr;
	
	public void getWarmListData(Context context,int ID,int pageNo,int pageCount,int typeID,String timeZone)
	{
		this.IDInt = ID;
		this.pageNoInt = pageNo;
		this.pageCountInt = pageCount;
		this.typeIDInt = typeID;
		this.timeZoneStr = timeZone;
		this.contextCon = context;
		
		resolveData = new ResolveData();
		resultStr = getWarmList(contextCon,IDInt,pageNoInt,pageCountInt,typeIDInt,timeZoneStr);
	}
	
	
	private String getWarmList(Context context,int ID,int pageNo,int pageCount,int typeID,String timeZone)
	{
		WebService ws = new WebService(context, "GetWarnList");
		List<WebServiceProperty> list = new LinkedList<WebServiceProperty>();

		list.add(new WebServiceProperty("ID", ID));
		list.add(new WebServiceProperty("PageNo", pageNo));
		list.add(new WebServiceProperty("PageCount", pageCount));
		list.add(new WebServiceProperty("TypeID", typeID));
		// The property name here is TimeZones, plural, unlike the TimeZone sent to GetGeofence and
		// GetTracking; each name has to match what its service expects.
		list.add(new WebServiceProperty("TimeZones", timeZone));
		ws.SetProperty(list);
		Log.v("GetWarnList传入的参数", "ID=" + ID + ",TypeID=" + typeID);
		String result = ws.Get("GetWarnListResult");
		Log.v("GetWarnList返回的参数", "result=" + result);
		return result;
	}
	
	public int returnState()
	{
		state = resolveData.returnState(resultStr);
		return state;
	}
	
	public ArrayList<WarmListModel> returnWarmList()
	{
		// Each call builds a new list from resultStr and overwrites warmList, so lists returned
		// earlier are not updated.
		warmList = resolveData.returnWarmList(resultStr);
		return warmList;
	}

}
