/*
 * Shows the vehicle's latest position on a Google map and lets the user add, update or delete one
 * circular geofence around it. On start, a progress dialog opens and two background tasks run side
 * by side. One loads the device position and marks it on the map. The other loads the device's
 * geofence list and, if the list is not empty, draws the first fence and switches the screen to
 * edit mode. The shared flag isExistNewGeoFecne decides whether confirm adds or updates a fence,
 * whether reset deletes one, and whether the seek bar may change the radius. The radius is kept as
 * a seek bar step times 100 metres.
 */
package com.peltera.NewGps2013_Google_OBD.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.peltera.NewGps2013_Google_OBD.logic.DelectGeoFenceDAL;
import com.peltera.NewGps2013_Google_OBD.logic.GetGeofenceListDAL;
import com.peltera.NewGps2013_Google_OBD.logic.GetLocationDAL;
import com.peltera.NewGps2013_Google_OBD.logic.SendGeoFenceDAL;
import com.peltera.NewGps2013_Google_OBD.logic.UpdateGeofenceDAL;
import com.peltera.NewGps2013_Google_OBD.model.GeofenceModel;
import com.peltera.NewGps2013_Google_OBD.model.TrackingModel;
import com.peltera.NewGps2013_Google_OBD.util.AppData;
import com.peltera.NewGps2013_Google_OBD.util.CaseData;
import com.peltera.NewGps2013_Google_OBD.util.MapWrapperLayout;
import com.peltera.NewGps2014_Australia_Google_OBD.R;

import java.util.ArrayList;

/**
 * Although it extends MapActivity, all drawing goes to the GoogleMap taken from a MapFragment in
 * onCreate.
 */
public class AustraliaGeoFecneMapSet extends MapActivity {
	private ImageView leftLog;
	private Button comfirmBtn, resetBtn;
	private TextView radiusTxt, tittleCenterTxt, radiusMaxTxt;
	private SeekBar radiusSeekBar;
	private LatLng GeoFenLatlng;
	private LatLng CarLocationLatlng;
	private int deviceInt, geofenceID;
	private Context context;
	private GeoPoint geoPointCircle;
	/**
	 * The file holds the "Meter_CheckBox" flag. When it is true, which is also the default if it
	 * is unset, radii are shown in metres and kilometres; when false, they are shown in feet and
	 * miles.
	 */
	private final String PREFS_NAME = "MY_GPS_UserInfo";
	private SharedPreferences sp;
	/**
	 * Radius measured in seek bar steps of radiusUnit metres. The start value and minimum of 3
	 * means 300 m.
	 */
	private int radiusInt = 3;
	/**
	 * MapActivity requires this; it returns false because the screen shows no route.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}
	private String timeZoneStr;
	private GetLocationDAL getLocationDAL;
	private TrackingModel trackingModel;
	private SendGeoFenceDAL sendGeoFenceDAL;
	private UpdateGeofenceDAL updateGeofenceDAL;
	private DelectGeoFenceDAL delectGeoFenceDAL;
	private GetGeofenceListDAL getGeofenceListDAL;
	private ArrayList<GeofenceModel> defultgeofenceModelList;
	private AppData appData;
	private MapWrapperLayout mapWrapperLayout;
	private ProgressDialog mProgressDialogSend;
	/**
	 * Metres per seek bar step. Every radius sent to the server or drawn on the map is radiusInt
	 * times this value.
	 */
	private int radiusUnit = 100;
/**
 * Each task is created again before every run, because an AsyncTask executes only once. These
 * fields therefore always hold the latest instance, which the dialog's cancel listener stops.
 */
private AsyncGetLoc asyncGetLoc;
private AsyncGetGeofenceList asyncGetGeofenceList;
private AsyncSendGeoFence asyncSendGeoFence;
private AsyncDelectGeoFence asyncDelectGeoFence;
private AsyncUpdateGeofence asyncUpdateGeofence;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.australiageofenceset);
		sp = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		CaseData.changeFonts((ViewGroup) this.getWindow().getDecorView(), this);
		context = AustraliaGeoFecneMapSet.this;
		appData = ((AppData) getApplicationContext());
		trackingModel = new TrackingModel();
		getLocationDAL = new GetLocationDAL();
		sendGeoFenceDAL = new SendGeoFenceDAL();
		delectGeoFenceDAL = new DelectGeoFenceDAL();
		updateGeofenceDAL=new UpdateGeofenceDAL();
