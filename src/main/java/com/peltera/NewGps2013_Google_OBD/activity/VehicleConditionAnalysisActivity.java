/*
 * Shows one device's vehicle-condition readings, such as fault count and time, speed, engine
 * speed, coolant temperature, voltage, load, fuel and distance. onCreate binds the views, submits
 * a background task that fills the network DAL, and shows a blocking spinner. When the task
 * finishes it posts an empty message to a handler on the main thread. On state 0 the handler
 * writes the fetched model into the local SQLite table, reads that row back and displays it. Any
 * other state shows a toast built from the state, and an exception shows a connection error and
 * closes the screen.
 */
package com.peltera.NewGps2013_Google_OBD.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.peltera.NewGps2013_Google_OBD.logic.VehicleConditionAnalysisDAL;
import com.peltera.NewGps2013_Google_OBD.logic.VehicleConditionAnalysisSQLiteDAL;
import com.peltera.NewGps2013_Google_OBD.model.VehicleConditionAnalysisModel;
import com.peltera.NewGps2013_Google_OBD.util.AppData;
import com.peltera.NewGps2013_Google_OBD.util.CaseData;
import com.peltera.NewGps2014_Australia_Google_OBD.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 车况分析
 */
public class VehicleConditionAnalysisActivity extends Activity {
	private Context context;
	private Resources res;
	private TextView VehicleConditionAnalysisTittle, faultCountTxt, faultTimeTxt, faultVssTxt, faultRpmTxt,
			faultEctTxt, faultVpwrTxt, faultLoadingTxt, faultFuelLvTxt, faultRunTimeTxt, faultFuelTxt,
			faultDistanceTxt;
	private String toastStr;
	private AppData appData;
	private CaseData caseData;
	private ImageView backButton;

	private ProgressDialog mProgressDialogDownload;

	private VehicleConditionAnalysisDAL vehicleConditionAnalysisDAL;
	private VehicleConditionAnalysisModel vehicleConditionAnalysisModel;
	private VehicleConditionAnalysisSQLiteDAL vehicleConditionAnalysisSQLiteDAL;

	/**
	 * typeInt is the login type, and state holds the last status code read from the network DAL.
	 */
	private int deviceIdInt, state, typeInt;
	private String timeZoneStr, userStr;

