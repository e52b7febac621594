/*
 * Checks live tracking from login to map. A login or list intent opens the tracking tab host, and
 * the tracking activity asks for NowLocationService. The test creates that service itself through
 * run(), so the service fetches positions and broadcasts them back to the activity, which draws
 * the marker, trail, info window and title. lastSent() reads the newest broadcast's TrackingModel,
 * so each check compares the map with exactly what the service delivered. The service controller
 * is kept in a field so @After destroys the last one started. Fetching and drawing happen off the
 * test thread, hence the waits.
 */
package com.peltera.NewGps2013_Google_OBD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.peltera.NewGps2013_Google_OBD.activity.AustraliaTrackingActivity;
import com.peltera.NewGps2013_Google_OBD.activity.DeviceListActivity;
import com.peltera.NewGps2013_Google_OBD.activity.DevicesHistoryTabhostActivity;
import com.peltera.NewGps2013_Google_OBD.activity.MainTabhostActivity;
import com.peltera.NewGps2013_Google_OBD.activity.MeasurementActivity;
import com.peltera.NewGps2013_Google_OBD.activity.TrackingTabhostActivity;
import com.peltera.NewGps2013_Google_OBD.model.TrackingModel;
import com.peltera.NewGps2013_Google_OBD.service.NowLocationService;
import com.peltera.NewGps2014_Australia_Google_OBD.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Live tracking, fed by NowLocationService (the server steps the device at each fetch). */
public class TrackingTest extends HostTest {

	private ServiceController<NowLocationService> service;

	@After
	public void stopService() {
		if (service != null) {
			service.destroy();
		}
	}

