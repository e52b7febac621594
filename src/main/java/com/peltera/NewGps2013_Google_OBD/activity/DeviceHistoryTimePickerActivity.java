/*
 * Lets the user choose a history range and hands it to the playback tab host. onCreate builds the
 * defaults once: startCal at midnight today and endCal at the current moment. The date and time
 * dialogs edit those two calendars in place, and the buttons echo them. Confirm reads the checked
 * radio button and builds the range, using fresh calendars for today and the last three days and
 * the edited ones for self-defined. It then formats both ends with dateFormat into AppData and
 * starts DevicesHistoryTabhostActivity, passing on the caller's "Return" extra.
 */
package com.peltera.NewGps2013_Google_OBD.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.peltera.NewGps2013_Google_OBD.util.AppData;
import com.peltera.NewGps2013_Google_OBD.util.CaseData;
import com.peltera.NewGps2014_Australia_Google_OBD.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The history tab: picks today, the last three days or a self-defined start and end, puts the
 * range into AppData and opens DevicesHistoryTabhostActivity for the playback.
 */
public class DeviceHistoryTimePickerActivity extends Activity {

	private TextView tittleText;
	private ImageView leftLog;
	private RadioGroup timeRadioGroup;
	private Button startTimeBtn;// 开始时间
	private Button endTimeBtn;// 结束时间
	private Button confirmBtn;// 确定

	private Calendar startCal;// 自定义开始时间
	private Calendar endCal;// 自定义结束时间
	/**
	 * One 24-hour pattern with seconds serves both the button texts and the strings stored in
	 * AppData, so what the user sees is exactly what the history screens receive.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private AppData appData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.devicehistorytimepicker);
		CaseData.changeFonts((ViewGroup) getWindow().getDecorView(), this);
		appData = (AppData) getApplicationContext();

		// Self-defined range defaults: today 00:00:00 to now.
		endCal = Calendar.getInstance();
		startCal = Calendar.getInstance();
		// Only startCal is cut back to midnight; endCal keeps the current time. Opened at
		// 14:37:05, the buttons show today 00:00:00 and today 14:37:05.
		setStartOfDay(startCal);

		getView();
	}

	/**
	 * Shows the title bar and sets up the choices, the two time buttons and confirm.
	 */
	private void getView() {
		tittleText = (TextView) findViewById(R.id.main_title_texttitle);
		tittleText.setText(R.string.app_deviceshistory);
		tittleText.setVisibility(View.VISIBLE);

		leftLog = (ImageView) findViewById(R.id.main_title_button_leftLog);
		leftLog.setImageResource(R.drawable.leftlog);
		leftLog.setVisibility(View.VISIBLE);

		timeRadioGroup = (RadioGroup) findViewById(R.id.deviceHistoryTimePicker_RadioGroup);
		// Today is preselected; the confirm handler's default branch serves it and any other
		// unlisted id.
		timeRadioGroup.check(R.id.deviceHistoryTimePicker_Today);

		startTimeBtn = (Button) findViewById(R.id.deviceHistoryTimePicker_StartTime);
		startTimeBtn.setText(dateFormat.format(startCal.getTime()));
		startTimeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickDateTime(startCal, startTimeBtn);
			}
		});

		endTimeBtn = (Button) findViewById(R.id.deviceHistoryTimePicker_EndTime);
		endTimeBtn.setText(dateFormat.format(endCal.getTime()));
		endTimeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickDateTime(endCal, endTimeBtn);
			}
		});

		confirmBtn = (Button) findViewById(R.id.deviceHistoryTimePicker_TimeConfirm);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar start;
				Calendar end;
				// The choice is read only when confirm is pressed, so the time buttons can be
				// edited while another option is checked; their values are used only for
				// SelfDefined.
				switch (timeRadioGroup.getCheckedRadioButtonId()) {
					case R.id.deviceHistoryTimePicker_LastThreeDay:
						// The day before yesterday 00:00:00 to now.
						end = Calendar.getInstance();
						start = Calendar.getInstance();
						// Going back two days and taking that day's midnight covers three calendar
						// days including today. Confirmed on the 10th at 09:00, the range is the
						// 8th 00:00:00 to the 10th 09:00:00. add rolls into the previous month
						// when the day is the 1st or 2nd.
						start.add(Calendar.DAY_OF_MONTH, -2);
						setStartOfDay(start);
						break;
					case R.id.deviceHistoryTimePicker_SelfDefined:
						// The calendars that pickDateTime edited are used exactly as the user last
						// set them.
						start = startCal;
						end = endCal;
						break;
					default:
						// Today 00:00:00 to now.
						end = Calendar.getInstance();
						start = Calendar.getInstance();
						setStartOfDay(start);
						break;
				}
				// The history screens get the range only through these two AppData strings, so
				// they must parse the same yyyy-MM-dd HH:mm:ss pattern.
				appData.setStartTime(dateFormat.format(start.getTime()));
				appData.setEndTime(dateFormat.format(end.getTime()));

				Intent intent = new Intent(DeviceHistoryTimePickerActivity.this, DevicesHistoryTabhostActivity.class);
				// The "Return" value is forwarded unchanged. getExtras() is dereferenced, so
				// whoever starts this screen must supply an extras bundle.
				intent.putExtra("Return", getIntent().getExtras().getString("Return"));
				startActivity(intent);
			}
		});
	}

	/**
	 * Sets the calendar to 00:00:00 of its day.
	 */
	private void setStartOfDay(Calendar cal) {
		// Only the time fields change; the date stays. For example, 14:37:05.812 becomes
		// 00:00:00.000 on the same day.
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
	}

	/**
	 * Asks for a date, then a time, writes them into cal and shows the result on the button. The
	 * dialogs are built on the tab host (getParent()), as this activity runs inside one.
	 */
	private void pickDateTime(final Calendar cal, final Button timeBtn) {
		// The date dialog opens first, and the time dialog appears only after a date is accepted.
		// Cancelling the date therefore leaves cal and the button untouched.
		new DatePickerDialog(getParent(), new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// set(year, month, day) keeps cal's previous hour and minute. The button is
				// updated at once, so cancelling the following time dialog still keeps the new
				// date, stored and shown.
				cal.set(year, monthOfYear, dayOfMonth);
				timeBtn.setText(dateFormat.format(cal.getTime()));
				new TimePickerDialog(getParent(), new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
						cal.set(Calendar.MINUTE, minute);
						// Seconds are zeroed because the time dialog offers no seconds field.
						cal.set(Calendar.SECOND, 0);
						timeBtn.setText(dateFormat.format(cal.getTime()));
					}
				}, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true).show();
			}
		}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
	}
}
