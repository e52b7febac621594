/*
 * Read-only detail screen. On create it hides the window title, applies the shared font change to
 * the views, and fills the title bar and back arrow. It then copies the device name and id from
 * the application-wide AppData into two text views. Nothing is fetched, so whatever device the
 * previous screen stored in AppData is what appears, and callers must set it before starting this
 * activity.
 */
package com.peltera.NewGps2013_Google_OBD.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltera.NewGps2013_Google_OBD.util.AppData;
import com.peltera.NewGps2013_Google_OBD.util.CaseData;
import com.peltera.NewGps2014_Australia_Google_OBD.R;

/**
 * Shows the name and id of the device that the caller put in AppData.
 */
public class DeviceDetailActivity extends Activity {

	private TextView tittleText;
	private ImageView backBtn;
	private ImageView leftLog;
	private TextView deviceNameTxt;// 设备名称
	private TextView deviceImeiTxt;// 设备ID

	private AppData appData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.devicedetailview);
		// The font change runs after setContentView, so the layout's views are already in the
		// decor view tree it walks.
		CaseData.changeFonts((ViewGroup) getWindow().getDecorView(), this);
		appData = (AppData) getApplicationContext();

		tittleText = (TextView) findViewById(R.id.main_title_texttitle);
		tittleText.setText(R.string.app_devicesdetail);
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

		deviceNameTxt = (TextView) findViewById(R.id.devicedetail_devicename_content);
		// The name and id are whatever AppData holds, for example the values OpenTracking stored
		// from the tapped list row.
		deviceNameTxt.setText(appData.getDeviceName());
		deviceImeiTxt = (TextView) findViewById(R.id.devicedetail_deviceimei_content);
		deviceImeiTxt.setText(String.valueOf(appData.getDeviceID()));
	}
}