	@Test
	public void imeiLoginTracksTheDeviceWithItsTrailAddressAndMapType() {
		AustraliaTrackingActivity tracking = open(login("353000000000011", "123456", false));
		Intent started = shadowOf(app).getNextStartedService();
		// Resolving through the package manager checks that the intent really targets
		// NowLocationService, whatever form the activity built it in.
		assertEquals(NowLocationService.class.getName(), app.getPackageManager().resolveService(started, 0).serviceInfo.name);
		GoogleMap map = map(tracking);
		// Asking for the service does not create it; positions flow only after this call.
		run(started);
		waitFor(() -> map.getMarkers().size() == 1);
		TrackingModel sent = lastSent();
		// the server's newest position of Truck 1 is 5 minutes before it started: the first one is on that day
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis() - 300000), sent.deviceUtcDate.substring(0, 10));
		Marker car = map.getMarkers().get(0);
		// Latitude is parsed from the same string the service sent, so 1e-9 only absorbs double
		// rounding.
		assertEquals(Double.parseDouble(sent.latitude), car.getPosition().latitude, 1e-9);
		assertEquals(R.drawable.car_27, car.getIconResourceId());
		View info = map.getInfoWindowView();
		assertEquals("Truck 1", text(info, R.id.popcarstatus_name));
		assertEquals("ID: 353000000000011", text(info, R.id.popcarstatus_id));
		assertEquals(sent.deviceUtcDate, text(info, R.id.popcarstatus_time));
		// Speed is shown in km/h unless feet were chosen in Units.
		assertTrue(text(info, R.id.popcarstatus_speed).endsWith(" " + sent.speed + " km/h"));
		TextView title = tracking.findViewById(R.id.main_title_texttitle);
		// Waits for the title to become a distance in metres from a place name.
		waitFor(() -> title.getText().toString().matches("\\d+ m from .+"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The back button is hidden on the login path; the list path in the next test shows it.
		assertEquals(View.GONE, tracking.findViewById(R.id.main_title_button_left).getVisibility());

		// refresh: the service is stopped and started again; the next position joins the trail
		tracking.findViewById(R.id.main_title_button_leftLog).performClick();
		assertNotNull(shadowOf(app).getNextStoppedService());
		// Kept before destroy so its thread pool can be checked after the service is gone.
		NowLocationService stopped = service.get();
		service.destroy();
		// the stopped service leaves no thread pool behind
		assertTrue(((ExecutorService) ReflectionHelpers.getField(stopped, "executorService")).isShutdown());
		// The restart is the last started service; running it puts a new service in the field.
		run(last(shadowOf(app).getAllStartedServices()));
		waitFor(() -> map.getPolylines().size() == 1);
		// The car keeps a single marker that moves to the new position, while the old position
		// starts the trail.
		assertEquals(1, map.getMarkers().size());
		assertEquals(Double.parseDouble(lastSent().latitude), map.getMarkers().get(0).getPosition().latitude, 1e-9);
		assertEquals(car.getPosition(), map.getPolylines().get(0).getPoints().get(0));

		// The map type button toggles between hybrid and normal.
		tracking.findViewById(R.id.tracking_changeMapTypeBtn).performClick();
		assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
		tracking.findViewById(R.id.tracking_changeMapTypeBtn).performClick();
		assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
	}

	@Test
	public void deviceChosenInTheFleetListShowsMilesAndBackFinishes() {
		// Feet is chosen before login, so speeds show in mi/h: km/h times 0.6213712, rounded, e.g.
		// 50 km/h gives 31.07, shown as 31.
		Robolectric.buildActivity(MeasurementActivity.class).setup().get().findViewById(R.id.Feet_CheckBox).performClick();
		MainTabhostActivity home = Robolectric.buildActivity(MainTabhostActivity.class, login("fleet", "123456", true)).setup().get();
		ListView list = tab(home, "home", DeviceListActivity.class).findViewById(R.id.DeviceList_ListView);
		// More than one row means the fleet's device list has arrived from the server.
		waitFor(() -> list.getAdapter().getCount() > 1);
		assertEquals("Truck 1", text(list.getAdapter().getView(0, null, list), R.id.DeviceName));
		// Clicks position 0 without a row view.
		list.performItemClick(null, 0, 0);
		Intent chosen = nextStarted();
		// The list path marks its intent with Return=DeviceList; with that the back button shows
		// and closes tracking.
		assertEquals("DeviceList", chosen.getStringExtra("Return"));
		AustraliaTrackingActivity tracking = open(chosen);
		GoogleMap map = map(tracking);
		run(shadowOf(app).getNextStartedService());
		waitFor(() -> map.getMarkers().size() == 1);
		long miles = Math.round(Double.parseDouble(lastSent().speed) * 0.6213712);
		assertTrue(text(map.getInfoWindowView(), R.id.popcarstatus_speed).endsWith(" " + miles + " mi/h"));
		assertEquals("Truck 1", text(map.getInfoWindowView(), R.id.popcarstatus_name));

		View back = tracking.findViewById(R.id.main_title_button_left);
		assertEquals(View.VISIBLE, back.getVisibility());
		back.performClick();
		assertTrue(tracking.isFinishing());
	}

	@Test
	public void deviceWithoutPositionsShowsTheStateAndStopsUntilRefresh() {
		// This IMEI has no positions: the service shows state_2001 and stops itself, and nothing
		// is drawn.
		AustraliaTrackingActivity tracking = open(login("353000000000014", "123456", false));
		Intent started = shadowOf(app).getNextStartedService();
		run(started);
		waitFor(() -> app.getString(R.string.state_2001).equals(ShadowToast.getTextOfLatestToast()));
		// filterEquals compares action, data, type, component and categories, not extras, so this
		// is the same service that was started.
		assertTrue(started.filterEquals(shadowOf(app).getNextStoppedService()));
		assertTrue(map(tracking).getMarkers().isEmpty());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Cleared so that the next check sees only a start made by the refresh.
		shadowOf(app).clearStartedServices();
		tracking.findViewById(R.id.main_title_button_leftLog).performClick();
		assertNotNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void trackingTabHiddenBehindHistoryWaitsUntilShown() {
		// Only the login's side effects are needed; the tab host here is the history one, built
		// from its own intent.
		login("353000000000011", "123456", false);
		Intent intent = new Intent(app, DevicesHistoryTabhostActivity.class).putExtra("Return", "Login");
		DevicesHistoryTabhostActivity tabs = Robolectric.buildActivity(DevicesHistoryTabhostActivity.class, intent).setup().get();
		Intent spec = shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag("Tracking")).getContentAsIntent();
		ActivityController<AustraliaTrackingActivity> tracking = Robolectric.buildActivity(AustraliaTrackingActivity.class, spec);
		// With the parent set, the tracking activity runs as a tab inside the history host.
		shadowOf(tracking.get()).setParent(tabs);
		tracking.create();
		// After create alone no dialog is showing and no service has started; both wait until the
		// tab is started and resumed.
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(dialog -> dialog.isShowing()));
		assertNull(shadowOf(app).getNextStartedService());

		tracking.start().resume();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(NowLocationService.class.getName(), app.getPackageManager().resolveService(shadowOf(app).getNextStartedService(), 0).serviceInfo.name);
	}

	@Test
	public void trackingRunsWithLocationServicesOff() {
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Every location provider is off, so the marker must come from the server alone.
		for (String provider : locations.getAllProviders()) {
			shadowOf(locations).setProviderEnabled(provider, false);
		}
		AustraliaTrackingActivity tracking = open(login("353000000000011", "123456", false));
		run(shadowOf(app).getNextStartedService());
		waitFor(() -> map(tracking).getMarkers().size() == 1);
	}

	/** The tracking tab of the tab host that the login or the list opened. */
	private AustraliaTrackingActivity open(Intent tabHostIntent) {
		TrackingTabhostActivity host = Robolectric.buildActivity(TrackingTabhostActivity.class, tabHostIntent).setup().get();
		return tab(host, "Tracking", AustraliaTrackingActivity.class);
	}

	/** Runs the service that the activity asked for, as the host would. */
	private void run(Intent intent) {
		// create() calls only the service's onCreate; the intent is kept by the controller.
		service = Robolectric.buildService(NowLocationService.class, intent).create();
	}

	private static GoogleMap map(AustraliaTrackingActivity tracking) {
		// Found by its layout id; getMap gives the same map each time, so markers and polylines
		// accumulate on it across calls.
		return ((MapFragment) tracking.getFragmentManager().findFragmentById(R.id.GoogleMap)).getMap();
	}

	/** The position of the latest broadcast of the service. */
	private TrackingModel lastSent() {
		// The TrackingMod extra holds the serialized TrackingModel; with no broadcast yet, last()
		// throws.
		return (TrackingModel) last(shadowOf(app).getBroadcastIntents()).getSerializableExtra("TrackingMod");
	}

	private static <T> T last(List<T> list) {
		// An empty list throws IndexOutOfBoundsException.
		return list.get(list.size() - 1);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
