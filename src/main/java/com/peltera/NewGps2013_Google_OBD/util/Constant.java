package com.peltera.NewGps2013_Google_OBD.util;

/**
 * 常量类管理系统所有常量
 */
public class Constant {

	/**
	 * 主地址
	 */
    public static final String HOST = "http://map.gps-tracker.example:8021/";

	/**
	 * 由基线程执行的操作成功
	 */
	public static final int ASYNCTASKBACK_TAG_SUCCESS = 0;

	/**
	 * 由基线程执行的操作失败
	 */
	public static final int ASYNCTASKBACK_TAG_FAIL = 1;
	/**
	 * 数据库
	 */
	public static final String SQLITEDATA = "NewGps2013_android_Google_OBD_data.db";

	/**
	 * 跟踪界面定位发广播
	 */
	public static final String MAPLOCATION_ACTION = "com.peltera.NewGps2013_android_Google_OBD.service.action.MapLocationRefreshService";
	/**
	 * 跟踪界面定位发广播
	 */
	public static final String TRACKING_ACTION = "com.peltera.NewGps2013_android_Google_OBD.service.action.Tracking";
	/**
	 * 历史轨迹定位发广播
	 */
	public static final String DEVICEHISTORY_ACTION = "com.peltera.NewGps2013_android_Google_OBD.service.action.DeviceHistory";
	/**
	 * 语音广播
	 */
	public static final String NOTICE_ACTION = "com.peltera.NewGps2013_android_Google_OBD.service.action.NoticeVoiceService";
	/**
	 * 返回首页发广播
	 */
	public static final String REFRESHHOME_ACTION = "com.peltera.NewGps2013_android_Google_OBD.activity.action.RefresHome";
	/**
	 * 返回首页标题发广播
	 */
	public static final String REFRESHHOMETITLE_ACTION = "com.peltera.NewGps2013_android_Google_OBD.activity.action.RefresHomeTitle";
	/**
	 * 首页设备状态广播
	 */
	public static final String ASYNCTASK_STATUS_LOCATION_ACTION = "com.peltera.NewGps2013_android_Google_OBD.activity.action.StatusLocation";
	/**
	 * 地图界面实时定位发广播
	 */
	public static final String ASYNCTASK_LOCATION_ACTION = "com.peltera.NewGps2013_android_Google_OBD.activity.action.MapLocation";
	/**
	 * 实时定位发广播
	 */
	public static final String NOWLOCATION_ACTION = "com.peltera.NewGps2013_android_Google_OBD.service.action.NowLocation";

}
