/*
 * Shows the stored positions of the user's devices as markers on a Google map, with one shared
 * pop-up view that gives the selected device's name and status. onCreate wires the title bar and
 * pop-up views, installs the pop-up button listeners and the info window adapter, then reads the
 * device rows from SQLite and hands them to drawPoint. drawPoint appends each drawable row to
 * LatLngList, inLocationList and MarkList at the same index. mCount is the selection index into
 * all three lists, and marker taps, the two arrow buttons, showPopW and setView all read or move
 * it. The map-type button switches between hybrid and normal maps.
 */
package com.peltera.NewGps2013_Google_OBD.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.maps.MapActivity;
import com.peltera.NewGps2013_Google_OBD.logic.DeviceDAL;
import com.peltera.NewGps2013_Google_OBD.logic.DeviceSQLiteDAL;
import com.peltera.NewGps2013_Google_OBD.model.DeviceStatusModel;
import com.peltera.NewGps2013_Google_OBD.model.DeviceStatusSEModel;
import com.peltera.NewGps2013_Google_OBD.util.AppData;
import com.peltera.NewGps2013_Google_OBD.util.CaseData;
import com.peltera.NewGps2013_Google_OBD.util.Constant;
import com.peltera.NewGps2013_Google_OBD.util.MapWrapperLayout;
import com.peltera.NewGps2013_Google_OBD.util.OnInfoWindowElemTouchListener;
import com.peltera.NewGps2014_Australia_Google_OBD.R;

import java.util.ArrayList;
import java.util.List;

public class MapLocationActivity extends MapActivity {
	private GoogleMap googleMap;
	private MapFragment mapFragment;
	private MapWrapperLayout mapWrapperLayout;
	private ViewGroup infoWindow;
	private OnInfoWindowElemTouchListener carDetailesBtnListener;
	private ImageView leftLog;
	/**
	 * isAll is only passed to deviceDAL.getDeviceData; setSatellite records whether the hybrid map
	 * is currently shown.
	 */
	private boolean isAll = false, setSatellite = false, getManLocation = false;
	private AppData appData;
	private TextView carsMonitor_tittleTxt;
	private int latitude, longitude;
	/**
	 * inLocationList holds only the rows drawPoint actually drew, so its indexes match LatLngList
	 * and MarkList, unlike locationList.
	 */
	private ArrayList<DeviceStatusModel> locationList, inLocationList;
	private ArrayList<DeviceStatusSEModel> locationSEList;
	private DeviceDAL deviceDAL;
	private DeviceSQLiteDAL deviceSQLiteDAL;
	private Context context;
	private String userStr;
	private int userIdInt, typeIdInt, IconId;
	private ImageView forwardBtn, backwardBtn, detailBtn, carDetailesBtn,
			changeMapTypeBtn, getNowLocationBtn;
	private CaseData caseData;
	private List<LatLng> LatLngList;
	private List<Marker> MarkList;
	private TextView nameTxt, accTxt, statusTxt;
	/**
	 * Index of the selected device in LatLngList, MarkList and inLocationList; starts at the first
	 * drawn device.
	 */
	private int mCount = 0;
	private Resources res;
	private OnInfoWindowElemTouchListener detailBtnListener;

