/*
 * Maps one alarm. onCreate reads the "ExceptionID" extra, picks the lookup language and starts
 * WarmLocationAsync. Its background step asks GetWarmLocationDAL for the alarm's position, and on
 * state 0 asks GetAddressDAL for the address. The fields trackingMod and addressStr carry those
 * results from the worker thread to onPostExecute. On the main thread, onPostExecute turns the
 * result into a marker and camera move, a no-location text, or a toast.
 */
package com.peltera.NewGps2013_Google_OBD.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.peltera.NewGps2013_Google_OBD.logic.GetAddressDAL;
import com.peltera.NewGps2013_Google_OBD.logic.GetWarmLocationDAL;
import com.peltera.NewGps2013_Google_OBD.model.TrackingModel;
import com.peltera.NewGps2013_Google_OBD.util.AppData;
import com.peltera.NewGps2013_Google_OBD.util.CaseData;
import com.peltera.NewGps2014_Australia_Google_OBD.R;

import java.util.Locale;

/**
 * Shows where the alarm "ExceptionID" happened: a marker on the map and the address below it.
 */
public class WarmLocationActivity extends Activity {

	private TextView tittleText;
	private ImageView backBtn;
	private ImageView leftLog;
	private TextView addressTxt;// 地址

	private GoogleMap googleMap;
	private MapFragment mapFragment;

	private GetWarmLocationDAL getWarmLocationDAL;
	private GetAddressDAL getAddressDAL;
	private TrackingModel trackingMod;
	private String addressStr;

	private CaseData caseData;
	private AppData appData;

	/**
	 * 0 when the extra is missing; the value is sent to the server as it is.
	 */
	private int exceptionId;
	private String LanguageStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.warmlocation);
		CaseData.changeFonts((ViewGroup) getWindow().getDecorView(), this);
		appData = (AppData) getApplicationContext();
		caseData = new CaseData();
		getWarmLocationDAL = new GetWarmLocationDAL();
		getAddressDAL = new GetAddressDAL();

		exceptionId = getIntent().getIntExtra("ExceptionID", 0);

		// The address lookup language, as AustraliaTrackingActivity gives it.
		LanguageStr = Locale.getDefault().getLanguage();
		// Only Chinese and English become region tags; any other language is passed as the bare
		// code, for example "de".
		if (LanguageStr.equals("zh")) {
			LanguageStr = "zh-CN";
		} else if (LanguageStr.equals("en")) {
			LanguageStr = "en-US";
		}

		tittleText = (TextView) findViewById(R.id.main_title_texttitle);
		tittleText.setText(R.string.app_warmlocation);
		tittleText.setVisibility(View.VISIBLE);

		leftLog = (ImageView) findViewById(R.id.main_title_button_leftLog);
		leftLog.setImageResource(R.drawable.leftlog);
		leftLog.setVisibility(View.VISIBLE);

		backBtn = (ImageView) findViewById(R.id.main_title_button_left);
		backBtn.setImageResource(R.drawable.back_arrow);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		addressTxt = (TextView) findViewById(R.id.warmLocationAddress);

		mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.GoogleMap);
		// The map comes from the fragment declared in the layout and is kept for onPostExecute to
		// draw on.
		googleMap = mapFragment.getMap();

		// doInBackground ignores its argument.
		new WarmLocationAsync().execute(0);
	}

	/**
	 * Fetches the alarm's position, and for state 0 its address, off the main thread. Returns the
	 * state, or null when the request failed with an exception.
	 */
	class WarmLocationAsync extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected Integer doInBackground(Integer... params) {
			int state;
			try {
				// AppData's time zone is sent along with the alarm id.
				getWarmLocationDAL.getWarmLocationData(WarmLocationActivity.this, exceptionId, appData.getTimeZone());
				state = getWarmLocationDAL.returnState();
				if (state == 0) {
					// Only a state-0 reply yields a model; for other states trackingMod is never
					// read.
					trackingMod = getWarmLocationDAL.returnTrackingModel();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// null, distinct from every state code, marks a request that threw; onPostExecute
				// shows the cannot-connect toast for it.
				return null;
			}
			// A failed address lookup leaves the marker in place and the address empty.
			if (state == 0) {
				try {
					// Latitude and longitude travel as strings; onPostExecute parses them with
					// Double.parseDouble.
					getAddressDAL.getAddressData(WarmLocationActivity.this, trackingMod.latitude, trackingMod.longitude, LanguageStr);
					addressStr = getAddressDAL.returnAddress();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return state;
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				// null must be tested first, because result == 0 on a null Integer would unbox and
				// throw.
				if (result == null) {
					Toast.makeText(WarmLocationActivity.this, R.string.login_not_connect_host, Toast.LENGTH_SHORT).show();
				} else if (result == 0) {
					// A malformed coordinate string throws here and is caught below, which leaves
					// the map without a marker.
					LatLng latLng = new LatLng(Double.parseDouble(trackingMod.latitude), Double.parseDouble(trackingMod.longitude));
					// The icon comes from trackingMod.icon with the status argument fixed at 1,
					// not read from the reply.
					int IconId = caseData.returnTrackingIconInt(WarmLocationActivity.this, "icon", "status", trackingMod.icon, 1);
					googleMap.addMarker(new MarkerOptions()
							.position(latLng)
							.icon(BitmapDescriptorFactory.fromResource(IconId)));
					// Zoom level 15 is centred on the marker; moveCamera jumps there without
					// animation.
					CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(15.0f).build();
					googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
					// addressStr stays null if the lookup threw, and setText then shows empty
					// text.
					addressTxt.setText(addressStr);
				} else if (result == 2001) {
					// The alarm was raised without a position.
					addressTxt.setText(R.string.warmlocation_nolocation);
				} else {
					// Any other code becomes a message through CaseData's "state" lookup.
					Toast.makeText(WarmLocationActivity.this, caseData.returnStr(WarmLocationActivity.this, "state", result), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				// Any drawing failure is only logged, so the screen stays open with whatever was
				// drawn so far.
				e.printStackTrace();
			}
		}
	}
}
