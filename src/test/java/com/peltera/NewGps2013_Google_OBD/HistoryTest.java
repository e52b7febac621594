/*
 * Plays truck 1's history through the range picker, the playback tab host and
 * DeviceHistoryTimerService. The picker stores the range as AppData's start and end time and
 * starts the playback host. The playback activity then requests the points and, once a reply holds
 * any, starts the timer service; each Constant.DEVICEHISTORY_ACTION broadcast adds one point.
 * Robolectric only records started services, so a test either builds the service from the recorded
 * intent or sends the broadcast itself through tick. The service field lets the After method
 * destroy a service that a test created.
 */
package com.peltera.NewGps2013_Google_OBD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.peltera.NewGps2013_Google_OBD.activity.AustraliaDevicesHistoryActivity;
import com.peltera.NewGps2013_Google_OBD.activity.DeviceHistoryTimePickerActivity;
import com.peltera.NewGps2013_Google_OBD.activity.DevicesHistoryTabhostActivity;
import com.peltera.NewGps2013_Google_OBD.activity.GeoFecneTabhostActivity;
import com.peltera.NewGps2013_Google_OBD.activity.TrackingTabhostActivity;
import com.peltera.NewGps2013_Google_OBD.service.DeviceHistoryTimerService;
import com.peltera.NewGps2013_Google_OBD.util.CaseData;
import com.peltera.NewGps2013_Google_OBD.util.Constant;
import com.peltera.NewGps2014_Australia_Google_OBD.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * History playback. Truck 1 has 30 positions in the last 100 minutes (from 92 to 5 minutes
 * before the server started); the server sends at most 20 per reply.
 */
public class HistoryTest extends HostTest {

	/**
	 * Same pattern as the stored times, so strings compare directly with getStartTime and sort
	 * correctly as text, as the end-time check relies on.
	 */
	private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Set only by the test that builds the service; otherwise it stays null.
	 */
	private ServiceController<DeviceHistoryTimerService> service;

	@After
	public void stopService() {
		if (service != null) {
			service.destroy();
		}
	}

	@Test
	public void chosenRangePlaysEveryPointOnceAcrossRepliesAndBackOpensThePicker() {
		TrackingTabhostActivity host = Robolectric.buildActivity(TrackingTabhostActivity.class, login("353000000000011", "123456", false)).setup().get();
		DeviceHistoryTimePickerActivity picker = tab(host, "Devicehistory", DeviceHistoryTimePickerActivity.class);
		Calendar from = Calendar.getInstance();
		// 1000 minutes back reaches past all 30 points. Seconds are zeroed because the dialogs set
		// only the date, hour and minute, so the expected start string matches exactly.
		from.add(Calendar.MINUTE, -1000);
		from.set(Calendar.SECOND, 0);
		picker.findViewById(R.id.deviceHistoryTimePicker_SelfDefined).performClick();
		picker.findViewById(R.id.deviceHistoryTimePicker_StartTime).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The time dialog appears only after the date button's work runs on the looper, hence the
		// wait.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(from.get(Calendar.HOUR_OF_DAY), from.get(Calendar.MINUTE));
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Always true, so this just runs the main looper once, letting the chosen time be applied
		// before confirm.
		waitFor(() -> true);
		picker.findViewById(R.id.deviceHistoryTimePicker_TimeConfirm).performClick();
		assertEquals(format.format(from.getTime()), app.getStartTime());

		// The picker's confirm only records the playback host's intent, so the host is built from
		// it.
		DevicesHistoryTabhostActivity tabs = Robolectric.buildActivity(DevicesHistoryTabhostActivity.class, nextStarted()).setup().get();
		assertEquals("Devicehistory", tabs.getTabHost().getCurrentTabTag());
		AustraliaDevicesHistoryActivity history = tab(tabs, "Devicehistory", AustraliaDevicesHistoryActivity.class);
		assertEquals("From: " + CaseData.DateStr(app.getStartTime()), ((TextView) history.findViewById(R.id.From_Text)).getText().toString());
		Intent started = startedService();
		// Checks that the recorded intent resolves to the timer service declared in the manifest.
		assertEquals(DeviceHistoryTimerService.class.getName(), app.getPackageManager().resolveService(started, 0).serviceInfo.name);
		GoogleMap map = map(history);
		// Only create is called, so the ticks that follow come from what the service does on
		// creation.
		service = Robolectric.buildService(DeviceHistoryTimerService.class, started).create();
		// Waits for the markers one at a time, each with its own 10 s limit, so 30 points at one
		// per tick fit the timeouts. Passing 20 markers shows the second reply was fetched and
		// played.
		for (int i = 1; i <= 30; i++) {
			int shown = i;
			waitFor(() -> map.getMarkers().size() >= shown);
		}
		int ticks = shadowOf(app).getBroadcastIntents().size();
		// Two more ticks after the last point must add nothing: 30 markers stay, with 29 segments,
		// one between each pair.
		waitFor(() -> shadowOf(app).getBroadcastIntents().size() >= ticks + 2);
		assertEquals(30, map.getMarkers().size());
		assertEquals(29, map.getPolylines().size());
		assertEquals(-33.8832, map.getMarkers().get(0).getPosition().latitude, 1e-9);
		assertEquals(151.27021, map.getMarkers().get(29).getPosition().longitude, 1e-9);
		// Marker 28 is hidden once 29 follows, and the info window shows a speed of 25 in the
		// app's unit.
		assertFalse(map.getMarkers().get(28).isVisible());
		TextView speed = map.getInfoWindowView().findViewById(R.id.popcarstatus_speed);
		assertTrue(speed.getText().toString().endsWith(" 25" + app.getString(R.string.app_unit)));

		// The left title button goes back: the intent it starts carries Return=Login, and a
		// GeoFecneTabhostActivity built from it opens on the Devicehistory tab.
		history.findViewById(R.id.main_title_button_left).performClick();
		Intent back = nextStarted();
		assertEquals("Login", back.getStringExtra("Return"));
		GeoFecneTabhostActivity again = Robolectric.buildActivity(GeoFecneTabhostActivity.class, back).setup().get();
		assertEquals("Devicehistory", again.getTabHost().getCurrentTabTag());
	}

