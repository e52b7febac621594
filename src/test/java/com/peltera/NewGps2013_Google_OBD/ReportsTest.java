/*
 * Drives the screens reached from the More menu of a logged-in tracking tab host under Robolectric
 * and checks them against the server's data. The screens covered are the monthly mileage bars and
 * totals, month stepping and the year-month picker, vehicle condition readings and their one
 * cached SQLite row, the units setting reaching the geofence tab, and the About text. Each test
 * logs in by an IMEI through more(), which keeps the tab host for later tab lookups. open() then
 * taps a menu row and builds the activity from the intent that tap started. Loads finish in the
 * background, so the tests wait on shown text through loaded() or waitFor instead of asserting at
 * once.
 */
package com.peltera.NewGps2013_Google_OBD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.peltera.NewGps2013_Google_OBD.activity.AboutActivity;
import com.peltera.NewGps2013_Google_OBD.activity.AustraliaGeoFecneMapSet;
import com.peltera.NewGps2013_Google_OBD.activity.DistanceActivity;
import com.peltera.NewGps2013_Google_OBD.activity.MeasurementActivity;
import com.peltera.NewGps2013_Google_OBD.activity.MoreActivity;
import com.peltera.NewGps2013_Google_OBD.activity.TrackingTabhostActivity;
import com.peltera.NewGps2013_Google_OBD.activity.VehicleConditionAnalysisActivity;
import com.peltera.NewGps2013_Google_OBD.logic.VehicleConditionAnalysisSQLiteDAL;
import com.peltera.NewGps2014_Australia_Google_OBD.R;

import java.time.YearMonth;
import java.util.concurrent.ExecutorService;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Mileage, vehicle condition, units and about, from the More menu. */
public class ReportsTest extends HostTest {

	/**
	 * Set by every more() call and read later to fetch another tab (GeoFecne) of the same host; a
	 * second more() in one test replaces it.
	 */
	private TrackingTabhostActivity host;

	/** The More menu after a login by the device's IMEI. */
	private MoreActivity more(String imei) {
		// setup() runs create, start and resume, so the host and its tabs exist before the more
		// tab is looked up.
		host = Robolectric.buildActivity(TrackingTabhostActivity.class, login(imei, "123456", false)).setup().get();
		return tab(host, "more", MoreActivity.class);
	}