asyncGetLoc = new AsyncGetLoc();
asyncGetGeofenceList=new AsyncGetGeofenceList();
asyncSendGeoFence = new AsyncSendGeoFence();
asyncDelectGeoFence = new AsyncDelectGeoFence();
asyncUpdateGeofence = new AsyncUpdateGeofence();
		// The device id and time zone are read once here, and every background task uses them.
		deviceInt = appData.getDeviceID();
		timeZoneStr = appData.getTimeZone();
		mapFragment = (MapFragment) getFragmentManager().findFragmentById(
				R.id.GoogleMap);
		mapWrapperLayout = (MapWrapperLayout) findViewById(R.id.map_relative_layout);
		googleMap = mapFragment.getMap();
		// Offsets the wrapper by 59 dp, converted to pixels for this screen's density.
		mapWrapperLayout.init(googleMap, getPixelsFromDp(this, 50 + 9));

		// Enable zoom controls on the map
		googleMap.getUiSettings().setZoomControlsEnabled(true);
		tittleCenterTxt = (TextView) findViewById(R.id.main_title_texttitle);
		tittleCenterTxt.setVisibility(View.VISIBLE);
		leftLog = (ImageView) findViewById(R.id.main_title_button_leftLog);
		leftLog.setImageResource(R.drawable.leftlog);
		leftLog.setVisibility(View.VISIBLE);

		radiusTxt = (TextView) findViewById(R.id.geoFence_SeekBar_CurrentTxt);
		radiusMaxTxt = (TextView) findViewById(R.id.geoFence_SeekBar_MaxTxt);
		// Metric example: at step 3 the label reads "300M". At step 10 it reads "1.0KM", because
		// steps above 9 are divided by 1000.0.
		if (sp.getBoolean("Meter_CheckBox", true)) {
			radiusMaxTxt.setText("2KM");
			if (radiusInt > 9) {
				radiusTxt.setText(((radiusInt * radiusUnit) / 1000.0) + "KM");
			} else {
				radiusTxt.setText((radiusInt * radiusUnit) + "M");
			}
		} else {
			radiusMaxTxt.setText("1.24Miles");
			if (radiusInt <= 3) {
				radiusTxt.setText("984Feet");
			} else {
				// Step 3 or below shows a fixed "984Feet", which is 300 m × 3.28. Higher steps
				// print the double product, for example about 1640 for step 5.
				radiusTxt.setText((radiusInt * radiusUnit * 3.28) + "Feet");
			}
		}
		comfirmBtn = (Button) findViewById(R.id.geoFenceComfirmBtn);
		comfirmBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Once a geofence exists, the button updates that geofence by its id instead of
				// creating a new one. Both are centred on the car, so nothing is sent without its
				// position.
				if (CarLocationLatlng == null) {
					Toast.makeText(context, "No Data", Toast.LENGTH_LONG).show();
				} else if (isExistNewGeoFecne) {
					asyncUpdateGeofence = new AsyncUpdateGeofence();
					asyncUpdateGeofence.execute();
					mProgressDialogSend.show();
				} else{
					asyncSendGeoFence = new AsyncSendGeoFence();
					asyncSendGeoFence.execute();
					mProgressDialogSend.show();
				}
			}     
		});
		resetBtn = (Button) findViewById(R.id.geoFenceResetBtn);
		resetBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isExistNewGeoFecne) {
				asyncDelectGeoFence = new AsyncDelectGeoFence();
				asyncDelectGeoFence.execute(0);
				mProgressDialogSend.show();
			}else {
				Toast.makeText(context, "No geofence currently set...", Toast.LENGTH_SHORT).show();
			}
			}
		});
		// A single dialog serves every task. Each task's onPostExecute dismisses it, except
		// AsyncGetLoc.
		mProgressDialogSend = new ProgressDialog(this.getParent());
		mProgressDialogSend.setMessage(getResources().getString(
				R.string.app_dialog_sending));
		mProgressDialogSend.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialogSend.setCancelable(true);
		// Cancelling the dialog cancels all five tasks. A task that was never executed or has
		// already finished ignores the cancel.
		mProgressDialogSend.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
 asyncGetLoc.cancel(true);
 asyncGetGeofenceList.cancel(true);
 asyncSendGeoFence.cancel(true);
 asyncDelectGeoFence.cancel(true);
 asyncUpdateGeofence.cancel(true);
			}
		});

		radiusSeekBar = (SeekBar) findViewById(R.id.geoFenceSeekBar);
		radiusSeekBar.setProgress(radiusInt);
		radiusSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (!isExistNewGeoFecne) {
					// Seek bar positions below 3 are clamped to step 3, so a new fence is never
					// smaller than 300 m.
					if (progress < 3) {
						radiusInt = 3;
					} else {
						radiusInt = progress;
					}
					if (sp.getBoolean("Meter_CheckBox", true)) {
						radiusMaxTxt.setText("2KM");
						if (radiusInt > 9) {
							radiusTxt.setText(((radiusInt * radiusUnit) / 1000.0)  + "KM");
						} else {
							radiusTxt.setText((radiusInt * radiusUnit)  + "M");
						}
					} else {
						radiusMaxTxt.setText("1.24Miles");
						if (radiusInt <= 3) {
							radiusTxt.setText("984Feet");
						} else {
							radiusTxt
									.setText((radiusInt * radiusUnit * 3.28) + "Feet");
						}
					}
					// Redraws the preview circle at the new radius. This draws nothing until the
					// car position is known.
					DrawableGeoFence();
				}
			}
		});
		// Location and fence list load in parallel. The dialog is closed by AsyncGetGeofenceList,
		// whichever task finishes first.
		mProgressDialogSend.show();
		asyncGetLoc = new AsyncGetLoc();
		 asyncGetLoc.execute(0);
		 asyncGetGeofenceList = new AsyncGetGeofenceList();
		 asyncGetGeofenceList.execute();
	}

	/**
	 * Adds the car marker without clearing the map. When a fence already exists, its marker and
	 * this one are shown together.
	 */
	private void addRedOItem() {
		googleMap.addMarker(new MarkerOptions()
				.position(CarLocationLatlng)
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.historymark)).anchor(0.5f, 0.5f));
		CameraPosition cameraPosition = new CameraPosition.Builder()
		.target(CarLocationLatlng).zoom(15).build();

