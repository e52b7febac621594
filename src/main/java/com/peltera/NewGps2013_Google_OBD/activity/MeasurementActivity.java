/*
 * Lets the user choose meters or feet as the measurement unit and saves the choice in the
 * "MY_GPS_UserInfo" preferences as two booleans. onCreate applies fonts, looks up the views
 * through getView, then checks one box from the stored "Meter_CheckBox" value. The two checkbox
 * listeners force the opposite box to the other state and write both flags, so exactly one unit
 * stays selected. The bottom button only shows a toast.
 */
package com.peltera.NewGps2013_Google_OBD.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.peltera.NewGps2013_Google_OBD.util.CaseData;
import com.peltera.NewGps2014_Australia_Google_OBD.R;

/**
 * 計量單位類
 * 
 */
public class MeasurementActivity extends Activity {

	private ImageView backBtn;
	private ImageView leftLog;
	private TextView textview_title;
	private CheckBox Meter_CheckBox;
	private CheckBox Feet_CheckBox;
	private Button Measuremen_Btn ;
	/**
	 * Preferences file shared by name with other screens of the app; both unit flags are stored in
	 * it.
	 */
	private final String PREFS_NAME = "MY_GPS_UserInfo";
	private SharedPreferences sp;
	/**
	 * Mirrors of the two checkbox states, rewritten together by either listener before each save.
	 */
	private boolean meterChecked = false; // 公尺
	private boolean feetChecked = false; // 英尺

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 取消标题栏
		setContentView(R.layout.measurement);
		// 首先初始化字體
		sp = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		CaseData.changeFonts((ViewGroup) getWindow().getDecorView(),
				MeasurementActivity.this);
		// The checkboxes and their listeners are created in getView, so the try block below needs
		// it to have run.
		getView();
		
		try {
			// A missing key defaults to true, so a first run selects meters. setChecked fires the
			// listener, which also saves both flags.
			if(sp.getBoolean("Meter_CheckBox", true))
			{
				Meter_CheckBox.setChecked(true);
			}else {
				Feet_CheckBox.setChecked(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Get View
	 */
	private void getView() {
		backBtn = (ImageView) findViewById(R.id.main_title_button_left);
		backBtn.setImageResource(R.drawable.back_arrow);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		leftLog = (ImageView) findViewById(R.id.main_title_button_leftLog);
		leftLog.setImageResource(R.drawable.leftlog);
		leftLog.setVisibility(View.VISIBLE);
		textview_title = (TextView) findViewById(R.id.main_title_texttitle);
		textview_title.setText(R.string.Measurement_Title);
		textview_title.setVisibility(View.VISIBLE);
		Meter_CheckBox = (CheckBox) findViewById(R.id.Meter_CheckBox);
		// Tracing a tap on Meter: its listener unchecks Feet, and Feet's listener then sets Meter
		// to true again. Meter is already checked, so no further callback fires and the loop stops
		// with meter true, feet false.
		Meter_CheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked == true) {
							meterChecked = isChecked;// Checked
							feetChecked = false;// unChecked and set checkbox
													// state
							Feet_CheckBox.setChecked(feetChecked);
						} else {
							meterChecked = isChecked;// unChecked and set
													// checkbox state
							feetChecked = true;// checked
							Feet_CheckBox.setChecked(feetChecked);
						}
						sp.edit()
								.putBoolean("Meter_CheckBox", meterChecked)
								.putBoolean("Feet_CheckBox", feetChecked)
								.commit();// 根據checkbox狀態存儲文件
					}
				});
		Feet_CheckBox = (CheckBox) findViewById(R.id.Feet_CheckBox);
		// Mirror of the Meter listener with the roles swapped; unchecking Feet re-checks Meter, so
		// a box can't be left empty.
		Feet_CheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked == true) {
							feetChecked = isChecked;// Checked
							meterChecked = false;// unChecked and set checkbox
													// state
							Meter_CheckBox.setChecked(meterChecked);
						} else {
							feetChecked = isChecked;// unChecked and set
													// checkbox state
							meterChecked = true;// checked
							Meter_CheckBox.setChecked(meterChecked);
						}
						sp.edit()
								.putBoolean("Meter_CheckBox", meterChecked)
								.putBoolean("Feet_CheckBox", feetChecked)
								.commit();// 根據checkbox狀態存儲文件
					}
				});
		Measuremen_Btn=(Button) findViewById(R.id.Measuremen_Btn);
		// Shows the state_0 message only; the unit choice is already saved by the listeners.
		Measuremen_Btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(MeasurementActivity.this, R.string.state_0, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