	/** Taps a row of the More menu and starts the screen it opened. */
	private <T extends Activity> T open(MoreActivity more, int row, Class<T> type) {
		more.findViewById(row).performClick();
		// The click only records the start intent; building from it carries its extras into the
		// new screen, and setup() brings it to resumed.
		return Robolectric.buildActivity(type, nextStarted()).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static XYSeries bars(DistanceActivity distance) {
		// mDataset is read by reflection; series 0 holds one point per day, x the day number and y
		// that day's distance, as the tests below check.
		return ((XYMultipleSeriesDataset) ReflectionHelpers.getField(distance, "mDataset")).getSeriesAt(0);
	}

	/** Waits for a month's load and gives its total in km, or -1 for "No Data". */
	private double loaded(DistanceActivity distance, boolean data) {
		String prefix = app.getString(R.string.distance_totalMonthDistance);
		// Stepping to a month without data gives "No Data" instead of the prefixed total, so the
		// wait must match the expected case or it would accept stale text from the previous month.
		waitFor(() -> data ? text(distance, R.id.distance_monthDistanceTxt).startsWith(prefix)
				: text(distance, R.id.distance_monthDistanceTxt).equals("No Data"));
		String total = text(distance, R.id.distance_monthDistanceTxt);
		// The prefix and the last two characters (the unit) are cut off: a label of the prefix
		// followed by "123.4km" parses to 123.4.
		return data ? Double.parseDouble(total.substring(prefix.length(), total.length() - 2)) : -1;
	}

	@Test
	public void mileageShowsTheDailyBarsOfThisMonth() {
		DistanceActivity distance = open(more("353000000000011"), R.id.tableRow2, DistanceActivity.class);
		double total = loaded(distance, true);
		// YearMonth prints yyyy-MM, the same form the month button shows.
		assertEquals(YearMonth.now().toString(), text(distance, R.id.distance_dataBtn));
		XYSeries bars = bars(distance);
		// One bar per calendar day, with or without driving: a 30-day month gives 30 points with x
		// from 1 to 30.
		assertEquals(YearMonth.now().lengthOfMonth(), bars.getItemCount());
		double sum = 0;
		for (int i = 0; i < bars.getItemCount(); i++) {
			assertEquals(i + 1, bars.getX(i), 0);
			sum += bars.getY(i);
		}
		assertEquals(total, sum, 0.2);
		String avg = text(distance, R.id.distance_dayAvgDistanceTxt);
		// The average is divided over every day of the month, not only days with data: 31 km in a
		// 31-day month shows 1 km.
		assertEquals(total / bars.getItemCount(), Double.parseDouble(avg.substring(app.getString(R.string.distance_dayAvgDistance).length(), avg.length() - 2)), 0.01);
	}

	@Test
	public void mileageMonthButtonsAndPickerReloadAndAnEmptyMonthShowsNoData() {
		DistanceActivity distance = open(more("353000000000011"), R.id.tableRow2, DistanceActivity.class);
		loaded(distance, true);
		// The next month has no data, so the total reads "No Data" and the chart is reset to a
		// single bar of height 0 instead of a bar per day.
		distance.findViewById(R.id.distance_nextBtn).performClick();
		loaded(distance, false);
		assertEquals(YearMonth.now().plusMonths(1).toString(), text(distance, R.id.distance_dataBtn));
		assertEquals(1, bars(distance).getItemCount());
		assertEquals(0, bars(distance).getY(0), 0);

		// Stepping back reloads the current month and restores one bar per day, so the empty-month
		// chart does not stick.
		distance.findViewById(R.id.distance_beforeBtn).performClick();
		loaded(distance, true);
		assertEquals(YearMonth.now().lengthOfMonth(), bars(distance).getItemCount());

		distance.findViewById(R.id.distance_dataBtn).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Year and month only.
		assertEquals(View.GONE, picker.getDatePicker().findViewById(Resources.getSystem().getIdentifier("day", "id", "android")).getVisibility());
		// DatePicker months count from 0, so this is January; the day given is not shown.
		picker.updateDate(2020, 0, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		loaded(distance, false);
		assertEquals("2020-01", text(distance, R.id.distance_dataBtn));
	}

	@Test
	public void vehicleConditionShowsTheNewestReadingAndKeepsOneCachedRow() {
		MoreActivity more = more("353000000000011");
		// The screen is opened twice so the second load runs against the row the first one cached.
		for (int i = 0; i < 2; i++) {
			VehicleConditionAnalysisActivity obd = open(more, R.id.tableRow3, VehicleConditionAnalysisActivity.class);
			// The readings arrive asynchronously; an empty field means the load has not finished.
			waitFor(() -> text(obd, R.id.vehicleCondition_distance_content).length() > 0);
			assertEquals("12299", text(obd, R.id.vehicleCondition_distance_content));
			assertEquals("25", text(obd, R.id.vehicleCondition_vss_content));
			assertEquals("1500", text(obd, R.id.vehicleCondition_rpm_content));
			assertEquals("0", text(obd, R.id.vehicleCondition_faultNumber_content));
		}
		// The first load adds the row, the second updates it.
		assertEquals(1, new VehicleConditionAnalysisSQLiteDAL().selVehicleConditionAnalysisByIDRInt(app, "111", 11));
	}

	@Test
	public void vehicleConditionWithoutReadingsOrServerSaysSo() {
		// This IMEI has no readings on the server: the state_2001 toast appears and the fields
		// stay empty.
		MoreActivity more = more("353000000000012");
		VehicleConditionAnalysisActivity obd = open(more, R.id.tableRow3, VehicleConditionAnalysisActivity.class);
		waitFor(() -> app.getString(R.string.state_2001).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", text(obd, R.id.vehicleCondition_vss_content));

		// Nothing listens on port 1, so requests from here on fail to connect; the screen then
		// shows the no-connection toast and finishes itself.
		app.setHost("http://127.0.0.1:1/");
		VehicleConditionAnalysisActivity down = open(more, R.id.tableRow3, VehicleConditionAnalysisActivity.class);
		waitFor(() -> app.getString(R.string.login_not_connect_host).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(down.isFinishing());
	}

	/** Mileage opened from the menu, not yet started. */
	private ActivityController<DistanceActivity> mileage() {
		more("353000000000011").findViewById(R.id.tableRow2).performClick();
		// Returned unstarted so each test can drive the lifecycle step by step, with pauses or
		// saved state in between.
		return Robolectric.buildActivity(DistanceActivity.class, nextStarted());
	}

	@Test
	public void mileageLeftAndReturnedToWhileLoadingClosesItsDialog() {
		PausedExecutorService loads = new PausedExecutorService();
		// AsyncTask work now waits in this executor until runAll, so the pause and resume below
		// happen while the load is still pending.
		ShadowPausedAsyncTask.overrideExecutor(loads);
		ActivityController<DistanceActivity> distance = mileage().setup();
		distance.pause().resume();
		loads.runAll();
		loaded(distance.get(), true);
		// Every dialog ever shown, including any shown again on resume, must be closed once the
		// load has finished.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}
	}

	@Test
	public void mileageRestoredAfterItsProcessWasKilledStillDrawsANewMonth() {
		ActivityController<DistanceActivity> first = mileage().setup();
		loaded(first.get(), true);
		Bundle saved = new Bundle();
		// The instance state is saved before the old activity is torn down, as the system does
		// before killing a process.
		first.saveInstanceState(saved).pause().stop().destroy();
		// A killed process gets its state back through a parcel.
		Parcel parcel = Parcel.obtain();
		parcel.writeBundle(saved);
		parcel.setDataPosition(0);
		DistanceActivity distance = Robolectric.buildActivity(DistanceActivity.class, first.getIntent())
				.setup(parcel.readBundle(getClass().getClassLoader())).get();
		loaded(distance, true);
		// After the restore, stepping to an empty month must still reset the chart to one bar, so
		// the restored screen's chart is the one being drawn.
		distance.findViewById(R.id.distance_nextBtn).performClick();
		loaded(distance, false);
		assertEquals(1, bars(distance).getItemCount());
	}

	@Test
	public void vehicleConditionLeavesNoThreadBehind() {
		more("353000000000011").findViewById(R.id.tableRow3).performClick();
		ActivityController<VehicleConditionAnalysisActivity> obd = Robolectric.buildActivity(VehicleConditionAnalysisActivity.class, nextStarted()).setup();
		waitFor(() -> text(obd.get(), R.id.vehicleCondition_distance_content).length() > 0);
		obd.pause().stop().destroy();
		// executorService is private; after destroy the pool must shut down, and waitFor polls
		// until its running tasks have ended.
		ExecutorService pool = ReflectionHelpers.getField(obd.get(), "executorService");
		waitFor(pool::isTerminated);
	}

	@Test
	public void feetChosenInUnitsIsUsedByTheGeofence() {
		MoreActivity more = more("353000000000011");
		MeasurementActivity units = open(more, R.id.tableRow6, MeasurementActivity.class);
		CheckBox meter = (CheckBox) units.findViewById(R.id.Meter_CheckBox);
		// Meter is the default choice.
		assertTrue(meter.isChecked());
		units.findViewById(R.id.Feet_CheckBox).performClick();
		// The two boxes act as one choice: checking Feet unchecks Meter.
		assertFalse(meter.isChecked());
		units.findViewById(R.id.Measuremen_Btn).performClick();
		// Saving shows the state_0 toast and writes both flags to MY_GPS_UserInfo.
		assertEquals(app.getString(R.string.state_0), ShadowToast.getTextOfLatestToast());
		SharedPreferences sp = app.getSharedPreferences("MY_GPS_UserInfo", Context.MODE_PRIVATE);
		assertTrue(sp.getBoolean("Feet_CheckBox", false));
		assertFalse(sp.getBoolean("Meter_CheckBox", true));

		units = open(more, R.id.tableRow6, MeasurementActivity.class);
		// Reopening reads the saved flags back into the boxes.
		assertTrue(((CheckBox) units.findViewById(R.id.Feet_CheckBox)).isChecked());
		// The fence screen's own requests would move the shared server's live-tracking step.
		app.setHost("http://127.0.0.1:1/");
		AustraliaGeoFecneMapSet fence = tab(host, "GeoFecne", AustraliaGeoFecneMapSet.class);
		// With feet saved, the geofence slider's maximum is labelled in miles.
		assertEquals("1.24Miles", text(fence, R.id.geoFence_SeekBar_MaxTxt));
	}

	@Test
	public void aboutShowsItsTextAndGoesBack() {
		AboutActivity about = open(more("353000000000011"), R.id.tableRow7, AboutActivity.class);
		assertEquals(app.getString(R.string.About_Title), text(about, R.id.main_title_texttitle));
		// The first child of the content frame is the layout's root; the about text is its last
		// child.
		ViewGroup screen = (ViewGroup) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(app.getString(R.string.Abuout_text1), ((TextView) screen.getChildAt(screen.getChildCount() - 1)).getText().toString());
		// The left title button closes the screen.
		about.findViewById(R.id.main_title_button_left).performClick();
		assertTrue(about.isFinishing());
	}
}
