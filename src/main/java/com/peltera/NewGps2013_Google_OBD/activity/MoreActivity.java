/*
 * Menu screen shown as a tab of each tab host. onCreate applies the font change, then getView
 * binds eight table rows, each opening one screen with an intent. Only two rows do more than start
 * a screen: the alarm row chooses its list by login type, and sign-out restarts at the login
 * screen in a fresh task. AppData is read only for that login type.
 */
package com.peltera.NewGps2013_Google_OBD.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.peltera.NewGps2013_Google_OBD.util.AppData;
import com.peltera.NewGps2013_Google_OBD.util.CaseData;
import com.peltera.NewGps2014_Australia_Google_OBD.R;

/**
 * The "more" tab of every tab host: one row for each of the other screens, and sign out.
 */
public class MoreActivity extends Activity {

	private TextView tittleText;
	private ImageView leftLog;
	private TableRow warmListRow;// 报警列表
	private TableRow mileageRow;// 里程
	private TableRow vehicleConditionRow;// 车况
	private TableRow carsMonitorRow;// 设备地图
	private TableRow deviceListRow;// 设备状态列表
	private TableRow measurementRow;// 计量单位
	private TableRow aboutRow;// 关于
	private TableRow signOutRow;// 注销

	private AppData appData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more);
		// Fonts are applied to the whole decor view once the layout has been set.
		CaseData.changeFonts((ViewGroup) getWindow().getDecorView(), this);
		appData = (AppData) getApplicationContext();
		getView();
	}

	/**
	 * Shows the title bar and gives each row the screen it opens.
	 */
	private void getView() {
		// The title bar uses the same main_title_* ids as the other screens, so the layout must
		// include that shared title bar.
		tittleText = (TextView) findViewById(R.id.main_title_texttitle);
		tittleText.setText(R.string.More_Title);
		tittleText.setVisibility(View.VISIBLE);

		leftLog = (ImageView) findViewById(R.id.main_title_button_leftLog);
		leftLog.setImageResource(R.drawable.leftlog);
		leftLog.setVisibility(View.VISIBLE);

		// Rows are found by the generic ids tableRow1 to tableRow8. Which screen each row opens is
		// decided only by these bindings, so the layout order and this code must stay in step.
		warmListRow = (TableRow) findViewById(R.id.tableRow1);
		warmListRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// "Type" 0 lists the alarms of the fleet account, 1 those of the logged-in device.
				Intent intent = new Intent(MoreActivity.this, WarmActivity.class);
				// Any login type other than 0 is treated as a device login.
				if (appData.getLoginType() == 0) {
					intent.putExtra("Type", 0);
				} else {
					intent.putExtra("Type", 1);
				}
				startActivity(intent);
			}
		});

		mileageRow = (TableRow) findViewById(R.id.tableRow2);
		mileageRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MoreActivity.this, DistanceActivity.class));
			}
		});

		vehicleConditionRow = (TableRow) findViewById(R.id.tableRow3);
		vehicleConditionRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Like the rows below, this starts the screen with no extras, so the target must
				// rely on AppData for the device or user.
				startActivity(new Intent(MoreActivity.this, VehicleConditionAnalysisActivity.class));
			}
		});

		carsMonitorRow = (TableRow) findViewById(R.id.tableRow4);
		carsMonitorRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MoreActivity.this, MapLocationActivity.class));
			}
		});

		deviceListRow = (TableRow) findViewById(R.id.tableRow5);
		deviceListRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens DeviceStatusTabhostActivity, whose tabs are HomeActivity instances
				// filtered by status.
				startActivity(new Intent(MoreActivity.this, DeviceStatusTabhostActivity.class));
			}
		});

		measurementRow = (TableRow) findViewById(R.id.tableRow6);
		measurementRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MoreActivity.this, MeasurementActivity.class));
			}
		});

		aboutRow = (TableRow) findViewById(R.id.tableRow7);
		aboutRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MoreActivity.this, AboutActivity.class));
			}
		});

		signOutRow = (TableRow) findViewById(R.id.tableRow8);
		signOutRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the task, so Back from the login screen does not return to the tabs.
				Intent intent = new Intent(MoreActivity.this, AustraliaLoginActivity.class);
				// FLAG_ACTIVITY_CLEAR_TASK takes effect only together with FLAG_ACTIVITY_NEW_TASK,
				// so both are set. The whole existing task, this tab host included, is removed.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			}
		});
	}
}
