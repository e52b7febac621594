/*
 * Lets the user search this login's cached device rows. It reuses HomeActivity's pieces: cacheKey
 * selects the same SQLite rows the status tabs wrote, DeviceAdapter renders the results and
 * OpenTracking opens tracking on a tap. Nothing is fetched from the server, so results reflect
 * only what the device tabs last stored.
 */
package com.peltera.NewGps2013_Google_OBD.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.peltera.NewGps2013_Google_OBD.logic.DeviceSQLiteDAL;
import com.peltera.NewGps2013_Google_OBD.model.DeviceStatusModel;
import com.peltera.NewGps2013_Google_OBD.util.AppData;
import com.peltera.NewGps2013_Google_OBD.util.CaseData;
import com.peltera.NewGps2014_Australia_Google_OBD.R;

import java.util.List;

/**
 * Searches the cached devices of this login by a part of their name or car number.
 */
public class SearchActivity extends Activity {

	private TextView tittleText;
	private ImageView backBtn;
	private ImageView leftLog;
	private EditText searchEdit;// 查询条件
	private ImageView searchImage;// 查询按钮
	private ListView searchList;// 结果列表
	/**
	 * The adapter starts with an empty list, so nothing is shown until the first search.
	 */
	private HomeActivity.DeviceAdapter searchAdapter;

	private DeviceSQLiteDAL deviceSQLiteDAL;

	private CaseData caseData;
	private Context context;
	private AppData appData;

	private String userStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.searchlayout);
		CaseData.changeFonts((ViewGroup) getWindow().getDecorView(), this);

		context = this;
		caseData = new CaseData();
		appData = (AppData) getApplicationContext();
		deviceSQLiteDAL = new DeviceSQLiteDAL();
		// The same cache key as HomeActivity.
		userStr = HomeActivity.cacheKey(appData);
		getView();
	}

	/**
	 * Shows the title bar and sets up the search field, button and result list.
	 */
	private void getView() {
		tittleText = (TextView) findViewById(R.id.main_title_texttitle);
		tittleText.setText(R.string.app_search);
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

		searchEdit = (EditText) findViewById(R.id.searchEdit);

		searchAdapter = new HomeActivity.DeviceAdapter(context, caseData);
		searchList = (ListView) findViewById(R.id.searchList_ListView);
		searchList.setAdapter(searchAdapter);
		// A tap stores the device in AppData and opens tracking with "Return" set to "Home",
		// exactly as from the device list.
		searchList.setOnItemClickListener(new HomeActivity.OpenTracking(appData));

		searchImage = (ImageView) findViewById(R.id.searchImage);
		searchImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming makes input of only spaces count as empty, so it is refused before any
				// query, and surrounding spaces never reach the search.
				String conditionStr = searchEdit.getText().toString().trim();
				if ("".equals(conditionStr)) {
					Toast.makeText(context, R.string.search_condition_null, Toast.LENGTH_SHORT).show();
					return;
				}
				// Each search replaces the list, so an empty result also clears the previous one.
				List<DeviceStatusModel> result = deviceSQLiteDAL.searchDevice(context, conditionStr, userStr);
				searchAdapter.setList(result);
				// The result must be non-null, since its size is read right after it is handed to
				// the adapter.
				if (result.size() == 0) {
					Toast.makeText(context, R.string.search_result_null, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
