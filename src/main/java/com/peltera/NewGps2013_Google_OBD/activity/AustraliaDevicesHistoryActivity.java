/*
 * Replays a device's stored track on a Google map, one point per timer tick. A worker thread
 * fetches a batch of history through DeviceHistoryDAL and posts to getDataHandler, which on
 * success starts a service by the same action string the broadcast receiver filters on. Each
 * broadcast with that action posts to UIChangedHandler, which draws the next point as a marker
 * with a shared info window and joins it to the previous point with a green line. Halfway through
 * each batch, a fetch for the following period starts from that batch's last date. The new batch
 * replaces the played one when the counter reaches the last index. The play and stop buttons and
 * the lifecycle callbacks start and stop the timer service and register and unregister the
 * receiver.
 */
package com.peltera.NewGps2013_Google_OBD.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;
import com.peltera.NewGps2013_Google_OBD.logic.DeviceHistoryDAL;
import com.peltera.NewGps2013_Google_OBD.model.DeviceHistoryModel;
import com.peltera.NewGps2013_Google_OBD.util.AppData;
import com.peltera.NewGps2013_Google_OBD.util.CaseData;
import com.peltera.NewGps2013_Google_OBD.util.Constant;
import com.peltera.NewGps2013_Google_OBD.util.MapWrapperLayout;
import com.peltera.NewGps2014_Australia_Google_OBD.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AustraliaDevicesHistoryActivity extends MapActivity {
	
	private Resources res;
	
	private MapFragment mapFragment;
	private GoogleMap googleMap;
	/* map warp layout */
	private MapWrapperLayout mapWrapperLayout;
	private TextView popDeviceName;
	private ImageView carDetailesBtn;
	private TextView popLocationTime;
	private TextView popSpeed;
	private TextView imei;
	private ImageView warmTitleBtn;
	private ImageView deviceHistoryBackBtn;
	private DeviceHistoryDAL devicehistoryDal;
	/**
	 * Every point drawn so far, in drawing order; only the last two are read, to draw the newest
	 * segment.
	 */
	private List<LatLng> LatLngPointList;
	/**
	 * Markers added so far; each new tick hides the previous one, so only the newest is visible.
	 */
	private List<Marker> markerList;
	/* main layout */
	private RelativeLayout actionBar;

	private AppData appData;

	private ExecutorService executorService;
	/**
	 * Latest batch returned by the DAL; it becomes the playing batch only when UIChangedHandler
	 * copies it into deviceHistoryListBackUp.
	 */
	private ArrayList<DeviceHistoryModel> deviceHistoryList;
	/**
	 * Batch being replayed, indexed by timeCount; it stays empty until the first tick copies the
	 * first fetched batch in.
	 */
	private ArrayList<DeviceHistoryModel> deviceHistoryListBackUp;
	private int size;
	private DeviceHistoryModel deviceHistoryM;
	private CaseData caseData;

	private DevicesHistoryReceiver devicesHisReceiver;
	private IntentFilter filter;
	private Intent timerService;
	private TextView deviceHistoryLocationTimeTxt;
	private TextView deviceHistoryLatTxt;
	private TextView deviceHistoryLonTxt;
	private TextView deviceHistorySpeedTxt;
	private TextView deviceHistoryTittleTxt;
	private ViewGroup PopuInfoWindow;
	private Handler UIChangedHandler;
	/**
	 * Index in deviceHistoryListBackUp of the point the next tick draws.
	 */
	private int timeCount = 0;

	private int deviceIDInt;
	/**
	 * Start of the next fetch; paging moves it to the last date of the playing batch, and a replay
	 * after stop resets it from appData.
	 */
	private String startTimeStr;
	private String endTimeStr;
	private String timeZoneStr;
	private int showLBSInt;
	private String mapTypeStr;

	/**
	 * Set by the stop button or a failed fetch; the next resuming press of Play then restarts the
	 * whole replay instead of only re-registering the receiver.
	 */
	private boolean STOP = false;
	private TextView FromText;
	private TextView ToText;
	private LinearLayout TitleLinearLayout;
	private TextView From_Text;
	private TextView To_Text;
	private ImageView hisPlay;
	private ImageView hisPause;
	private ImageView hisStop;
	/**
	 * True while ticks should be handled; the Play button flips it and swaps its own icon to
	 * match.
	 */
	private boolean isplay = true;
	private int IconId;

	/**
	 * Holds a point only within one tick and is reset to null at the end, so the drawing branch
	 * runs on every tick.
	 */
	private LatLng latLngPoint;
	private Projection projection;

	private int state;
	private Handler getDataHandler;
	private String toastStr;
	private ProgressDialog mProgressDialogSend;

	/**
	 * Preferences file read in setView for the speed unit and the device IMEI.
	 */
	private final String PREFS_NAME = "MY_GPS_UserInfo";
	private SharedPreferences sp;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.australiadevicehistory);

		CaseData.changeFonts((ViewGroup) this.getWindow().getDecorView(), this);

		sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

		caseData = new CaseData();
		appData = (AppData) getApplicationContext();

		timeZoneStr = appData.getTimeZone();
		deviceIDInt = appData.getDeviceID();
		startTimeStr = appData.getStartTime();
		endTimeStr = appData.getEndTime();
		// These two query values are fixed and passed to the DAL on every fetch.
		showLBSInt = 0;
		mapTypeStr = "Google";
		
		LatLngPointList = new ArrayList<LatLng>();
		markerList = new ArrayList<Marker>();
		deviceHistoryListBackUp = new ArrayList<DeviceHistoryModel>();

		actionBar = (RelativeLayout) findViewById(R.id.maplayout);
		actionBar.setVisibility(View.GONE);
		res = this.getResources();

		mapFragment = (MapFragment) getFragmentManager().findFragmentById(
				R.id.GoogleMap);
		mapWrapperLayout = (MapWrapperLayout) findViewById(R.id.map_relative_layout);
		googleMap = mapFragment.getMap();
		// The wrapper gets the map and a 59 dp offset in pixels; at density 1.5 that is (int)(59 *
		// 1.5 + 0.5) = 89.
		mapWrapperLayout.init(googleMap, getPixelsFromDp(
				AustraliaDevicesHistoryActivity.this, 59));

		// info window
		PopuInfoWindow = (ViewGroup) getLayoutInflater().inflate(
				R.layout.popwindowlayout_basic, null);

		googleMap
				.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

					@Override
					public View getInfoWindow(Marker marker) {

						// The single inflated popup is handed to the wrapper for whichever marker
						// is showing its window, so its fields hold whatever setView last wrote.
						mapWrapperLayout.setMarkerWithInfoWindow(marker,
								PopuInfoWindow);

						return PopuInfoWindow;
					}

					@Override
					public View getInfoContents(Marker marker) {

						// Because getInfoWindow always returns a view, the map uses that view as
						// the whole window and does not need contents.
						return null;
					}
				});

		// Must run after the popup is inflated and appData is set, and before the listeners below,
		// since it looks up the popup's children and assigns the buttons.
		getView();

		executorService = Executors.newCachedThreadPool();
		devicehistoryDal = new DeviceHistoryDAL();
		getDataHandler = new getDataHandler();

		UIChangedHandler = new UIChangedHandler();

		// getDataHandler was created on the main thread, so its reply runs only after onCreate
		// returns, by which point the dialog below exists.
		executorService.submit(new getDataThread());

		// Dialog
		mProgressDialogSend = new ProgressDialog(this);
		mProgressDialogSend.setMessage(res.getText(R.string.app_dialog_loading));
		mProgressDialogSend.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialogSend.show();

		// Play
		hisPlay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Pausing only unregisters the receiver; the service keeps running, its broadcasts
				// go unhandled, and timeCount stays where it was.
				if (isplay) {
					isplay = !isplay;
					hisPlay.setImageResource(R.drawable.bf);
					unregisterReceiver(devicesHisReceiver);
					Log.i("Button Pause", "Pause");

				} else {
					isplay = !isplay;
					hisPlay.setImageResource(R.drawable.pause);

					try {
						// After a stop, the map, point lists and counter are cleared and the
						// original range from appData is fetched again under a new dialog.
						if (STOP) {
							STOP = false;
							
							registerReceiver(devicesHisReceiver, filter);
							
							timeCount = 0;
							startTimeStr = appData.getStartTime();
							endTimeStr = appData.getEndTime();
							
							googleMap.clear();
							LatLngPointList.clear();
							markerList.clear();
							deviceHistoryList.clear();
							deviceHistoryListBackUp.clear();
							executorService.submit(new getDataThread());
							// Dialog
							mProgressDialogSend = new ProgressDialog(
									AustraliaDevicesHistoryActivity.this);
							mProgressDialogSend.setMessage(res
									.getText(R.string.app_dialog_loading));
							mProgressDialogSend
									.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							mProgressDialogSend.show();
						} else {
							// Plain resume continues from the current timeCount.
							registerReceiver(devicesHisReceiver, filter);
							Log.i("STOP", STOP + "");
						}
						Log.i("Button Play", "Play");

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		});
		// Pause
		hisPause.setOnClickListener(new View.OnClickListener() {
			// Unregisters the receiver without changing isplay or the Play icon; the catch absorbs
			// the exception if it is already unregistered.
			public void onClick(View v) {
				try {

					unregisterReceiver(devicesHisReceiver);
					Log.i("Button Pause", "Pause");
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		// STOP
		hisStop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					if (timerService != null) {
						stopService(timerService);
					}

					// Only flags the stop; clearing and refetching wait for a Play press that
					// takes the resume branch.
					STOP = true;
					Log.i("Stop", STOP + "");

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Back
		deviceHistoryBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(AustraliaDevicesHistoryActivity.this,
						GeoFecneTabhostActivity.class);
				// Passes back the "Return" extra this screen was started with; this needs the
				// launching intent to carry extras.
				intent.putExtra("Return", getIntent().getExtras().getString("Return"));
				intent.putExtra("History", "History");
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * Required by MapActivity; no route information is shown here.
	 */
	@Override
	protected boolean isRouteDisplayed() {

		return false;
	}

	/**
	 * Binds the popup and title-bar views and fills the date-range labels from appData and the
	 * stored start and end times.
	 */
	private void getView() {

		// popup window
		popDeviceName = (TextView) PopuInfoWindow
				.findViewById(R.id.popcarstatus_name);
		popDeviceName.setText(appData.getDeviceName());
		carDetailesBtn = (ImageView) PopuInfoWindow
				.findViewById(R.id.maploc_popcarstatus_btn);
		carDetailesBtn.setVisibility(View.GONE);
		popLocationTime = (TextView) PopuInfoWindow
				.findViewById(R.id.popcarstatus_time);
		// speed;
		popSpeed = (TextView) PopuInfoWindow
				.findViewById(R.id.popcarstatus_speed);
		imei = (TextView) PopuInfoWindow.findViewById(R.id.popcarstatus_id);

		hisPlay = (ImageView) findViewById(R.id.main_title_button_rightLog);
		// The Play button starts with the pause icon because playback begins automatically once
		// data arrives.
		hisPlay.setImageResource(R.drawable.pause);
		hisPlay.setVisibility(View.VISIBLE);
		hisPause = (ImageView) findViewById(R.id.hisPause);
		hisPause.setVisibility(View.GONE);
		hisStop = (ImageView) findViewById(R.id.hisStop);
		hisStop.setVisibility(View.GONE);

		FromText = (TextView) findViewById(R.id.FromText);
		FromText.setText("From:" + appData.getStartTime());

		ToText = (TextView) findViewById(R.id.ToText);
		ToText.setText("To:" + appData.getEndTime());

		deviceHistoryLocationTimeTxt = (TextView) findViewById(R.id.deviceHistoryLocationTime);
		deviceHistoryLatTxt = (TextView) findViewById(R.id.deviceHistoryLat);
		deviceHistoryLonTxt = (TextView) findViewById(R.id.deviceHistoryLon);
		deviceHistorySpeedTxt = (TextView) findViewById(R.id.deviceHistorySpeed);
		deviceHistoryTittleTxt = (TextView) findViewById(R.id.main_title_textview_center);
		deviceHistoryTittleTxt.setVisibility(View.GONE);
		deviceHistoryTittleTxt.setText(appData.getDeviceName());
		warmTitleBtn = (ImageView) findViewById(R.id.main_title_button_leftLog);
		warmTitleBtn.setVisibility(View.VISIBLE);
		warmTitleBtn.setImageResource(R.drawable.leftlog);
		deviceHistoryBackBtn = (ImageView) findViewById(R.id.main_title_button_left);
		deviceHistoryBackBtn.setVisibility(View.VISIBLE);
		deviceHistoryBackBtn.setImageResource(R.drawable.back_arrow);
		TitleLinearLayout = (LinearLayout) findViewById(R.id.main_title_LinearLayout);
		TitleLinearLayout.setVisibility(View.VISIBLE);
		From_Text = (TextView) findViewById(R.id.From_Text);
		To_Text = (TextView) findViewById(R.id.To_Text);
		From_Text.setText("From: "+CaseData.DateStr(startTimeStr));
		To_Text.setText("To:     "+CaseData.DateStr(endTimeStr));

	}

	/**
	 * Fills the shared popup for deviceHistoryM; it must run before showInfoWindow, because the
	 * popup is rendered from these fields.
	 */
	private void setView() {
		// date
		popLocationTime.setText(deviceHistoryM.date);

		// speed
		if (sp.getBoolean("Meter_CheckBox", true)) {
			popSpeed.setText(res.getString(R.string.popcarstatus_speed)
					+ CaseData.StrToIntKm(deviceHistoryM.s) + res.getString(R.string.app_unit));
		} else {
			// For example, a speed string of "100" gives 100 * 0.6213712 = 62.13712, which the
			// "###" pattern formats as "62", shown as 62 MI/H.
			DecimalFormat df = new DecimalFormat("###");
			popSpeed.setText(res.getString(R.string.popcarstatus_speed)
					+ df.format(Double.valueOf(deviceHistoryM.s) * 0.6213712) + " MI/H");
		}

		// ID:
		imei.setText("ID:" + sp.getString("deviceIMEI", ""));

	}

	private void startTimeService() {
		Log.i("MainActivity.startTimeService", "In");

		timerService = new Intent(Constant.DEVICEHISTORY_ACTION);
		// Setting the package limits the action lookup to this app's own services.
		timerService.setPackage(getPackageName());
		startService(timerService);
	}

	@Override
	protected void onResume() {
		try {
			// The timer is restarted only if a batch has already been played; otherwise the first
			// successful fetch starts it.
			if (deviceHistoryListBackUp.size() != 0)
				startTimeService();

			// A new receiver and filter are built on each resume, and the Play and Pause handlers
			// reuse these instances.
			devicesHisReceiver = new DevicesHistoryReceiver();
			filter = new IntentFilter();
			filter.addAction(Constant.DEVICEHISTORY_ACTION);
			registerReceiver(devicesHisReceiver, filter);
			System.out.println("DeviceHistoryActivity --->onResume");

		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		try {
			// Stopping the service halts ticks while the screen is hidden, and onResume restarts
			// it when a batch exists.
			if (timerService != null) {
				stopService(timerService);
			}
			// unregisterReceiver throws if the receiver is not registered, for example after Pause
			// was pressed. The catch absorbs that; the service is already stopped above.
			unregisterReceiver(devicesHisReceiver);
			System.out.println("DeviceHistoryActivity --->onPause");
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		try {
			Log.i("DeviceHistoryActivity", "In");
			if (timerService != null) {
				stopService(timerService);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * Runs on the main thread and forwards each tick as an empty message to UIChangedHandler.
	 */
	public class DevicesHistoryReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Constant.DEVICEHISTORY_ACTION)) {
				Message msg = UIChangedHandler.obtainMessage();
				UIChangedHandler.sendMessage(msg);
			}
		}
	}

	 /**
	  * Draws one green 6-pixel path through the given points, using the activity's projection
	  * field to turn each GeoPoint into screen pixels; the list must hold at least one point.
	  */
	 class LineOverlay extends Overlay {
			private List<GeoPoint> GeoList;
			public LineOverlay(){
				
			}
			public LineOverlay(List<GeoPoint> GeoPointList){
				this.GeoList = GeoPointList;
			}

			@Override
			public void draw(Canvas canvas, MapView mapView, boolean shadow) {

				super.draw(canvas, mapView, shadow);

				Paint paint = new Paint();
				paint.setColor(Color.GREEN);
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				paint.setStrokeWidth(6);

				Point beginPoint = new Point();
				Point endPoint = new Point();

				Path path = new Path();

				projection.toPixels(GeoList.get(0), beginPoint);

				path.moveTo(beginPoint.x, beginPoint.y);

				for (int index = 1; index < GeoList.size(); index++) {

					projection.toPixels(GeoList.get(index), endPoint);
					path.lineTo(endPoint.x, endPoint.y);

					beginPoint = endPoint;

					// After each segment the path moves to the new end point, so the next segment
					// starts there.
					path.moveTo(beginPoint.x, beginPoint.y);

				}

				canvas.drawPath(path, paint);
			}
		}

	/**
	 * Runs on the pool thread; the DAL keeps the results, which getDataHandler reads afterwards.
	 * If getDeviceData throws, no message is posted.
	 */
	class getDataThread implements Runnable {

		@Override
		public void run() {
			
			
			try {
				devicehistoryDal
						.getDeviceData(AustraliaDevicesHistoryActivity.this, deviceIDInt,
								startTimeStr, endTimeStr, timeZoneStr,
								showLBSInt, mapTypeStr);
				Log.v("getDataThread devicehistoryDal.startTimeStr", startTimeStr+"          "+endTimeStr);
				Message msg = getDataHandler.obtainMessage();
				getDataHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs on the main thread, since it was created there in onCreate.
	 */
	class getDataHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {
				
				
				state = devicehistoryDal.returnState();
				mProgressDialogSend.dismiss();
				// State 0 means success; any other code is turned into a message by caseData,
				// shown as a toast, and the user is sent back to the tab host.
				if (state == 0) {
					deviceHistoryList = devicehistoryDal.returnDeviceHistoryList();
					Log.v("deviceHistoryList.size", deviceHistoryList.size()+"");
					// An empty batch does not start the timer.
					if (deviceHistoryList.size() != 0) {
						startTimeService();
					}
				} else {
					toastStr = caseData.returnStr(AustraliaDevicesHistoryActivity.this, "state", state);
					Intent intent = new Intent(AustraliaDevicesHistoryActivity.this,GeoFecneTabhostActivity.class);
					intent.putExtra("Return",getIntent().getExtras().getString("Return"));
					intent.putExtra("History", "History");
					startActivity(intent);
					finish();
					Toast.makeText(AustraliaDevicesHistoryActivity.this, toastStr,Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				// Any exception here is handled according to how far playback has got.
				e.printStackTrace();
				// No points have been played yet, so playback stops and the user is sent back to the
				// tab host.
				if (deviceHistoryListBackUp.size() == 0) {
					if (timerService != null)
						stopService(timerService);
					if (mProgressDialogSend.isShowing()) {
						mProgressDialogSend.dismiss();
					}
					Toast.makeText(
							AustraliaDevicesHistoryActivity.this,
							res.getString(
									R.string.deviceshistory_error_stop), Toast.LENGTH_LONG).show();

					STOP = true;
					
					Intent intent = new Intent(AustraliaDevicesHistoryActivity.this,GeoFecneTabhostActivity.class);
					intent.putExtra("Return",getIntent().getExtras().getString("Return"));
					intent.putExtra("History", "History");
					startActivity(intent);
					finish();
				} else if (timeCount == deviceHistoryListBackUp.size() - 1) {
					deviceHistoryList.clear();
					if (timerService != null)
						stopService(timerService);
					Toast.makeText(
							AustraliaDevicesHistoryActivity.this,
							res.getString(
									R.string.deviceshistory_error_stop), Toast.LENGTH_LONG).show();

					STOP = true;
					Intent intent = new Intent(AustraliaDevicesHistoryActivity.this,GeoFecneTabhostActivity.class);
					intent.putExtra("Return",getIntent().getExtras().getString("Return"));
					intent.putExtra("History", "History");
					startActivity(intent);
					finish();

				} else {
					// Otherwise the fetch is retried, starting from the last date of the batch
					// being played.
					deviceHistoryList.clear();
					startTimeStr = deviceHistoryListBackUp.get(deviceHistoryListBackUp.size() - 1).date;
					executorService.submit(new getDataThread());
				}
			}
		}
	}

	/**
	 * Handles one tick: refills the playing batch when needed, draws the point at timeCount, and
	 * may start the next fetch.
	 */
	class UIChangedHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {
				// The refill happens on the first tick and whenever the counter sits on the last
				// index. With n = 4, ticks draw indexes 0, 1 and 2; the fourth tick swaps in the
				// new batch and draws its index 0.
				if (deviceHistoryListBackUp.size() == 0
						|| timeCount == deviceHistoryListBackUp.size() - 1) {
					deviceHistoryListBackUp.clear();
					deviceHistoryListBackUp.addAll(deviceHistoryList);
					timeCount = 0;
				}
			
				int n = deviceHistoryListBackUp.size();
				
				if (timeCount < n) {
					deviceHistoryM = deviceHistoryListBackUp.get(timeCount);
					// icon for the point's status
					IconId = caseData.returnIconInt(AustraliaDevicesHistoryActivity.this,
							"icon", "status", deviceHistoryM.i, 1);
					// Always true here, because latLngPoint is reset to null at the end of this
					// block.
					if (latLngPoint == null) {
						if (markerList.size() >= 1) {
							markerList.get(markerList.size() - 1).setVisible(
									false);
						}

						latLngPoint = new LatLng(Double
								.parseDouble(deviceHistoryM.lat), Double
								.parseDouble(deviceHistoryM.lng));
						// The popup text is written before the marker's window is shown, since all
						// markers share one popup view.
						setView();
						Marker marker = googleMap.addMarker(new MarkerOptions()
								.position(latLngPoint)
								.icon(BitmapDescriptorFactory.fromResource(IconId))
								.infoWindowAnchor(0.5f, 0.5f));
						markerList.add(marker);
						// The camera recentres on each new point at zoom 15.
						CameraPosition cameraPosition = new CameraPosition.Builder()
								.target(latLngPoint).zoom(15).build();

						googleMap.moveCamera(CameraUpdateFactory
								.newCameraPosition(cameraPosition));
						marker.showInfoWindow();
						LatLngPointList.add(latLngPoint);
						latLngPoint = null;
					}


					 size = LatLngPointList.size();
					 // Only the segment between the two newest points is added; earlier segments
					 // stay on the map from previous ticks.
					 if(size >= 2){
							googleMap.addPolyline(new PolylineOptions()
							.add(LatLngPointList.get(size-1), LatLngPointList.get(size-2))
							.width(5)
							.color(Color.GREEN)
							.geodesic(true));
							
							 
						}
					
				

				}
				// n / 2 is integer division, so n = 7 prefetches at index 3, and n = 1 prefetches
				// on the first tick; with n = 0 nothing is fetched.
				if (timeCount == (int) Math.ceil(n / 2)) {
					if (n > 0) {
						// The next fetch starts at the date of the last entry in the playing
						// batch.
						startTimeStr = deviceHistoryListBackUp.get(n - 1).date;
						executorService.submit(new getDataThread());
					}
				}
				timeCount++;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Converts dp to pixels, rounding to the nearest whole pixel by adding 0.5 before the int cast
	 * truncates.
	 */
	public static int getPixelsFromDp(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
}