	@Test
	public void lastThreeDaysRunFromMidnightTheDayBeforeYesterday() {
		TrackingTabhostActivity host = Robolectric.buildActivity(TrackingTabhostActivity.class, login("353000000000011", "123456", false)).setup().get();
		DeviceHistoryTimePickerActivity picker = tab(host, "Devicehistory", DeviceHistoryTimePickerActivity.class);
		picker.findViewById(R.id.deviceHistoryTimePicker_LastThreeDay).performClick();
		picker.findViewById(R.id.deviceHistoryTimePicker_TimeConfirm).performClick();
		Calendar from = Calendar.getInstance();
		from.add(Calendar.DAY_OF_MONTH, -2);
		// Midnight two days back, so the range covers today and the two days before. The end is
		// only checked to be later than a minute ago.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(from.getTime()) + " 00:00:00", app.getStartTime());
		assertTrue(app.getEndTime().compareTo(format.format(System.currentTimeMillis() - 60000)) > 0);
		assertEquals("Login", nextStarted().getStringExtra("Return"));
	}

	@Test
	public void pauseHoldsThePlaybackUntilPlay() {
		AustraliaDevicesHistoryActivity history = open(11, -1000, 0);
		// The service is only requested and never created, so every point below comes from a
		// manual tick.
		startedService();
		GoogleMap map = map(history);
		tick();
		assertEquals(1, map.getMarkers().size());
		// The right title button toggles pause; the tick between the two presses adds nothing.
		history.findViewById(R.id.main_title_button_rightLog).performClick();
		tick();
		assertEquals(1, map.getMarkers().size());
		history.findViewById(R.id.main_title_button_rightLog).performClick();
		tick();
		assertEquals(2, map.getMarkers().size());
		assertEquals(1, map.getPolylines().size());
	}

	@Test
	public void rangeWithoutPointsStartsNoPlayback() {
		// 1440 to 2880 minutes from now is one to two days ahead, where no point exists.
		AustraliaDevicesHistoryActivity history = open(11, 1440, 2880);
		// Waits until the latest dialog has closed, so the reply has been handled before the check
		// that no service was started.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(app).getNextStartedService());
		tick();
		assertTrue(map(history).getMarkers().isEmpty());
	}

	@Test
	public void failingStateReturnsToThePickerWithItsText() {
		// For device 99 the server answers with state 1001. The activity shows that text,
		// finishes, and starts GeoFecneTabhostActivity with History=History to reopen the picker.
		AustraliaDevicesHistoryActivity history = open(99, -1000, 0);
		Intent back = nextStarted();
		assertEquals(GeoFecneTabhostActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("History", back.getStringExtra("History"));
		assertEquals(app.getString(R.string.state_1001), ShadowToast.getTextOfLatestToast());
		assertTrue(history.isFinishing());
	}

	/** After an IMEI login, the playback tab for a device and a range in minutes from now, as the picker leaves them. */
	private AustraliaDevicesHistoryActivity open(int deviceID, int fromMinutes, int toMinutes) {
		// Only what the login writes into AppData is needed; the returned intent is dropped.
		login("353000000000011", "123456", false);
		app.setDeviceID(deviceID);
		// Minutes become milliseconds from now and are formatted the way the picker stores them.
		app.setStartTime(format.format(System.currentTimeMillis() + fromMinutes * 60000L));
		app.setEndTime(format.format(System.currentTimeMillis() + toMinutes * 60000L));
		// Return=Login is the extra the picker puts on its own intent, as the first test checks.
		Intent intent = new Intent(app, DevicesHistoryTabhostActivity.class).putExtra("Return", "Login");
		DevicesHistoryTabhostActivity tabs = Robolectric.buildActivity(DevicesHistoryTabhostActivity.class, intent).setup().get();
		return tab(tabs, "Devicehistory", AustraliaDevicesHistoryActivity.class);
	}

	/** The service that the activity starts once the first reply holds points. */
	private Intent startedService() {
		// An array lets the lambda keep what getNextStartedService returned, since that call
		// removes it from the queue.
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(app).getNextStartedService()) != null);
		return started[0];
	}

	/** One tick of the timer service. */
	private void tick() {
		// Sends the action the service would send, then runs the looper once so the activity
		// handles it.
		app.sendBroadcast(new Intent(Constant.DEVICEHISTORY_ACTION));
		waitFor(() -> true);
	}

	private static GoogleMap map(AustraliaDevicesHistoryActivity history) {
		return ((MapFragment) history.getFragmentManager().findFragmentById(R.id.GoogleMap)).getMap();
	}
}
