/*
 * Covers the fleet home's device list and its Back prompt, the More menu rows, and the push alias
 * set once a tab host opens, all through Robolectric with the HostTest server. fleetHome waits for
 * the login to choose its first device before building the tab host, so tests start with the
 * application state in place. List tests wait on the adapter count or on the private fetch task,
 * and the device cache is checked through DeviceSQLiteDAL per user key. The push tests read
 * JPushInterface before and after a tab host is built.
 */
package com.peltera.NewGps2013_Google_OBD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.peltera.NewGps2013_Google_OBD.activity.AboutActivity;
import com.peltera.NewGps2013_Google_OBD.activity.AustraliaLoginActivity;
import com.peltera.NewGps2013_Google_OBD.activity.DeviceListActivity;
import com.peltera.NewGps2013_Google_OBD.activity.DeviceStatusTabhostActivity;
import com.peltera.NewGps2013_Google_OBD.activity.DistanceActivity;
import com.peltera.NewGps2013_Google_OBD.activity.MainTabhostActivity;
import com.peltera.NewGps2013_Google_OBD.activity.MapLocationActivity;
import com.peltera.NewGps2013_Google_OBD.activity.MeasurementActivity;
import com.peltera.NewGps2013_Google_OBD.activity.MoreActivity;
import com.peltera.NewGps2013_Google_OBD.activity.TrackingTabhostActivity;
import com.peltera.NewGps2013_Google_OBD.activity.VehicleConditionAnalysisActivity;
import com.peltera.NewGps2013_Google_OBD.activity.WarmActivity;
import com.peltera.NewGps2013_Google_OBD.logic.DeviceSQLiteDAL;
import com.peltera.NewGps2013_Google_OBD.model.DeviceStatusModel;
import com.peltera.NewGps2014_Australia_Google_OBD.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The fleet home's device list and Back, the More menu, and the push alias that a tab host sets. */
public class FleetHomeTest extends HostTest {

