/*
 * Parses the server's JSON replies into the model classes, one method per kind of reply. Every
 * method builds a fresh JSONObject from the raw text, so one reply string can be read by several
 * methods in turn. Error handling differs by method: returnState throws, returnTracking gives null
 * and returnAddress gives "". The list methods fall back to an empty array through array, and the
 * single-object methods print the error and return a partly filled model.
 */
package com.peltera.NewGps2013_Google_OBD.util;

import com.peltera.NewGps2013_Google_OBD.model.DeviceHistoryModel;
import com.peltera.NewGps2013_Google_OBD.model.DeviceInfoModel;
import com.peltera.NewGps2013_Google_OBD.model.DeviceStatusModel;
import com.peltera.NewGps2013_Google_OBD.model.DeviceStatusSEModel;
import com.peltera.NewGps2013_Google_OBD.model.DistanceModel;
import com.peltera.NewGps2013_Google_OBD.model.GeofenceModel;
import com.peltera.NewGps2013_Google_OBD.model.TrackingModel;
import com.peltera.NewGps2013_Google_OBD.model.UserInfoModel;
import com.peltera.NewGps2013_Google_OBD.model.VehicleConditionAnalysisModel;
import com.peltera.NewGps2013_Google_OBD.model.WarmListModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 解析服务器返回的JSON数据. returnState throws when the reply is missing or not JSON, so callers
 * treat that as a failed connection; the list methods give an empty list when the reply has none.
 */
public class ResolveData {

	public int returnState(String result) {
		try {
			// getInt also accepts a numeric string such as "5". A missing state key or text that
			// is not a JSON object ends in the throw below.
			return new JSONObject(result).getInt("state");
		} catch (Exception e) {
			// The exception is unchecked, so callers need no throws clause, but they must catch it
			// to tell a failed connection from a server state.
			throw new IllegalStateException("No valid reply: " + result, e);
		}
	}

	public UserInfoModel returnUserInfo(String result) {
		UserInfoModel user = new UserInfoModel();
		try {
			JSONObject json = new JSONObject(result);
			// Once getInt fails, the parse stops, so timeZone is never read and stays null rather
			// than "".
			user.userID = json.getInt("userID");
			user.timeZone = json.optString("timeZone");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return user;
	}

	public DeviceInfoModel returnDeviceInfo(String result) {
		DeviceInfoModel device = new DeviceInfoModel();
		try {
			JSONObject json = new JSONObject(result);
			// A missing deviceID stops the parse here, so timeZone and deviceName both stay null.
			device.deviceID = json.getInt("deviceID");
			device.timeZone = json.optString("timeZone");
			device.deviceName = json.optString("deviceName");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return device;
	}

	public ArrayList<DeviceStatusModel> returnDeviceList(String result) {
		ArrayList<DeviceStatusModel> list = new ArrayList<DeviceStatusModel>();
		// A missing devices key gives an empty array, so the loop runs zero times.
		JSONArray array = array(result, "devices");
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.optJSONObject(i);
			DeviceStatusModel device = new DeviceStatusModel();
			// Missing keys take the 0 of optInt and the "" of optString, so a device without
			// status reads as status 0.
			device.id = json.optInt("id");
			device.name = json.optString("name");
			device.groupID = json.optInt("groupID");
			device.status = json.optInt("status");
			device.lat = json.optString("lat");
			device.lng = json.optString("lng");
			device.acc = json.optInt("acc");
			device.icon = json.optString("icon");
			device.car = json.optString("car");
			device.serialnumber = json.optString("serialnumber");
			device.isGT08 = json.optInt("isGT08");
			device.isShowAcc = json.optInt("isShowAcc");
			list.add(device);
		}
		return list;
	}

	public ArrayList<DeviceStatusSEModel> returnDeviceSEList(String result) {
		ArrayList<DeviceStatusSEModel> list = new ArrayList<DeviceStatusSEModel>();
		// Reads the same devices array as returnDeviceList, so one GetDeviceList reply serves both
		// methods.
		JSONArray array = array(result, "devices");
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.optJSONObject(i);
			DeviceStatusSEModel device = new DeviceStatusSEModel();
			device.id = json.optInt("id");
			device.status = json.optInt("status");
			device.lat = json.optString("lat");
			device.lng = json.optString("lng");
			list.add(device);
		}
		return list;
	}

	/**
	 * Gives null when the reply holds no position.
	 */
	public TrackingModel returnTracking(String result) {
		try {
			// getJSONObject throws when tracking is absent or not an object, and the catch turns
			// that into null.
			JSONObject json = new JSONObject(result).getJSONObject("tracking");
			TrackingModel tracking = new TrackingModel();
			tracking.deviceUtcDate = json.optString("deviceUtcDate");
			tracking.latitude = json.optString("latitude");
			tracking.longitude = json.optString("longitude");
			tracking.distance = json.optString("distance");
			tracking.speed = json.optString("speed");
			// optInt converts a numeric string such as "90" and gives 0 for anything else.
			tracking.course = json.optInt("course");
			tracking.isStop = json.optInt("isStop");
			tracking.icon = json.optString("icon");
			return tracking;
		} catch (JSONException e) {
			return null;
		}
	}