	private Location mylastknowlocation;
	private LocationListener locationListener;
	private LocationManager locationManager;
	private String provider;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map);
		context = this;
		caseData = new CaseData();
		LatLngList = new ArrayList<LatLng>();
		MarkList = new ArrayList<Marker>();
		inLocationList = new ArrayList<DeviceStatusModel>();
		appData = (AppData) this.getApplication();
		res = this.getResources();
		typeIdInt = appData.getLoginType();

		mapFragment = (MapFragment) getFragmentManager().findFragmentById(
				R.id.GoogleMap);
		mapWrapperLayout = (MapWrapperLayout) findViewById(R.id.Mapview_google);
		googleMap = mapFragment.getMap();
		// The wrapper receives 59 dp converted to pixels for the current screen density (see
		// getPixelsFromDp).
		mapWrapperLayout.init(googleMap,
				getPixelsFromDp(this, 39 + 20));
		infoWindow = (ViewGroup) getLayoutInflater().inflate(
				R.layout.maplocation_popwindowlayout_basic, null);
		// Must run before the listeners below are built, because detailBtn and the text views are
		// looked up inside infoWindow here.
		getView();

		// For login type 0 the selected device's id and name are stored in AppData before
		// DeviceDetailActivity opens.
		carDetailesBtnListener = new OnInfoWindowElemTouchListener(detailBtn,
				this.getResources().getDrawable(R.drawable.detailes),
				this.getResources().getDrawable(R.drawable.detailes)) {
			@Override
			protected void onClickConfirmed(View v, Marker marker) {
				if (typeIdInt == 0) {
					appData.setDeviceID(inLocationList.get(mCount).id);
					appData.setDeviceName(inLocationList.get(mCount).name);
				}
				Intent intent = new Intent(MapLocationActivity.this,
						DeviceDetailActivity.class);
				startActivity(intent);

			}
		};

		detailBtn.setOnTouchListener(carDetailesBtnListener);
		// Opens TrackingTabhostActivity with extra "Return" = "MapLocation", after storing the
		// selected device for login type 0, as above.
		detailBtnListener = new OnInfoWindowElemTouchListener(detailBtn,
				this.getResources().getDrawable(R.drawable.detail),
				this.getResources().getDrawable(R.drawable.detail)) {
			@Override
			protected void onClickConfirmed(View v, Marker marker) {
				if (typeIdInt == 0) {
					appData.setDeviceID(inLocationList.get(mCount).id);
					appData.setDeviceName(inLocationList.get(mCount).name);
				}
				final Intent intent = new Intent(MapLocationActivity.this,
						TrackingTabhostActivity.class);
				intent.putExtra("Return", "MapLocation");
				startActivity(intent);

			}
		};

		detailBtn.setOnTouchListener(detailBtnListener);

		// Every marker gets the same infoWindow view; because getInfoWindow returns non-null,
		// getInfoContents is not used. Both listeners are told which marker the window belongs to.
		googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
			@Override
			public View getInfoContents(Marker marker) {
				return null;
			}

			@Override
			public View getInfoWindow(Marker marker) {
				// Setting up the infoWindow with current's marker info

				detailBtnListener.setMarker(marker);
				carDetailesBtnListener.setMarker(marker);
				mapWrapperLayout.setMarkerWithInfoWindow(marker, infoWindow);
				return infoWindow;
			}
		});

		googleMap.getUiSettings().setZoomControlsEnabled(true);
		googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				// drawPoint sets each title to the marker's list index, so parsing it gives the
				// matching position in all three lists. Returning false keeps the map's default
				// tap handling.
				mCount = Integer.parseInt(marker.getTitle());
				showPopW(LatLngList.get(mCount));
				setView(mCount);

				return false;
			}

		});

		forwardBtn = (ImageView) findViewById(R.id.forwardBtn);
		forwardBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Steps to the previous device and wraps from the first to the last: with 3
				// devices, mCount 0 becomes 2; with one device it stays 0.
				if (LatLngList.isEmpty()) return;// 没有设备
				if (mCount != 0) {
					mCount = mCount - 1;
				} else {
					if (LatLngList.size() > 1) {
						mCount = LatLngList.size() - 1;
					} else {
						mCount = 0;
					}

				}

				showPopW(LatLngList.get(mCount));
				setView(mCount);

			}
		});

		backwardBtn = (ImageView) findViewById(R.id.backwardBtn);
		backwardBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Steps to the next device and wraps from the last to the first: with 3 devices,
				// mCount 2 becomes 0.
				if (LatLngList.isEmpty()) return;// 没有设备
				if (LatLngList.size() > 1) {
					if (mCount == LatLngList.size() - 1) {
						mCount = 0;
					} else {
						mCount = mCount + 1;
					}
				} else {
					mCount = 0;
				}
				showPopW(LatLngList.get(mCount));
				setView(mCount);
			}
		});

		changeMapTypeBtn = (ImageView) findViewById(R.id.changeMapTypeBtn);
		changeMapTypeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Alternates hybrid and normal map types; the button image is the same in both
				// states.
				if (!setSatellite) {
					setSatellite = true;
					googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
					changeMapTypeBtn.setImageResource(R.drawable.maptype);
				} else {
					setSatellite = false;
					googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
					changeMapTypeBtn.setImageResource(R.drawable.maptype);
				}
			}
		});

		// Any failure here, including LatLngList.get(0) when no device was drawn, is printed and
		// ignored, so the map still opens.
		try {
			deviceSQLiteDAL = new DeviceSQLiteDAL();

			if (typeIdInt == 0) {
				userIdInt = appData.getUserID();

			} else {
				userIdInt = appData.getDeviceID();

			}
			// The SQLite key is the id with the login type appended as text, e.g. id 12 with type
			// 0 gives "120".
			userStr = String.valueOf(userIdInt) + typeIdInt;
			drawPoint(getLocationList(userStr));
			showPopW(LatLngList.get(mCount));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rounds to the nearest pixel: 59 dp at density 1.5 gives (int)(88.5 + 0.5) = 89.
	 */
	public static int getPixelsFromDp(Context context, float dp) {
		final float DENSITY = context.getResources().getDisplayMetrics().density;
		return (int) (dp * DENSITY + 0.5f);
	}

	/**
	 * If the DAL call throws, the freshly created empty list is returned; otherwise the DAL's list
	 * is returned.
	 */
	private ArrayList<DeviceStatusModel> getLocationList(String userStr) {
		try {
			locationList = new ArrayList<DeviceStatusModel>();
			locationList = deviceSQLiteDAL.getDeviceLocation(context, userStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return locationList;
	}

	/**
	 * Skips rows with status 0 or 4, and rows whose lat or lng text is exactly "0.0" or "-1.0".
	 * The check compares strings, so "0" would pass. Each kept row is appended to all three lists
	 * in the same step, so indexes stay aligned.
	 */
	private void drawPoint(ArrayList<DeviceStatusModel> locationList) {
		int count = locationList.size();
		for (int i = 0; i < count; i++) {
			if (locationList.get(i).status != 0
					&& locationList.get(i).status != 4) {
				if (!locationList.get(i).lat.equals("0.0")
						&& !locationList.get(i).lng.equals("0.0")
						&& !locationList.get(i).lat.equals("-1.0")
						&& !locationList.get(i).lng.equals("-1.0")) {
					IconId = caseData.returnIconInt(context, "icon", "status",
							locationList.get(i).icon, locationList.get(i).status);
					Drawable obIcon = this.getResources().getDrawable(IconId);
					obIcon.setBounds(0, 0, obIcon.getIntrinsicWidth() + 20,
							obIcon.getIntrinsicHeight() + 20);
					BitmapFactory.decodeResource(
							context.getResources(), IconId);

					LatLngList.add(new LatLng(Double
							.parseDouble((locationList.get(i).lat)), Double
							.parseDouble(locationList.get(i).lng)));
					inLocationList.add(locationList.get(i));
					// The title holds the marker's index in MarkList/LatLngList/inLocationList
					Marker obMarker = googleMap.addMarker(new MarkerOptions()
							.title(String.valueOf(MarkList.size()))
							.position(
									new LatLng(Double
											.parseDouble(locationList.get(i).lat),
											Double.parseDouble(locationList
													.get(i).lng)))
							.icon(BitmapDescriptorFactory.fromResource(IconId))
							.infoWindowAnchor(0.5f, 0.5f));
					MarkList.add(obMarker);
				}
			}
		}

	}

	/**
	 * setView runs first so the shared view holds the selected device's text before showInfoWindow
	 * renders it. The camera centres on the point at zoom 1, and only marker mCount keeps its
	 * pop-up open.
	 */
	private void showPopW(LatLng latLng) {
		setView(mCount);
		CameraPosition cameraPosition = new CameraPosition.Builder()
				.target(latLng).zoom(1f)
				.build();
		googleMap.animateCamera(CameraUpdateFactory
				.newCameraPosition(cameraPosition));
		for(int i=0;i<MarkList.size();i++)
		{
			if(i==mCount)
			{
				MarkList.get(i).showInfoWindow();
			}
			else
			{
				MarkList.get(i).hideInfoWindow();
			}
		}
	}

	/**
	 * The acc line is filled here but hidden in getView; status text comes from CaseData using the
	 * numeric status.
	 */
	private void setView(int mCount) {
		nameTxt.setText(inLocationList.get(mCount).name);
		accTxt.setText(res.getString(R.string.acc_statue)
				+ caseData.returnStr(context, "acc",
						inLocationList.get(mCount).acc));
		
		String statusStr = caseData.returnStr(context, "status",
				inLocationList.get(mCount).status);
		statusTxt.setText(statusStr);
	}

	@Override
	protected void onPause() {
		try {
			// Any exception is printed and ignored, so super.onPause always runs.
			locationManager.removeUpdates(locationListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		try {
			// Asks for updates at most every 30 ms with no minimum distance; errors are printed
			// and ignored.
			locationManager.requestLocationUpdates(provider, 30, 0,
					locationListener);
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onResume();
	}

	private void getView() {
		// 标题栏

		carsMonitor_tittleTxt = ((TextView) findViewById(R.id.main_title_texttitle));
		carsMonitor_tittleTxt.setVisibility(View.VISIBLE);
		carsMonitor_tittleTxt.setText(R.string.app_carsmonitorTittle);

		leftLog = (ImageView) findViewById(R.id.main_title_button_leftLog);
		leftLog.setImageResource(R.drawable.leftlog);
		leftLog.setVisibility(View.VISIBLE);
		nameTxt = (TextView) infoWindow
				.findViewById(R.id.maploc_popcarstatus_name);
		accTxt = (TextView) infoWindow.findViewById(R.id.maploc_popcarstatus_acc);
		accTxt.setVisibility(View.GONE);
		statusTxt = (TextView) infoWindow
				.findViewById(R.id.maploc_popcarstatus_status);

		detailBtn = (ImageView) infoWindow
				.findViewById(R.id.maploc_popcarstatus_btn);

		carDetailesBtn = (ImageView) infoWindow
				.findViewById(R.id.maploc_popcardetail_btn);
		carDetailesBtn.setVisibility(View.GONE);

	}

	/**
	 * Fetches fresh device data through deviceDAL. Each record is written to SQLite only when the
	 * fetched count equals the count stored for userStr. Any exception turns the result into the
	 * fail tag.
	 */
	class AsyncSQL extends AsyncTask<String, Integer, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			try {
				if (params[0].equals(Constant.ASYNCTASK_LOCATION_ACTION)) {
					deviceDAL.getDeviceData(context, userIdInt, typeIdInt,
							isAll);

					locationSEList = deviceDAL.returnDeviceSEList();
					if (locationSEList.size() == deviceSQLiteDAL
							.selDeviceByUserStrRInt(context, userStr)) {
						for (int i = 0; i < locationSEList.size(); i++) {
							deviceSQLiteDAL.updateDevicesByDeviceIDAll(context,
									locationSEList.get(i), userStr);
						}
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
				return Constant.ASYNCTASKBACK_TAG_FAIL;
			}
			return Constant.ASYNCTASKBACK_TAG_SUCCESS;
		}

		@Override
		protected void onPostExecute(Integer statusTagInt) {
			if (statusTagInt != Constant.ASYNCTASKBACK_TAG_SUCCESS) {

				if (statusTagInt == Constant.ASYNCTASKBACK_TAG_FAIL) {
				} else {
				}
			}

			super.onPostExecute(statusTagInt);
		}

	}

	/**
	 * MapActivity requires this; false reports that no route is drawn.
	 */
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

}
