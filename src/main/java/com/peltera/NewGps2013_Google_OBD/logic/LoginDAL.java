/*
 * Sends the Login web method with account, password and login type, and keeps the reply so that
 * returnState, returnUserModel and returnDeviceModel can parse it. Call getLoginData first and
 * read the state before the models. Each model is parsed from its own keys, so the one that does
 * not match the login type comes back with default fields.
 */
package com.peltera.NewGps2013_Google_OBD.logic;

import android.content.Context;
import android.util.Log;

import com.peltera.NewGps2013_Google_OBD.model.DeviceInfoModel;
import com.peltera.NewGps2013_Google_OBD.model.UserInfoModel;
import com.peltera.NewGps2013_Google_OBD.model.WebServiceProperty;
import com.peltera.NewGps2013_Google_OBD.util.ResolveData;
import com.peltera.NewGps2013_Google_OBD.util.WebService;

import java.util.LinkedList;
import java.util.List;

public class LoginDAL
{
	private ResolveData resolveData;
	private String resultStr;

	/**
	 * Logs in with a fleet account (loginType 0) or a device IMEI (loginType 1) and keeps the
	 * reply for the return methods.
	 */
	public void getLoginData(Context context, String account, String password, int loginType)
	{
		resolveData = new ResolveData();

		WebService ws = new WebService(context, "Login");
		List<WebServiceProperty> list = new LinkedList<WebServiceProperty>();

		list.add(new WebServiceProperty("Name", account));
		list.add(new WebServiceProperty("Pass", password));
		list.add(new WebServiceProperty("LoginType", loginType));
		ws.SetProperty(list);
		// Only the name and login type are logged, not the password.
		Log.v("Login", "Name=" + account + ",LoginType=" + loginType);
		resultStr = ws.Get("LoginResult");
		Log.v("Login", "result=" + resultStr);
	}

	public int returnState()
	{
		return resolveData.returnState(resultStr);
	}

	public UserInfoModel returnUserModel()
	{
		// userID is read with getInt, so a reply without it leaves userID at 0 and timeZone null.
		// The error is printed, not thrown.
		return resolveData.returnUserInfo(resultStr);
	}

	public DeviceInfoModel returnDeviceModel()
	{
		// A reply without deviceID leaves deviceID at 0 and both strings null in the same way.
		return resolveData.returnDeviceInfo(resultStr);
	}
}