	private Handler getVehicleConditionAnalysisHandler;
	private ExecutorService executorService;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vehiclecondition_analysisview);

		// 实例化
		context = VehicleConditionAnalysisActivity.this;
		res = context.getResources();

		// The pool runs only the single fetch task, and onDestroy shuts it down.
		executorService = Executors.newCachedThreadPool();
		caseData = new CaseData();
		appData = (AppData) getApplicationContext();
		deviceIdInt = appData.getDeviceID();
		timeZoneStr = appData.getTimeZone();
		typeInt = appData.getLoginType();
		// The cache key is the device ID and login type joined as text, so device 1234 with login
		// type 2 gives "12342".
		userStr = String.valueOf(deviceIdInt) + typeInt;
		vehicleConditionAnalysisDAL = new VehicleConditionAnalysisDAL();
		vehicleConditionAnalysisSQLiteDAL = new VehicleConditionAnalysisSQLiteDAL();

		// The handler is created on the main thread with no looper argument, so it binds to the
		// main looper. That is why handleMessage can touch views, the dialog and toasts.
		getVehicleConditionAnalysisHandler = new GetVehicleConditionAnalysisHandler();
		vehicleConditionAnalysisModel = new VehicleConditionAnalysisModel();
		mProgressDialogDownload = new ProgressDialog(context);
		mProgressDialogDownload.setMessage(res.getText(R.string.app_dialog_downloading));
		mProgressDialogDownload.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// The dialog cannot be cancelled by the user and closes only in one of the three handler
		// branches.
		mProgressDialogDownload.setCancelable(false);
		init();
		executorService.submit(new getVehicleConditionAnalysisThread());
		mProgressDialogDownload.show();
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The pool's thread ends once the fetch has, instead of idling on.
		executorService.shutdown();
	}

	/**
	 * Looks up the eleven reading views and configures the shared title bar, showing the title and
	 * the back button image.
	 */
	private void init() {
		// 故障数量
		faultCountTxt = (TextView) findViewById(R.id.vehicleCondition_faultNumber_content);
		// 故障时间
		faultTimeTxt = (TextView) findViewById(R.id.vehicleCondition_faultDeviceUtcTime_content);
		// 速度
		faultVssTxt = (TextView) findViewById(R.id.vehicleCondition_vss_content);
		// 转速
		faultRpmTxt = (TextView) findViewById(R.id.vehicleCondition_rpm_content);
		// 水温
		faultEctTxt = (TextView) findViewById(R.id.vehicleCondition_ect_content);
		// 电压
		faultVpwrTxt = (TextView) findViewById(R.id.vehicleCondition_vpwr_content);
		// 负载
		faultLoadingTxt = (TextView) findViewById(R.id.vehicleCondition_loading_content);
		// 燃油高度
		faultFuelLvTxt = (TextView) findViewById(R.id.vehicleCondition_fuelLv_content);
		// 运转时间
		faultRunTimeTxt = (TextView) findViewById(R.id.vehicleCondition_runTime_content);
		// 燃油
		faultFuelTxt = (TextView) findViewById(R.id.vehicleCondition_fuel_content);
		// 距离
		faultDistanceTxt = (TextView) findViewById(R.id.vehicleCondition_distance_content);
		VehicleConditionAnalysisTittle = (TextView) findViewById(R.id.main_title_textview_center);
		VehicleConditionAnalysisTittle.setText(res.getString(R.string.vehicleCondition_Analysis));
		VehicleConditionAnalysisTittle.setVisibility(View.VISIBLE);
		backButton = (ImageView) findViewById(R.id.main_title_button_left);
		backButton.setImageResource(R.drawable.back_btn);
		backButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Copies each string field of the model straight into its view, with no formatting or unit
	 * added.
	 */
	private void setValue(final VehicleConditionAnalysisModel vehicleConditionAnalysisModel) {
		// 故障数量
		faultCountTxt.setText(vehicleConditionAnalysisModel.faultCountStr);
		// 故障时间
		faultTimeTxt.setText(vehicleConditionAnalysisModel.deviceUtcTimeStr);
		// 速度
		faultVssTxt.setText(vehicleConditionAnalysisModel.vssStr);
		// 转速
		faultRpmTxt.setText(vehicleConditionAnalysisModel.rpmStr);
		// 水温
		faultEctTxt.setText(vehicleConditionAnalysisModel.ectStr);
		// 电压
		faultVpwrTxt.setText(vehicleConditionAnalysisModel.vpwrStr);
		// 负载
		faultLoadingTxt.setText(vehicleConditionAnalysisModel.loadingStr);
		// 燃油高度
		faultFuelLvTxt.setText(vehicleConditionAnalysisModel.fuelLvStr);
		// 运转时间
		faultRunTimeTxt.setText(vehicleConditionAnalysisModel.runTimeStr);
		// 燃油
		faultFuelTxt.setText(vehicleConditionAnalysisModel.fuelStr);
		// 距离
		faultDistanceTxt.setText(vehicleConditionAnalysisModel.distanceStr);
	}

	class GetVehicleConditionAnalysisHandler extends Handler {
		@Override
		public void handleMessage(final Message msg) {
			try {
				// The DAL keeps the outcome of the last fetch, and 0 is the only state treated as
				// success. A non-zero code goes to CaseData.returnStr, which supplies the toast
				// text.
				state = vehicleConditionAnalysisDAL.returnState();
				if (state == 0) {
					vehicleConditionAnalysisModel = vehicleConditionAnalysisDAL
							.returnVehicleConditionAnalysisModel();
					// 本地已有记录则更新，否则新增
					int count = vehicleConditionAnalysisSQLiteDAL.selVehicleConditionAnalysisByIDRInt(
							context, userStr, deviceIdInt);
					if (count == 0) {
						vehicleConditionAnalysisSQLiteDAL.addVehicleConditionAnalysis(context,
								vehicleConditionAnalysisModel, userStr, deviceIdInt);
					} else {
						vehicleConditionAnalysisSQLiteDAL.updateVehicleConditionAnalysisByID(context,
								vehicleConditionAnalysisModel, userStr, deviceIdInt);
					}
					// The screen shows the row read back from SQLite, not the fetched model, so
					// what is displayed is what was stored.
					vehicleConditionAnalysisModel = getVehicleConditionAnalysisModel(userStr, deviceIdInt);
					setValue(vehicleConditionAnalysisModel);
					mProgressDialogDownload.dismiss();
				} else {
					mProgressDialogDownload.dismiss();
					toastStr = caseData.returnStr(context, "state", state);
					Toast.makeText(context, toastStr, Toast.LENGTH_LONG).show();
				}
			} catch (final Exception e) {
				e.printStackTrace();
				mProgressDialogDownload.dismiss();
				Toast.makeText(context, R.string.login_not_connect_host, Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}

	/**
	 * Fetches data into the DAL, then sends an empty message, also when the fetch threw. The
	 * handler reads the state and model from the DAL itself, and shows the connection error when
	 * there is no valid reply.
	 */
	class getVehicleConditionAnalysisThread implements Runnable {
		@Override
		public void run() {
			// Gives the worker thread a looper for the length of this task. The looper is quit
			// again at the end.
			Looper.prepare();
			try {
				vehicleConditionAnalysisDAL.getVehicleConditionAnalysisData(context, deviceIdInt,
						timeZoneStr);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// The message comes from the main-thread handler, so sending it runs handleMessage on
			// the UI thread. It carries no data.
			Message msg = getVehicleConditionAnalysisHandler.obtainMessage();
			getVehicleConditionAnalysisHandler.sendMessage(msg);
			// Nothing is posted to this looper: quit first, so loop() returns and the task ends.
			Looper.myLooper().quit();
			Looper.loop();
		}
	}

	/**
	 * Loads the cached row for this user key and device.
	 */
	private VehicleConditionAnalysisModel getVehicleConditionAnalysisModel(String userIDStr, int deviceIDInt) {
		// The result depends on the row written in handleMessage just before, so this must be
		// called after the insert or update.
		return vehicleConditionAnalysisSQLiteDAL
				.selVehicleConditionAnalysisByID(context, userIDStr, deviceIDInt);
	}
}