googleMap.moveCamera(CameraUpdateFactory
		.newCameraPosition(cameraPosition));
	}

	private Circle circle;

	/**
	 * Clears every marker and circle, then redraws the marker and the circle around the car
	 * position. Until AsyncGetLoc has set CarLocationLatlng, nothing is drawn.
	 */
	private void DrawableGeoFence() {
		if (CarLocationLatlng == null) {
			return;
		}
		// Any exception from clear is ignored, so the marker and circle are still drawn.
		try {
			googleMap.clear();
		} catch (Exception e) {
		}
		googleMap.addMarker(new MarkerOptions()
				.position(CarLocationLatlng)
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.historymark)).anchor(0.5f, 0.5f));
		// This is the point you want the circle to be drawn around.
		circle = googleMap.addCircle(new CircleOptions()
				.center(CarLocationLatlng).radius(radiusInt * radiusUnit)
				.strokeColor(Color.argb(140, 73, 190, 212))
				.fillColor(Color.argb(140, 73, 190, 212)));
		CameraPosition cameraPosition = new CameraPosition.Builder()
				.target(CarLocationLatlng).zoom(15).build();
		googleMap.moveCamera(CameraUpdateFactory
				.newCameraPosition(cameraPosition));
	}

	/**
	 * Draws the stored fence around GeoFenLatlng, not the car. Its radius comes from radiusInt,
	 * which has been rounded down to whole steps.
	 */
	private void addGeoFence() {
		googleMap.addMarker(new MarkerOptions()
				.position(GeoFenLatlng)
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.historymark)).anchor(0.5f, 0.5f));
		circle = googleMap.addCircle(new CircleOptions()
				.center(GeoFenLatlng).radius(radiusInt * radiusUnit)
				.strokeColor(Color.argb(140, 73, 190, 212))
				.fillColor(Color.argb(140, 73, 190, 212)));
		CameraPosition cameraPosition = new CameraPosition.Builder()
				.target(GeoFenLatlng).zoom(15).build();

		googleMap.moveCamera(CameraUpdateFactory
				.newCameraPosition(cameraPosition));
	}
	public static int getPixelsFromDp(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel. For example, 59 dp at density 1.5 gives (int)(88.5 + 0.5) =
		// 89.
		return (int) (dp * scale + 0.5f);
	}
 	/**
 	 * Loads the device's latest position in the background. On success it sets CarLocationLatlng,
 	 * which confirm, update and the preview circle all need.
 	 */
 	class AsyncGetLoc extends AsyncTask<Integer, Integer, TrackingModel> {
		@Override
		protected TrackingModel doInBackground(Integer... params) {
			getLocationDAL.getDeviceLocData(context, deviceInt, timeZoneStr,
					"Google");
			trackingModel = getLocationDAL.returnTrackingModel();
			return trackingModel;
		}

		@Override
		protected void onPostExecute(TrackingModel trackingModel) {
			try {
				// A null model or unparsable latitude/longitude text ends in the "No Data" toast.
				// CarLocationLatlng then keeps its old value, which is null on first load.
				CarLocationLatlng = new LatLng(Double
						.parseDouble(trackingModel.latitude), Double
						.parseDouble(trackingModel.longitude));
				addRedOItem();
			} catch (Exception e) {
				Toast.makeText(context, "No Data", Toast.LENGTH_LONG).show();
			}
		}
	}
 	class AsyncGetGeofenceList extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected Integer doInBackground(Integer... params) {
			// A new DAL is made on every run, so each list read comes from a fresh fetch.
			getGeofenceListDAL = new GetGeofenceListDAL();
			getGeofenceListDAL.getGeofenceList(context, deviceInt, appData
					.getTimeZone());
			// Always returns 0, so the onPostExecute branch below always runs.
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 0) {
				defultgeofenceModelList = getGeofenceListDAL
						.returnGeofenceModelList();
				if (defultgeofenceModelList.size()>0) {
					// Only the first fence in the list is used; any others are ignored.
					GeoFenLatlng=new LatLng(Double.parseDouble(defultgeofenceModelList.get(0).latitude), Double.parseDouble(defultgeofenceModelList.get(0).longitude));
					isExistNewGeoFecne=true;
					
					comfirmBtn.setText(context.getResources().getString(R.string.app_resgeogence));
					// Integer division rounds down. A 450 m fence gives step 4, so the circle and
					// label show 400 m while the title says 450m.
					radiusInt=defultgeofenceModelList.get(0).radius/radiusUnit;
					geofenceID=defultgeofenceModelList.get(0).id;
					tittleCenterTxt.setText("Geofence alarm set to "+defultgeofenceModelList.get(0).radius+"m");
					addGeoFence();
					try {
						// setProgress fires onProgressChanged. Because the flag is already true,
						// the listener skips redrawing and leaves radiusInt unchanged.
						radiusSeekBar.setProgress(radiusInt);
						if (sp.getBoolean("Meter_CheckBox", true)) {
							radiusMaxTxt.setText("2KM");
							if (radiusInt > 9) {
								radiusTxt.setText(((radiusInt * radiusUnit) / 1000.0) + "KM");
							} else {
								radiusTxt.setText((radiusInt * radiusUnit) + "M");
							}
						} else {
							radiusMaxTxt.setText("1.24Miles");
							if (radiusInt <= 3) {
								radiusTxt.setText("984Feet");
							} else {
								radiusTxt
										.setText((radiusInt * radiusUnit * 3.28) + "Feet");
							}
						}						
						// While a fence exists its radius is locked. Confirm then resends the
						// stored step through the update task.
						radiusSeekBar.setEnabled(false);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else {
					isExistNewGeoFecne=false;
					radiusSeekBar.setEnabled(true);
					tittleCenterTxt.setText("No geofence currently set");
					// With no fence there is nothing to delete, so reset is hidden until a send
					// succeeds.
					resetBtn.setVisibility(View.GONE);
				}
				mProgressDialogSend.dismiss();
			}
		}
	}
	class AsyncSendGeoFence extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			// Sends the car's current position as text and the radius in metres, for example step
			// 5 → 500.
			sendGeoFenceDAL.sendGeoFence(context, deviceInt, CarLocationLatlng.latitude+"", CarLocationLatlng.longitude+"", radiusInt * radiusUnit);
			return sendGeoFenceDAL.returnStateStr(context);
		}

		@Override
		protected void onPostExecute(String resultStr) {
			// Only the 2001 state means the server kept the fence; any other state is shown and the
			// screen stays in add mode.
			if (!context.getString(R.string.geoFence_status_2001).equals(resultStr)) {
				Toast.makeText(context, resultStr, Toast.LENGTH_LONG).show();
				mProgressDialogSend.dismiss();
				return;
			}
			try {
				// Switches the screen to edit mode without redrawing, since the preview circle
				// already shows this fence.
				tittleCenterTxt.setText("Geofence set to "+radiusInt * radiusUnit+"m");
				isExistNewGeoFecne=true;
				radiusSeekBar.setEnabled(false);
				  comfirmBtn.setText(context.getResources().getString(R.string.app_resgeogence));
				  resetBtn.setVisibility(View.VISIBLE);
				// Reloads the fence list for the new fence's id, which the update sends.
				asyncGetGeofenceList = new AsyncGetGeofenceList();
				asyncGetGeofenceList.execute();
			} catch (Exception e) {
				Toast.makeText(context, "Alarm set failure", Toast.LENGTH_LONG).show();
				  isExistNewGeoFecne=false;
				radiusSeekBar.setEnabled(true);
			}
			// Closes the dialog while the list reload is still running; the reload dismisses it
			// again when done.
			mProgressDialogSend.dismiss();
		}
	}
	class AsyncUpdateGeofence extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			updateGeofenceDAL=new UpdateGeofenceDAL();
			// Sends the car's current position with the stored fence id, not the stored fence
			// centre. The radius is the rounded-down step, for example 400 m for a 450 m fence.
			updateGeofenceDAL.updateGeofence(context, deviceInt, geofenceID ,CarLocationLatlng.latitude+"", CarLocationLatlng.longitude+"", radiusInt * radiusUnit);
			return updateGeofenceDAL.returnStateStr(context);
		}
		@Override
		protected void onPostExecute(String result) {
			// Redraws only when the state equals the literal text "2001". Any other result just
			// closes the dialog with no message.
			if ("2001".equals(result)) {
			DrawableGeoFence();
			}
			mProgressDialogSend.dismiss();
		}
	}
		class AsyncDelectGeoFence extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			delectGeoFenceDAL=new DelectGeoFenceDAL();
			// The delete call passes only the device id; no geofence id is sent.
			delectGeoFenceDAL.delectGeoFence(context, deviceInt);
			return delectGeoFenceDAL.returnStateStr(context);
		}

		@Override
		protected void onPostExecute(String resultStr) {
			try {
				// The map is cleared and the state text is shown whatever the server answered.
				googleMap.clear();
				Toast.makeText(context, resultStr, Toast.LENGTH_LONG).show();
				mProgressDialogSend.dismiss();
				comfirmBtn.setText(R.string.app_addgeogence);
				// The reload resets isExistNewGeoFecne, the seek bar and the reset button from the
				// server's list. The location reload then puts the car marker back on the cleared
				// map.
				asyncGetGeofenceList = new AsyncGetGeofenceList();
				asyncGetGeofenceList.execute();
				asyncGetLoc = new AsyncGetLoc();
				asyncGetLoc.execute(0);
			} catch (Exception e) {
				Toast.makeText(context, "Wrong", Toast.LENGTH_LONG).show();
				mProgressDialogSend.dismiss();
			}
		}
	}
	private GoogleMap googleMap;
	private MapFragment mapFragment;
	/**
	 * Chooses update over send on confirm, enables delete on reset, and blocks seek bar changes.
	 * It is set only from the fence list or after a successful send.
	 */
	private boolean isExistNewGeoFecne=false;
	 /**
	  * These only call the superclass; the map and tasks are neither paused nor restarted here.
	  */
	 @Override
	 protected void onResume() {
	  super.onResume();
   }
   @Override
   protected void onPause() {
      super.onPause();
   }
}
