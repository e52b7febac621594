/*
 * Edits the server address. onCreate shows the saved "url" preference, or Constant.HOST when none
 * is saved. Save writes the field's text, as typed, back to the same preferences file and into
 * AppData, then closes; Cancel just closes.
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
import android.widget.EditText;

import com.peltera.NewGps2013_Google_OBD.util.AppData;
import com.peltera.NewGps2013_Google_OBD.util.CaseData;
import com.peltera.NewGps2013_Google_OBD.util.Constant;
import com.peltera.NewGps2014_Australia_Google_OBD.R;

/**
 * Server address setting, kept as "url" in the preferences that both login screens read.
 */
public class SettingActivity extends Activity {

	/**
	 * The same file name must be used wherever "url" is read, or the saved address is not found.
	 */
	private final String PREFS_NAME = "MY_GPS_UserInfo";
	private SharedPreferences sp;

	private EditText ipEdit;
	private Button saveBtn;
	private Button cancelBtn;

	private AppData appData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settinglayout);
		CaseData.changeFonts((ViewGroup) getWindow().getDecorView(), this);
		appData = (AppData) getApplicationContext();
		// MODE_PRIVATE keeps the preferences file readable only by this app.
		sp = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		ipEdit = (EditText) findViewById(R.id.setting_ip);
		// An empty saved address means the built-in host is in use, so that one is shown.
		String urlStr = sp.getString("url", "");
		if ("".equals(urlStr)) {
			urlStr = Constant.HOST;
		}
		// Showing Constant.HOST only fills the field; it is stored only if the user presses Save.
		ipEdit.setText(urlStr);

		saveBtn = (Button) findViewById(R.id.setting_btn_save);
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saved for the next start and set in AppData for the requests of this run.
				String url = ipEdit.getText().toString();
				// commit writes synchronously, so the value is stored before finish closes the
				// screen.
				sp.edit().putString("url", url).commit();
				appData.setHost(url);
				finish();
			}
		});

		cancelBtn = (Button) findViewById(R.id.setting_btn_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
