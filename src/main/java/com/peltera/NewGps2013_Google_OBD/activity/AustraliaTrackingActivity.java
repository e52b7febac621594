/*
 * Shows a tracked device's latest reported position on a Google map, moving the camera to it and
 * joining each received fix to the previous one with a green line. onResume starts a tracking
 * service and registers TrackingReceiver for the same action. Each broadcast stores the status
 * code and TrackingModel in shared fields, then starts AsyncGetTrackingAdress to look up a street
 * address for the title bar and posts a message to UIChangedHandler to redraw the map. onPause
 * reverses this by unregistering the receiver, removing location updates and stopping the service,
 * so the activity listens only while it is in the foreground.
 */
package com.peltera.NewGps2013_Google_OBD.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.Overlay;
import com.peltera.NewGps2013_Google_OBD.logic.GetAddressDAL;
import com.peltera.NewGps2013_Google_OBD.logic.TrackingSQLiteDAL;
import com.peltera.NewGps2013_Google_OBD.model.TrackingModel;
import com.peltera.NewGps2013_Google_OBD.util.AppData;
import com.peltera.NewGps2013_Google_OBD.util.CaseData;
import com.peltera.NewGps2013_Google_OBD.util.Constant;
import com.peltera.NewGps2013_Google_OBD.util.ConvertUtil;
import com.peltera.NewGps2013_Google_OBD.util.CustomItemizedOverlay;
import com.peltera.NewGps2013_Google_OBD.util.MapWrapperLayout;
import com.peltera.NewGps2013_Google_OBD.util.OnInfoWindowElemTouchListener;
import com.peltera.NewGps2014_Australia_Google_OBD.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Uses the legacy MapActivity base class, while the map itself is drawn by a Google Maps
 * MapFragment found in the layout.
 */
public class AustraliaTrackingActivity extends MapActivity {
	private SharedPreferences sp;
	private final String PREFS_NAME = "MY_GPS_UserInfo";
	private Context context;	
	/**
	 * Status code from the last tracking broadcast. 0 means a valid fix; any other value is shown
	 * as an error toast.
	 */
	private int state;
	private Resources res;
	private String toastStr;
	private TrackingSQLiteDAL trackingSQLiteDAL;
	private Intent timerService;
	private TrackingReceiver trackingRecever;
	private CaseData caseData;
	private Bundle bundle;
	/**
	 * Replaced by each broadcast, then read both by the UI handler and by the background address
	 * lookup.
	 */
	private TrackingModel trackingMod;
	private GetAddressDAL getAddress;
	private String addressStr;
	/**
	 * Every successfully drawn fix, in arrival order; the polyline path is rebuilt from this list
	 * after each map clear.
	 */
	private List<LatLng> latLngPointList;
	/**
	 * Set only inside the handler. It is reset to null right after use, so the null check there
	 * passes on every successful update.
	 */
	private LatLng latLngPoint;
	private Handler UIChangedHandler;
	/**
	 * Spinner shown on each resume and dismissed once the first broadcast has been handled,
	 * whether it succeeded or failed.
	 */
	private ProgressDialog mProgressDialogDownload;

	
	private TextView popDeviceName;
	private TextView popLocationTime;
	private TextView popSpeed;
	private TextView imei;//定位器设备号;
	private TextView trackingLocationAddressTxt;
	private TextView trackingTittleTxt;
	private ImageView changeMapTypeBtn;
	private ImageView carDetailesBtn;
	private ImageView button_Back;//返回按钮
	private ImageView leftLog;
	
	private ImageView MylocationBtn;
	private ImageView CarlocationBtn;
	
	private int size;
	
	//定位器最新位置经纬度
	private int longitude, latitude;

	private AppData appData;
	private ViewGroup PopuInfoWindow;
	private Drawable marker;
	private GoogleMap googleMap;
	private MapFragment mapFragment;
	private MapWrapperLayout mapWrapperLayout;
	private OnInfoWindowElemTouchListener carDetailesBtnListener;
	/**
	 * Language tag passed to the address lookup. "zh" becomes "zh-CN" and "en" becomes "en-US";
	 * any other code, for example "fr", is passed on as is.
	 */
	private String LanguageStr;
	private int IconId;
	private String userStr;
	private String timeZoneStr;
	private View  mPopupW;
	
	//Map Paramter
	private List<Overlay> overlays;
	private GeoPoint mylocationgeoPoint;//定位我的位置经纬度
	
