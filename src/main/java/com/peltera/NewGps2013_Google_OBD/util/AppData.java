/*
 * Application subclass that holds session settings in memory, such as user, device, time zone,
 * host, page size and refresh and speed values, for services and screens that cast the application
 * context to it. onCreate opens a preferences file, starts JPush and stops it at once, so push
 * stays off until initJPush is called with a user id. That call resumes push, binds the user id as
 * alias and installs the notification style. Every JPush call is wrapped in an empty catch, so
 * push failures are silent.
 */
package com.peltera.NewGps2013_Google_OBD.util;

import android.app.Application;
import android.app.Notification;
import android.content.SharedPreferences;
import android.util.Log;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.peltera.NewGps2014_Australia_Google_OBD.R;

/**
 * 全局变量
 */
public class AppData extends Application {

	static AppData mDemoApp;
	/**
	 * Returns null until onCreate has run, because mInstance is set only at the end of onCreate.
	 */
	public static AppData getInstance() {
		return mInstance;
	}

	private static AppData mInstance = null;
	private int pageSize = 10;
	/**
	 * Used by NowLocationService as a count of one-second ticks between fetches, so the default 10
	 * means a poll about every ten seconds.
	 */
	private int refreshTime = 10;
	private SharedPreferences globalvariablesp;
	private int userID;
	private int deviceID;
	private String timeZone;

	/**
	 * Used by DeviceHistoryTimerService as its period in seconds; the default 1 gives one history
	 * broadcast per second.
	 */
	private int speedGrade = 1;
	private String deviceName;
	private String startTimeStr;
	private String endTimeStr;
	private String urlStr;

	private int loginType;

	private int isGT08Int = 0;

	private int isShowAccInt = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		globalvariablesp = getSharedPreferences("globalvariable", MODE_PRIVATE);
		try {
			JPushInterface.setDebugMode(true);
			JPushInterface.init(getApplicationContext());

			// Stopping push here means no notifications arrive before a user id is bound by
			// initJPush.
			if (!JPushInterface.isPushStopped(getApplicationContext())) {
				JPushInterface.stopPush(getApplicationContext());
				Log.i("JPush", "onTerminate()停止极光推送");
			}
		} catch (Exception e) {

		}
		mInstance = this;
	}

	public void onTerminate() {
		try {
			if (!JPushInterface.isPushStopped(getApplicationContext())) {
				JPushInterface.stopPush(getApplicationContext());

				Log.v("JPush", "onTerminate()停止极光推送");
			}
		} catch (Exception e) {

		}
		super.onTerminate();
	}

	/**
	 * Resumes push only when it is stopped, then sets the alias to the decimal string of userID
	 * with null tags, so pushes sent to that alias reach this install; any exception is swallowed.
	 */
	public void initJPush(int userID) {
		try {
			if (JPushInterface.isPushStopped(getApplicationContext())) {
				JPushInterface.resumePush(getApplicationContext());
				Log.i("JPush", "重启极光推送");
			}
			JPushInterface.setAliasAndTags(getApplicationContext(),
					String.valueOf(userID), null);

			this.setJpushNotification();

			Log.i("JPush", "Alias=" + userID);
		} catch (Exception e) {

		}
	}

	public void setLoginType(int loginTypeData) {

		loginType = loginTypeData;
	}

	public int getLoginType() {

		return loginType;
	}

	public void setUserID(int userIdData) {

		userID = userIdData;

	}

	public int getUserID() {

		return userID;

	}

	public void setDeviceID(int deviceIdData) {

		deviceID = deviceIdData;

	}

	public int getDeviceID() {

		return deviceID;

	}

	public void setPageSize(int pageSizeData) {

		pageSize = pageSizeData;

	}

	public int getPageSize() {

		return pageSize;

	}

	public void setRefreshTime(int refreshTimeData) {

		refreshTime = refreshTimeData;

	}

	public int getRefreshTime() {

		return refreshTime;

	}

	public void setTimeZone(String timeZoneData) {

		timeZone = timeZoneData;

	}

	public String getTimeZone() {

		return timeZone;

	}

	public void setDeviceName(String deviceNameData) {

		deviceName = deviceNameData;

	}

	public String getDeviceName() {

		return deviceName;

	}

	public void setSpeedGrade(int speedGradeData) {
		speedGrade = speedGradeData;
	}

	public int getSpeedGrade() {
		return speedGrade;
	}

	public void setStartTime(String startTimeStrData) {
		startTimeStr = startTimeStrData;
	}

	public String getStartTime() {
		return startTimeStr;
	}

	public void setEndTime(String endTimeStrData) {
		endTimeStr = endTimeStrData;
	}

	public String getEndTime() {
		return endTimeStr;
	}

	public void setHost(String url) {
		urlStr = url;
	}

	public String getHost() {
		return urlStr;
	}

	public void setIsGT08(int isGT08) {
		isGT08Int = isGT08;
	}

	public int getIsGT08() {
		return isGT08Int;
	}

	public void setIsShowAcc(int isShowAcc) {
		isShowAccInt = isShowAcc;
	}

	public int getIsShowAcc() {
		return isShowAccInt;
	}

	/**
	 * Notifications use the app logo as status-bar icon, disappear when tapped, and use the
	 * default lights and vibration.
	 */
	public void setJpushNotification() {
		BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(
				this);
		builder.statusBarDrawable = R.drawable.ruifenglogo4;
		builder.notificationFlags = Notification.FLAG_AUTO_CANCEL; // 设置为点击后自动消失
		builder.notificationDefaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE;

		JPushInterface.setDefaultPushNotificationBuilder(builder);
		// Registers the same builder both as the default and under builder id 0.
		JPushInterface.setPushNotificationBuilder(0, builder);
	}

}
