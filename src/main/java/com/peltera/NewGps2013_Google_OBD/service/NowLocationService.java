/*
 * Started-only service that polls the current position of the device chosen in AppData and
 * broadcasts each result under TRACKING_ACTION. onCreate submits a first fetch to a thread pool,
 * and the worker calls GetLocationDAL and then posts an empty message to the handler. The handler
 * reads the DAL's state and model on the main thread, adds an address for a good fix and
 * broadcasts it. Only after that first handled result does a one-second timer start; it counts
 * ticks and submits a new fetch every refreshTime ticks. refreshTime, time zone and device id are
 * read once at creation.
 */
package com.peltera.NewGps2013_Google_OBD.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.peltera.NewGps2013_Google_OBD.logic.GetAddressDAL;
import com.peltera.NewGps2013_Google_OBD.logic.GetLocationDAL;
import com.peltera.NewGps2013_Google_OBD.model.TrackingModel;
import com.peltera.NewGps2013_Google_OBD.util.AppData;
import com.peltera.NewGps2013_Google_OBD.util.Constant;
import com.peltera.NewGps2013_Google_OBD.util.ConvertUtil;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 获取实时定位
 */
public class NowLocationService extends Service {

	private Timer timer;
	private int refreshTime;
	private String timeZone;
	private int deviceId;
	private Intent timerIntent;
	private GetLocationDAL getLoc;
	private GetAddressDAL getAddress;
	private TrackingModel trackingMod;
	private String Address;
	private Handler locHandler;
	private int state;
	private AppData appData;
	private int tickCount = 0;
	private boolean isOpen = false;
	private ConvertUtil convertUtil;
	private String LanguageStr;

	// 线程池大小
	private static int THREADPOOL_SIZE = 5;
	// 任务队列，存放需要处理的任务
	private ExecutorService executorService;

	@Override
	public void onCreate() {
		super.onCreate();

		Log.i("TimerService", "In");

		init();
		sendGetLocBroadcast();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 初始化
	 */
	private void init() {
		timer = new Timer();
		timerIntent = new Intent();
		// Limits every broadcast from this intent to receivers in this app's own package.
		timerIntent.setPackage(getPackageName());
		// Created inside onCreate, so the handler is tied to the main looper and handleMessage
		// runs there, not on the pool thread that posts the message.
		locHandler = new getLocHandler();
		executorService = Executors.newFixedThreadPool(THREADPOOL_SIZE);

		appData = (AppData) getApplicationContext();
		refreshTime = appData.getRefreshTime();
		timeZone = appData.getTimeZone();
		deviceId = appData.getDeviceID();

		getLoc = new GetLocationDAL();
		getAddress = new GetAddressDAL();

		LanguageStr = Locale.getDefault().getLanguage();
		if (LanguageStr.equals("zh")) {
			LanguageStr = "zh-CN";
		} else if (LanguageStr.equals("en")) {
			LanguageStr = "en-US";
		}

	}

	/**
	 * 开启线程获取数据
	 */
	private void sendGetLocBroadcast() {
		// Tick 1 comes from onCreate and fetches at once; the timer supplies later ticks once per
		// second, so with refreshTime 10 fetches go out on ticks 10, 20, 30 and so on, about every
		// ten seconds.
		tickCount++;
		if (tickCount == 1) {
			executorService.submit(new GetLocThread());
		} else if (tickCount % refreshTime == 0) {
			executorService.submit(new GetLocThread());
		}

	}

	public ComponentName startService(Intent service) {
		Log.i("Start", "TimeService->startService");
		return super.startService(service);
	}

	public void onDestroy() {
		super.onDestroy();
		if (this.timer != null) {
			timer.cancel();
			timer = null;
		}
		// shutdown lets fetches already submitted finish but takes no new ones.
		executorService.shutdown();
		Log.i("onDestroy", "TimeService->onDestroy");
	}

	class GetLocThread implements Runnable {

		public void run() {
			try {
				Log.i("TimerService", "In");
				// The DAL call blocks this pool thread; the handler is told only afterwards, and
				// if the call throws, no message is sent and no broadcast goes out for this tick.
				getLoc.getDeviceLocData(NowLocationService.this, deviceId,
						timeZone, "Baidu");
				locHandler.sendEmptyMessage(0);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}

	/**
	 * 获取网络数据后的处理动作类
	 */
	class getLocHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

			Log.i("getLocHandler", "In");

			try {
				state = getLoc.returnState();

				// State 0 sends the fix and its address; any other state sends only the state code
				// to TRACKING_ACTION listeners.
				if (state == 0) {
					trackingMod = getLoc.returnTrackingModel();

					Log.i("trackingMod", "deviceUtcDate:"
							+ trackingMod.deviceUtcDate + "     latitude:"
							+ trackingMod.latitude + "     longitude:"
							+ trackingMod.longitude + "     speed:"
							+ trackingMod.speed + "     course:"
							+ trackingMod.course + "     isStop:"
							+ trackingMod.isStop + "     icon:"
							+ trackingMod.icon + "     distance:"
							+ trackingMod.distance);

					// The text coordinates go in as longitude first, then latitude; a value that
					// isn't numeric makes Double.valueOf throw, the outer catch takes it, and that
					// tick sends no broadcast.
					Address = ConvertUtil.getAddress(Double.valueOf(trackingMod.longitude), Double.valueOf(trackingMod.latitude));
					Log.i("Address", Address);

					Bundle mbundle = new Bundle();
					mbundle.putSerializable("TrackingMod", trackingMod);
					mbundle.putString("Address", Address);

					timerIntent.putExtras(mbundle);

					timerIntent.putExtra("state", state);

					timerIntent.setAction(Constant.TRACKING_ACTION);
					sendBroadcast(timerIntent);

				} else {
					timerIntent.putExtra("state", state);

					timerIntent.setAction(Constant.TRACKING_ACTION);
					sendBroadcast(timerIntent);
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// isOpen ensures the one-second timer is scheduled only once, on the first handled
			// result, whether that result succeeded or failed.
			if (!isOpen) {
				isOpen = true;
				try {
					timer.schedule(new TimerTask() {
						public void run() {
							sendGetLocBroadcast();
						}
					}, 1000, 1000);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

		}
	}

}