	//设置卫视图层
	private boolean setSatellite = false;
	//切换地图
	private boolean changeMaptype  = false;
	//获取我的位置
	private boolean getManLocation = false;

	private LocationListener locationListener;
	
	private LocationManager locationManager;
	/**
	 * Name of the best enabled provider chosen in getLocation, or null when none is enabled.
	 */
	private String provider;
	/**
	 * Latest fix from the phone's own location listener; only written here.
	 */
	private Location mylastknowlocation;

	private int loginType;

	private ConvertUtil convertUtil;

	private LinearLayout trackingBasicLayout;
	private CustomItemizedOverlay overlay;
	private CustomItemizedOverlay myoverlay;

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.australiatracking);
		// Applies the app's fonts to every view under the window's decor view, so it must run
		// after setContentView.
		CaseData.changeFonts((ViewGroup) getWindow().getDecorView(), this);
		appData = (AppData) getApplicationContext();
		sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		caseData = new CaseData();
		this.context = this;
		latLngPointList = new ArrayList<LatLng>();
		trackingMod = new TrackingModel();
		trackingSQLiteDAL = new TrackingSQLiteDAL();
		getAddress = new GetAddressDAL();
		// Device ID and login type concatenated with no separator, for example ID 12 and type 3
		// give "123".
		userStr = (appData.getDeviceID() + "") + appData.getLoginType();
		res = getResources();
		LanguageStr = Locale.getDefault().getLanguage();
    	if(LanguageStr.equals("zh")){
    		LanguageStr = "zh-CN";
    	}else if(LanguageStr.equals("en")){
    		LanguageStr = "en-US";
    	}
    	mapFragment = ((MapFragment)getFragmentManager().findFragmentById(R.id.GoogleMap));
    	mapWrapperLayout = (MapWrapperLayout)findViewById(R.id.trackingMapview_google);
    	//google地图对象
    	googleMap = mapFragment.getMap();
    	//MapWrapperLayout初始化
    	mapWrapperLayout.init(googleMap, getPixelsFromDp(this,59));
		// The popup must be inflated before getView, because getView looks up the name, time,
		// speed, ID and details views inside it.
		PopuInfoWindow = (ViewGroup)getLayoutInflater().inflate(R.layout.popwindowlayout_basic, null);
		getView();
		/*OnInfoWindowElemTouchListener会获得触摸activity_popcarstatus_layout上的按钮 
		 * 并调整activity_popcarstatus_layout*/
		carDetailesBtnListener = new OnInfoWindowElemTouchListener(carDetailesBtn, 
				  this.getResources().getDrawable(R.drawable.detailes), this.getResources().getDrawable(R.drawable.detailes)){
			@Override
			protected void onClickConfirmed(View v, Marker marker) {
				Intent intent = new Intent(AustraliaTrackingActivity.this, DeviceDetailActivity.class);
				startActivity(intent);
			}
			};
		carDetailesBtn.setOnTouchListener(carDetailesBtnListener);
		// getInfoWindow returns the whole custom popup, so getInfoContents is never consulted.
		// Registering the marker with the wrapper and the touch listener is what lets the details
		// button inside the rendered window respond.
		googleMap.setInfoWindowAdapter(new InfoWindowAdapter() {
				/*getInfoWindow(Marker :toggles the standard info window
				 *(classic white balloon with a tail) is to return null from this 
				 *method, and return an inflated custom layout from getInfoContents(Marker)*/
				@Override
				public View getInfoWindow(Marker marker) {
					carDetailesBtnListener.setMarker(marker);
					mapWrapperLayout.setMarkerWithInfoWindow(marker, PopuInfoWindow);
					return PopuInfoWindow;
					
				}
				@Override
				public View getInfoContents(Marker marker) {
					return null;
				}}
			);
		googleMap.getUiSettings().setZoomControlsEnabled(false);
		UIChangedHandler = new UIChangedHandler();
		// Only chooses the provider here; updates are requested in onResume once the listener
		// exists.
		getLocation();
		locationListener = new LocationListener() {
		@Override
	    public void onStatusChanged(String provider, int status, Bundle extras) {
	    }
		@Override
	    public void onProviderEnabled(String provider) {
	    }
		@Override
	    public void onProviderDisabled(String provider) {
	    }
		@Override
	    public void onLocationChanged(Location location) {
	        if (location != null) {
	        	mylastknowlocation = location;
				Log.i("maplovation", "最新的定位坐标为：" + location.getLatitude() + "  " + location.getLongitude());
	        }
	    }};
		//---------------------------------------------------------------------------
		mProgressDialogDownload = new ProgressDialog(getParent());	
		mProgressDialogDownload.setMessage(res.getText(R.string.app_dialog_downloading));
		mProgressDialogDownload.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialogDownload.setCancelable(true);
		// ---------------------------------------------------------------------------
		this.carDetailesBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AustraliaTrackingActivity.this, DeviceDetailActivity.class);
				startActivity(intent);
			}
		});
				
		leftLog.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the left logo stops any running tracking service and starts it again,
				// which forces a fresh request.
				if (timerService != null) {
					stopService(timerService);
				}
				startTimeService();
			}
		});
		
		button_Back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//图层切换
		this.changeMapTypeBtn = (ImageView)findViewById(R.id.tracking_changeMapTypeBtn);
		changeMapTypeBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Two flags flip together: changeMaptype picks the button icon, and setSatellite
				// switches between hybrid and normal map types.
				if(changeMaptype){
					changeMapTypeBtn.setImageResource(R.drawable.satellitemaptype);
				}else{
					changeMapTypeBtn.setImageResource(R.drawable.maptype);
				}
				changeMaptype = !changeMaptype;
				if (!setSatellite) {
					setSatellite = true;
				    /*These three are Basic map types: Normal, Satellite and Hybrid*/
					googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);//卫星地图
				} else {
					setSatellite = false;
					googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);//普通地图 
				}
			}
		});
		
		this.MylocationBtn = (ImageView)findViewById(R.id.tracking_getMyLocation);
		// Both location buttons are hidden here; getView looks them up but leaves them visible
		// until this point.
		this.MylocationBtn.setVisibility(View.GONE);
		this.CarlocationBtn = (ImageView)findViewById(R.id.tracking_getCarLocation);
		this.CarlocationBtn.setVisibility(View.GONE);
	}
	
	private void getView(){
		this.trackingBasicLayout = (LinearLayout)findViewById(R.id.trackingBasicLayout);
		this.trackingLocationAddressTxt = (TextView)findViewById(R.id.trackingLocationAddress);
		this.trackingTittleTxt = (TextView)findViewById(R.id.main_title_texttitle);
		this.trackingTittleTxt.setTextColor(getResources().getColor(R.color.Color_999999));
		this.trackingTittleTxt.setVisibility(View.VISIBLE);
		popDeviceName = (TextView) PopuInfoWindow.findViewById(R.id.popcarstatus_name);
		popDeviceName.setText(appData.getDeviceName());
		this.popLocationTime = (TextView)PopuInfoWindow.findViewById(R.id.popcarstatus_time);//GPS信息时间
		this.popSpeed = (TextView)PopuInfoWindow.findViewById(R.id.popcarstatus_speed);//GPS信息速度 
		this.imei = (TextView)PopuInfoWindow.findViewById(R.id.popcarstatus_id);//设备号
		this.carDetailesBtn = (ImageView)PopuInfoWindow.findViewById(R.id.maploc_popcarstatus_btn);//详情按钮
		this.carDetailesBtn.setVisibility(View.GONE);
		this.leftLog = (ImageView) findViewById(R.id.main_title_button_leftLog);
		this.leftLog.setImageResource(R.drawable.leftlog);
		this.leftLog.setVisibility(View.VISIBLE);
		
		this.button_Back = (ImageView)findViewById(R.id.main_title_button_left);
		this.button_Back.setImageResource(R.drawable.back_arrow);
		// The launching intent must carry extras. When "Return" is "Login" the back button is
		// hidden, so this screen acts as the first screen after login.
		String returnStr = this.getIntent().getExtras().getString("Return");
		if ("Login".equals(returnStr)) {
			this.button_Back.setVisibility(View.GONE);
		}else{
			this.button_Back.setVisibility(View.VISIBLE);
		}
		this.MylocationBtn = (ImageView)findViewById(R.id.tracking_getMyLocation);
		this.CarlocationBtn = (ImageView)findViewById(R.id.tracking_getCarLocation);
	}
	
	private void setView(){
		trackingTittleTxt.setText(addressStr);
		// Assumes a broadcast has already filled trackingMod; a null date here throws, and the
		// handler's catch then dismisses the spinner.
		this.popLocationTime.setText(trackingMod.deviceUtcDate.trim());
		TimeZone tz = TimeZone.getDefault();
		String timezoneStr = tz.getID();
		String[] timezone = timezoneStr.split("/");	
		// The metric branch is the default when the preference has never been set.
		if(sp.getBoolean("Meter_CheckBox", true)){
			this.popSpeed.setText(res.getString(R.string.popcarstatus_speed) 
					+ " " + CaseData.StrToIntKm(trackingMod.speed) +" "+ res.getString(R.string.app_unit));//公里
		}else{
			DecimalFormat df = new DecimalFormat("##0");
			// Converts km/h to mph and rounds to a whole number, for example "100" × 0.6213712 =
			// 62.137… shown as "62 mi/h".
			this.popSpeed.setText(res.getString(R.string.popcarstatus_speed) 
					+ df.format(Double.valueOf(trackingMod.speed) * 0.6213712) + " mi/h");//英里
		}
		this.imei.setText("ID: "+ sp.getString("deviceIMEI", ""));
	}
	
	
	public static int getPixelsFromDp(Context context, float dp) {
	    final float scale = context.getResources().getDisplayMetrics().density;
	    // Adding 0.5 before truncating rounds to the nearest pixel. 59 dp at density 1.5 gives
	    // 88.5 + 0.5 = 89.
	    return (int) (dp * scale + 0.5f);
	}
	
	/**
	 * 获取GPS位置
	 */
	private void getLocation(){
		// 获取 LocationManager 服务  
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);  
        // 查找到服务信息  
        Criteria criteria = new Criteria();  
        // Prefers a fine, low-power provider with no altitude or bearing. Passing true to
        // getBestProvider limits the choice to providers that are enabled.
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(false);  
        criteria.setBearingRequired(false);  
        criteria.setCostAllowed(true);  
        criteria.setPowerRequirement(Criteria.POWER_LOW); 
        provider = locationManager.getBestProvider(criteria, true);
	}
	
	/*
	 * 记录新的位置
	 * */
	 private void updateToNewLocation(Location myLocation) {  
		// Logs the coordinates of a non-null fix. The GeoPoint built here is local and is never
		// stored.
		if(myLocation != null){
			GeoPoint mylocation_geoPoint = new GeoPoint(
			(int) myLocation.getLatitude() * 1000000, (int) myLocation.getLongitude() * 1000000);
			Log.i("LocationPoint", myLocation.getLatitude() + "<=====>" + myLocation.getLongitude());
		}
    }

	 
	 /**
	  * 开启服务
	  * */
	private void startTimeService(){
		//启动服务，获取GPS信息
		Log.i("MainActivity.startTimeService", "In");
		timerService = new Intent(Constant.TRACKING_ACTION);
		// Restricting the action intent to this package makes it explicit, which startService
		// requires on newer Android releases.
		timerService.setPackage(getPackageName());
		startService(timerService);
	}

	//当rtivity获得焦点并可与用户交互时调用
	@Override
	protected void onResume() {
		// Shows the dialog and restarts the service, then asks the chosen provider, if one was
		// enabled, for fixes at least 3000 ms and 1 m apart. onPause undoes both.
		mProgressDialogDownload.show();
		startTimeService();
		 //每隔3秒定位一次  
		if (provider != null) {// none is enabled while location services are off
			locationManager.requestLocationUpdates(provider, 3000, 1, locationListener);
		}
		//设备从网络接收一些GPS信息的广播注册
		trackingRecever = new TrackingReceiver();
		// The receiver listens for the same action string the service was started with, so results
		// from the service come back through TrackingReceiver.
		IntentFilter trackingFilter = new IntentFilter();
		trackingFilter.addAction(Constant.TRACKING_ACTION);
		registerReceiver(trackingRecever, trackingFilter);
		System.out.println("TrackingActivity --->onResume");
		super.onResume();
	}
	
	//当Activity不在前台时，更新活动被暂停调用
	@Override
	protected void onPause() {
		//关闭接收器
		try {
				// Wrapped in a try block because unregisterReceiver throws if the receiver is not
				// registered.
				unregisterReceiver(trackingRecever);
			} catch (Exception e) {
		}
		// Location updates are removed here because onResume requests them again.
		locationManager.removeUpdates(locationListener);
		if (timerService != null) {
			stopService(timerService);
		}
		System.out.println("TrackingActivity --->onPause");
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		Log.i("TrackingActivity.onDestroy", "In");
		if (timerService != null) {
			stopService(timerService);
		}
		super.onDestroy();
	}
		
	/**
	 * @describtion
	 * 接收器
	 */
	public class TrackingReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reads the status, defaulting to 2002 when the extra is absent, and the serialized
			// TrackingModel. It then starts the address lookup and posts an empty message, and the
			// handler draws from the shared fields.
			if (intent.getAction().equals(Constant.TRACKING_ACTION)) {
				state = intent.getIntExtra("state", 2002);
				bundle = intent.getExtras();
				trackingMod = (TrackingModel) bundle.getSerializable("TrackingMod");
				Log.e("trackingMod", trackingMod+"");
				AsyncGetTrackingAdress asyncTrackingAdress = new AsyncGetTrackingAdress();
				asyncTrackingAdress.execute(0);//得到追踪位置地址。
				Message msg = UIChangedHandler.obtainMessage();
				UIChangedHandler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Created on the main thread in onCreate, so messages run on the UI thread, where map and view
	 * calls are allowed.
	 */
	class UIChangedHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			try {
				if(state == 0){
					// Picks the marker drawable from the fix's icon field through CaseData.
					IconId = caseData.returnTrackingIconInt(AustraliaTrackingActivity.this, "icon", "status", trackingMod.icon, 1);
					if(latLngPoint == null){
						// Clears everything, including earlier polylines, before adding the new
						// marker. That is why the loop below redraws the whole path each time.
						googleMap.clear();//清除地图上所有Overlays, markers, polylines. 
						latLngPoint = new LatLng(Double.parseDouble(trackingMod.latitude), Double.parseDouble(trackingMod.longitude));
						/* Adds a marker to the map*/
						Marker marker = googleMap.addMarker(new MarkerOptions()
						.position(latLngPoint)
						.icon(BitmapDescriptorFactory.fromResource(IconId))
						.infoWindowAnchor(0.5f, 0.5f));
						//将相机移动到新的位置
						CameraPosition cameraPosition = new CameraPosition.Builder().target(latLngPoint).zoom(15.0f).build();
						googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
						setView();
						// setView runs before showInfoWindow so the popup is rendered with the new
						// time, speed and ID.
						marker.showInfoWindow();
						latLngPointList.add(latLngPoint);
						latLngPoint = null;
					}
					size = latLngPointList.size();
					if(size >= 2){
						/* For each line that adds, it's color, width are: Color.GREEN, 5。 */
						for (int i = 1; i <size; i++) {
							googleMap.addPolyline(new PolylineOptions()
							.add(latLngPointList.get(i -1), latLngPointList.get(i))
							.width(5).color(Color.GREEN)
							.geodesic(true));
						}
					}
					mProgressDialogDownload.dismiss();
				}else{
					// Maps the non-zero status to a message through CaseData, shows it, and stops
					// the polling service so no more broadcasts arrive.
					toastStr = caseData.returnStr(AustraliaTrackingActivity.this, "state", state);
					Toast.makeText(AustraliaTrackingActivity.this,
					toastStr, Toast.LENGTH_LONG).show();
					stopService(timerService);
					mProgressDialogDownload.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
				mProgressDialogDownload.dismiss();
			}
		}
	}

	class AsyncGetTrackingAdress extends AsyncTask<Integer, Integer, String>{
		@Override
		protected String doInBackground(Integer... params) {
			try {
				// First asks GetAddressDAL for the address in the chosen language. Any exception
				// is only printed.
				getAddress.getAddressData(AustraliaTrackingActivity.this, trackingMod.latitude, trackingMod.longitude, LanguageStr);
				addressStr = getAddress.returnAddress();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// The ConvertUtil lookup takes longitude first. When it succeeds, its result
				// replaces the one from GetAddressDAL.
				addressStr = ConvertUtil.getAddress(Double.valueOf(trackingMod.longitude),
						Double.valueOf(trackingMod.latitude));
				Log.i("Address","地址："+addressStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread after the lookup, so the title shows whichever address was
			// stored last, possibly null.
			trackingTittleTxt.setText(addressStr);
			super.onPostExecute(result);
		}
		
	}
	
	
	/**
	 * Stores only the two endpoints passed to its constructor; no drawing is defined in this
	 * class.
	 */
	class LineOverlay extends Overlay{
		private GeoPoint Begin;
		private GeoPoint End;
		public LineOverlay(){
		}
		
		public LineOverlay(GeoPoint begin, GeoPoint end){
			Begin = begin;
			End = end;
		}
	}

}