	/** Logs in as the fleet account and opens the tab host that the login started. */
	private MainTabhostActivity fleetHome() {
		Intent next = login("fleet", "123456", true);
		// The login chooses the first device in the background, so its id is waited for before the
		// tab host is built.
		waitFor(() -> app.getDeviceID() == 11);
		return Robolectric.buildActivity(MainTabhostActivity.class, next).setup().get();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void fleetHomeListsTheDevicesAndATapOpensTracking() {
		DeviceListActivity list = tab(fleetHome(), "home", DeviceListActivity.class);
		ListView view = (ListView) list.findViewById(R.id.DeviceList_ListView);
		// The device list fills asynchronously, so the wait is for all four rows.
		waitFor(() -> view.getAdapter().getCount() == 4);
		View van = view.getAdapter().getView(1, null, view);
		assertEquals("Van 2", text(van, R.id.DeviceName));
		assertEquals("353000000000012", text(van, R.id.DeviceImei));
		assertEquals(app.getString(R.string.status_2), text(van, R.id.DeviceState));
		// Status 2 is drawn in one colour and status 3 in another, so both the text and the colour
		// are checked.
		assertEquals(app.getColor(R.color.Color_58b43f), ((TextView) van.findViewById(R.id.DeviceState)).getCurrentTextColor());
		View car = view.getAdapter().getView(2, null, view);
		assertEquals(app.getString(R.string.status_3), text(car, R.id.DeviceState));
		assertEquals(app.getColor(R.color.Color_000000), ((TextView) car.findViewById(R.id.DeviceState)).getCurrentTextColor());

		view.performItemClick(van, 1, 1);
		// The More tab is not involved here, so the next started activity is the tracking host
		// itself.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(TrackingTabhostActivity.class.getName(), next.getComponent().getClassName());
		// The Return extra records that tracking was opened from the device list.
		assertEquals("DeviceList", next.getStringExtra("Return"));
		assertEquals(12, app.getDeviceID());
		assertEquals("Van 2", app.getDeviceName());
	}

	@Test
	public void theListReplacesOnlyThisUsersCachedRows() {
		DeviceSQLiteDAL cache = new DeviceSQLiteDAL();
		// One stale row with id 99 goes under each of two user keys before the fleet list loads.
		DeviceStatusModel stale = new DeviceStatusModel();
		stale.id = 99;
		cache.addDevices(app, stale, "10");
		cache.addDevices(app, stale, "111");
		DeviceListActivity list = tab(fleetHome(), "home", DeviceListActivity.class);
		ListView view = (ListView) list.findViewById(R.id.DeviceList_ListView);
		waitFor(() -> view.getAdapter().getCount() == 4);
		// The load leaves user "10" with its four devices and user "111" with its stale row, so
		// only the loading user's rows are replaced.
		assertEquals(4, cache.selDeviceByUserStrRInt(app, "10"));
		assertEquals(1, cache.selDeviceByUserStrRInt(app, "111"));
	}

	/** Waits until the list's fetch has ended; one that threw (on a device, the app's end) fails. */
	private static void waitForFetch(DeviceListActivity list) {
		// The task is read from the activity's private field, waited on until it finishes, and
		// must not have been cancelled.
		AsyncTask<?, ?, ?> task = ReflectionHelpers.getField(list, "deviceDALAsync");
		waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
		assertFalse("the fetch threw", task.isCancelled());
	}

	@Test
	public void accountWithoutDevicesOpensAnEmptyHome() {
		Intent next = login("empty", "123456", true);
		MainTabhostActivity home = Robolectric.buildActivity(MainTabhostActivity.class, next).setup().get();
		DeviceListActivity list = tab(home, "home", DeviceListActivity.class);
		waitForFetch(list);
		assertEquals(0, ((ListView) list.findViewById(R.id.DeviceList_ListView)).getAdapter().getCount());
		// With no devices, none is chosen and the device id stays 0.
		assertEquals(0, app.getDeviceID());
	}

	@Test
	public void backAsksBeforeLeavingTheFleetHome() {
		MainTabhostActivity home = fleetHome();
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.app_suretoexit), shadowOf(dialog).getMessage().toString());
		// The negative button only dismisses the prompt, so the home keeps running.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> !dialog.isShowing());
		assertFalse(home.isFinishing());
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The positive button on a second Back prompt finishes the home.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(home::isFinishing);
	}

	@Test
	public void moreMenuOpensEachScreenAndSignsOut() {
		MoreActivity more = tab(fleetHome(), "more", MoreActivity.class);
		// The two arrays run in parallel: row i must start screen i, and the last row leads back
		// to the login screen.
		int[] rows = { R.id.tableRow1, R.id.tableRow2, R.id.tableRow3, R.id.tableRow4, R.id.tableRow5, R.id.tableRow6, R.id.tableRow7, R.id.tableRow8 };
		Class<?>[] screens = { WarmActivity.class, DistanceActivity.class, VehicleConditionAnalysisActivity.class, MapLocationActivity.class,
				DeviceStatusTabhostActivity.class, MeasurementActivity.class, AboutActivity.class, AustraliaLoginActivity.class };
		for (int i = 0; i < rows.length; i++) {
			more.findViewById(rows[i]).performClick();
			Intent next = shadowOf(app).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			// Only the alarm row carries Type; a fleet login passes 0.
			if (i == 0) {
				assertEquals(0, next.getIntExtra("Type", -1));
			}
		}
	}

	@Test
	public void deviceLoginOpensTheAlarmListOfTheDevice() {
		Intent next = login("353000000000011", "123456", false);
		TrackingTabhostActivity tracking = Robolectric.buildActivity(TrackingTabhostActivity.class, next).setup().get();
		tab(tracking, "more", MoreActivity.class).findViewById(R.id.tableRow1).performClick();
		assertEquals(1, shadowOf(app).getNextStartedActivity().getIntExtra("Type", -1));
	}

	@Test
	public void pushIsStoppedUntilATabHostSetsTheAlias() {
		// Before any tab host is built, push is stopped and no alias is set.
		assertTrue(JPushInterface.isPushStopped(app));
		assertNull(JPushInterface.getAlias());
		fleetHome();
		// Building the fleet home resumes push and sets the alias to "1".
		assertFalse(JPushInterface.isPushStopped(app));
		assertEquals("1", JPushInterface.getAlias());
	}

	@Test
	public void deviceLoginSetsTheDeviceAsPushAlias() {
		Intent next = login("353000000000013", "123456", false);
		Robolectric.buildActivity(TrackingTabhostActivity.class, next).setup();
		assertFalse(JPushInterface.isPushStopped(app));
		// A device login's tracking host sets the alias "13" for its device.
		assertEquals("13", JPushInterface.getAlias());
	}
}