	public ArrayList<GeofenceModel> returnGeofenceModelList(String result) {
		ArrayList<GeofenceModel> list = new ArrayList<GeofenceModel>();
		JSONArray array = array(result, "geofences");
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.optJSONObject(i);
			GeofenceModel geofence = new GeofenceModel();
			geofence.id = json.optInt("id");
			geofence.name = json.optString("name");
			geofence.latitude = json.optString("latitude");
			geofence.longitude = json.optString("longitude");
			// radius and fenceNo default to 0 when absent.
			geofence.radius = json.optInt("radius");
			geofence.fenceNo = json.optInt("fenceNo");
			geofence.AlarmType = json.optString("AlarmType");
			list.add(geofence);
		}
		return list;
	}

	public ArrayList<WarmListModel> returnWarmList(String result) {
		ArrayList<WarmListModel> list = new ArrayList<WarmListModel>();
		// Each parsed alarm carries the same fields that WarmListSQLiteDAL stores.
		JSONArray array = array(result, "warns");
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.optJSONObject(i);
			WarmListModel warm = new WarmListModel();
			warm.id = json.optInt("id");
			warm.name = json.optString("name");
			warm.model = json.optString("model");
			// notificationType is the value that CaseData.returnStr turns into the warm_status_N
			// text.
			warm.notificationType = json.optInt("notificationType");
			warm.geoName = json.optString("geoName");
			warm.deviceDate = json.optString("deviceDate");
			warm.createDate = json.optString("createDate");
			list.add(warm);
		}
		return list;
	}

	public ArrayList<DeviceHistoryModel> returnDeviceHistoryList(String result) {
		ArrayList<DeviceHistoryModel> list = new ArrayList<DeviceHistoryModel>();
		// Points keep the reply's order; nothing here sorts them by date.
		JSONArray array = array(result, "history");
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.optJSONObject(i);
			DeviceHistoryModel point = new DeviceHistoryModel();
			point.date = json.optString("date");
			point.lat = json.optString("lat");
			point.lng = json.optString("lng");
			point.s = json.optString("s");
			point.i = json.optString("i");
			list.add(point);
		}
		return list;
	}

	public String returnAddress(String result) {
		try {
			// Both a reply that is not JSON and a missing address key throw here, and both end as
			// "".
			return new JSONObject(result).getString("address");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Without data the fields stay null, which DistanceActivity shows as "No Data".
	 */
	public DistanceModel returnDistance(String result) {
		DistanceModel distance = new DistanceModel();
		try {
			JSONObject json = new JSONObject(result);
			// days is read before the totals, so a reply without it leaves all three fields null.
			// A reply without dayAvg still sets monthTotal but leaves dayAvg and the list null.
			JSONArray days = json.getJSONArray("days");
			distance.monthTotalDistanceStr = json.getString("monthTotal");
			distance.dayAvgDistanceStr = json.getString("dayAvg");
			distance.distanceDataList = new ArrayList<String>();
			for (int i = 0; i < days.length(); i++) {
				// getString turns numbers into text, e.g. 12.5 becomes "12.5". If one element
				// fails, the list keeps the days read before it.
				distance.distanceDataList.add(days.getString(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return distance;
	}

	public VehicleConditionAnalysisModel returnVehicleConditionAnalysis(String result) {
		VehicleConditionAnalysisModel obd = new VehicleConditionAnalysisModel();
		try {
			// A missing obd object throws to the catch before any field is set.
			JSONObject json = new JSONObject(result).getJSONObject("obd");
			obd.faultCountStr = json.optString("faultCount");
			obd.deviceUtcTimeStr = json.optString("deviceUtcTime");
			obd.vssStr = json.optString("vss");
			obd.rpmStr = json.optString("rpm");
			obd.ectStr = json.optString("ect");
			obd.vpwrStr = json.optString("vpwr");
			obd.loadingStr = json.optString("loading");
			obd.fuelLvStr = json.optString("fuelLv");
			obd.runTimeStr = json.optString("runTime");
			obd.fuelStr = json.optString("fuel");
			obd.distanceStr = json.optString("distance");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obd;
	}

	/**
	 * Shared fallback of the list methods: a missing key, a value that is not an array, or a reply
	 * that cannot be parsed all give a new empty JSONArray, so callers never see null.
	 */
	private JSONArray array(String result, String name) {
		try {
			JSONArray array = new JSONObject(result).optJSONArray(name);
			if (array != null) {
				return array;
			}
		} catch (Exception e) {
			// Only parse failures are printed; an absent key passes silently.
			e.printStackTrace();
		}
		return new JSONArray();
	}
}
