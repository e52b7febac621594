/*
 * Hosts four screens as tabs of one TabActivity (tracking, device history, geofence and more),
 * each a separate activity started from its own intent. Every tab intent gets the "Return" extra
 * copied from this activity's launching intent. The same extra decides what the Back key does. The
 * history tab is selected on start. A Back press with "Return" equal to "Login" sends the user to
 * the home screen instead of the default handling.
 */
package com.peltera.NewGps2013_Google_OBD.activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.peltera.NewGps2013_Google_OBD.util.CaseData;
import com.peltera.NewGps2014_Australia_Google_OBD.R;

public class DevicesHistoryTabhostActivity extends TabActivity {

	private TabHost tabHost;

	private Context context;

	private Resources res;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.trackingtabhost);
		// Runs after setContentView so the decor view already holds the inflated layout when it is
		// handed over.
		CaseData.changeFonts((ViewGroup) getWindow().getDecorView(),
				DevicesHistoryTabhostActivity.this);

		tabHost = getTabHost();
		context = this;
		res = context.getResources();

		// 追踪
		Intent devicesInterface = new Intent(this,
				AustraliaTrackingActivity.class);
		// The launching intent must carry an extras bundle; a missing "Return" key is passed on to
		// the tab as null.
		devicesInterface.putExtra("Return", getIntent().getExtras().getString("Return"));
		// Each tab indicator is a fresh inflation of the same tab layout, filled with its own icon
		// and label.
		View view1 = View.inflate(context, R.layout.maintabhost_tab, null);
		ImageView image = (ImageView) view1.findViewById(R.id.tabImage);
		image.setImageResource(R.drawable.tracking_tab);
		TextView text = (TextView) view1.findViewById(R.id.tabDownTxt);
		text.setText(R.string.app_tracking);
		TabSpec tab1 = tabHost.newTabSpec("Tracking").setIndicator(view1)
				.setContent(devicesInterface);
		tabHost.addTab(tab1);

		// 历史
		Intent historyInterface = new Intent(this,
				AustraliaDevicesHistoryActivity.class);
		historyInterface.putExtra("Return", getIntent().getExtras().getString("Return"));
		View view2 = View.inflate(context, R.layout.maintabhost_tab, null);
		ImageView image3 = (ImageView) view2.findViewById(R.id.tabImage);
		image3.setImageResource(R.drawable.history_tab);
		TextView text3 = (TextView) view2.findViewById(R.id.tabDownTxt);
		text3.setText(R.string.app_deviceshistory);
		TabSpec tab2 = tabHost.newTabSpec("Devicehistory")
				.setIndicator(view2).setContent(historyInterface);
		tabHost.addTab(tab2);

		// 地格
		Intent geoInterface = new Intent(this, AustraliaGeoFecneMapSet.class);
		geoInterface.putExtra("Return", getIntent().getExtras().getString("Return"));
		View view3 = View.inflate(context, R.layout.maintabhost_tab, null);
		ImageView image4 = (ImageView) view3.findViewById(R.id.tabImage);
		image4.setImageResource(R.drawable.geofence_tab);
		TextView text4 = (TextView) view3.findViewById(R.id.tabDownTxt);
		text4.setText(R.string.app_geofence);
		TabSpec tab3 = tabHost.newTabSpec("GeoFecne").setIndicator(view3)
				.setContent(geoInterface);
		tabHost.addTab(tab3);

		// 更多
		Intent moreInterface = new Intent(this, MoreActivity.class);
		moreInterface.putExtra("Return", getIntent().getExtras().getString("Return"));
		View view4 = View.inflate(context, R.layout.maintabhost_tab, null);
		ImageView image5 = (ImageView) view4.findViewById(R.id.tabImage);
		image5.setImageResource(R.drawable.more_tab);
		TextView text5 = (TextView) view4.findViewById(R.id.tabDownTxt);
		text5.setText(R.string.app_more);
		TabSpec tab4 = tabHost.newTabSpec("more").setIndicator(view4)
				.setContent(moreInterface);
		tabHost.addTab(tab4);

		// Indexes follow addTab order (0 tracking, 1 history, 2 geofence, 3 more), so the history
		// tab opens first.
		tabHost.setCurrentTab(1);

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// 阻止退出 activity
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// "Login".equals also accepts a null value, which then falls to the default handling.
			String returnStr = getIntent().getExtras().getString("Return");
			if ("Login".equals(returnStr)) {
				// Starting the home-category main intent takes the user to the launcher without
				// finishing this activity, and returning true keeps the event from the default
				// Back handling.
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addCategory(Intent.CATEGORY_HOME);
				startActivity(intent);
				return true;
			} else {
				return super.dispatchKeyEvent(event);
			}
		}
		// Key-up events and every other key take the default path.
		return super.dispatchKeyEvent(event);
	}

}
