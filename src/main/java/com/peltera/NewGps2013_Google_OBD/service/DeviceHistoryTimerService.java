/*
 * Started-only service that, once created, broadcasts DEVICEHISTORY_ACTION on a fixed period taken
 * from the shared AppData speed grade. The period is read once in onCreate, so a changed speed
 * grade takes effect only after the service is recreated, and onDestroy cancels the timer to stop
 * the ticks.
 */
package com.peltera.NewGps2013_Google_OBD.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.peltera.NewGps2013_Google_OBD.util.AppData;
import com.peltera.NewGps2013_Google_OBD.util.Constant;

import java.util.Timer;
import java.util.TimerTask;

public class DeviceHistoryTimerService extends Service {

	private Timer timer;
	private int speedGrade;
	private Intent timerIntent;

	public void onCreate() {
		super.onCreate();

		Log.i("TimerService", "In");

		init();
		try {
			// Delay 0 sends the first broadcast at once, and speedGrade 3 gives a 3000 ms period;
			// a speedGrade of 0 or less makes the period non-positive, schedule throws, and the
			// catch leaves the service sending nothing.
			timer.schedule(new TimerTask() {
				public void run() {
					sendGetHistoryBroadcast();
				}
			}, 0, speedGrade * 1000);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void init() {
		timer = new Timer();
		timerIntent = new Intent();

		AppData appData = (AppData) getApplicationContext();
		speedGrade = appData.getSpeedGrade();

	}

	private void sendGetHistoryBroadcast() {

		timerIntent.setAction(Constant.DEVICEHISTORY_ACTION);
		sendBroadcast(timerIntent);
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
		Log.i("onDestroy", "TimeService->onDestroy");
	}

}
