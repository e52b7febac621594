/*
 * Exercises the device status tabs, their search, the device map and the device detail through
 * Robolectric with the HostTest server. Most tests log in, open the More tab, and reach each
 * screen by clicking its row and building the started intent's activity. The status list fills the
 * device cache that the map and search read, so tests that need the map or search open the status
 * list first. The map's info window is pressed with touch events sent through MapWrapperLayout,
 * with the window's position worked out the way the wrapper places it.
 */
package com.peltera.NewGps2013_Google_OBD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.peltera.NewGps2013_Google_OBD.activity.DeviceDetailActivity;
import com.peltera.NewGps2013_Google_OBD.activity.DeviceStatusTabhostActivity;
import com.peltera.NewGps2013_Google_OBD.activity.HomeActivity;
import com.peltera.NewGps2013_Google_OBD.activity.MainTabhostActivity;
import com.peltera.NewGps2013_Google_OBD.activity.MapLocationActivity;
import com.peltera.NewGps2013_Google_OBD.activity.MoreActivity;
import com.peltera.NewGps2013_Google_OBD.activity.SearchActivity;
import com.peltera.NewGps2013_Google_OBD.activity.TrackingTabhostActivity;
import com.peltera.NewGps2013_Google_OBD.util.MapWrapperLayout;
import com.peltera.NewGps2014_Australia_Google_OBD.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The device status list with its search, the device map, and the device detail. */
public class DeviceStatusTest extends HostTest {

	/** The More menu of the tab host that a login opened. */
	private MoreActivity more(Intent loggedIn) {
		// setup runs the activity through create, start and resume, so its tabs exist before the
		// More tab is looked up.
		return tab(Robolectric.buildActivity(MainTabhostActivity.class, loggedIn).setup().get(), "more", MoreActivity.class);
	}

	private DeviceStatusTabhostActivity statusList(MoreActivity more) {
		// Row 5 of the More menu starts the status tab host.
		more.findViewById(R.id.tableRow5).performClick();
		return Robolectric.buildActivity(DeviceStatusTabhostActivity.class, nextStarted()).setup().get();
	}

	/** A status tab, once it lists its devices from the cache. */
	private ListView statusTab(DeviceStatusTabhostActivity host, String tag, int count) {
		ListView list = (ListView) tab(host, tag, HomeActivity.class).findViewById(R.id.deviceExList);
		// The tab fills from the cache in the background, so its count is waited for.
		waitFor(() -> list.getAdapter().getCount() == count);
		return list;
	}

	private static String name(ListView list, int position) {
		// A fresh row is inflated for the position, so rows off screen can be read.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.deviceStatus_Name)).getText().toString();
	}

	/** The label of a tab (the host's TabWidget holds no indicators here: the spec keeps it). */
	private static TextView label(DeviceStatusTabhostActivity host, String tag) {
		// The shadow of the TabHost gives the spec by tag, and the spec's shadow gives the
		// indicator view built for it.
		return (TextView) shadowOf(shadowOf(host.getTabHost()).getSpecByTag(tag)).getIndicatorAsView().findViewById(R.id.statustabText);
	}

	private MapLocationActivity map(MoreActivity more) {
		// Row 4 of the More menu starts the device map.
		more.findViewById(R.id.tableRow4).performClick();
		return Robolectric.buildActivity(MapLocationActivity.class, nextStarted()).setup().get();
	}

	private static GoogleMap googleMap(Activity map) {
		return ((MapFragment) map.getFragmentManager().findFragmentById(R.id.GoogleMap)).getMap();
	}

	private static String shownName(GoogleMap googleMap) {
		return ((TextView) googleMap.getInfoWindowView().findViewById(R.id.maploc_popcarstatus_name)).getText().toString();
	}

	/** A finger down and up on a button of the shown info window, through the map's wrapper. */
	private static void pressInfoWindowButton(MapLocationActivity map, int buttonId) {
		MapWrapperLayout wrapper = (MapWrapperLayout) map.findViewById(R.id.Mapview_google);
		View window = googleMap(map).getInfoWindowView();
		View button = window.findViewById(buttonId);
		// Starting from the button's centre, the loop adds each view's left and top up to the
		// window, e.g. a 40-wide button at left 20 in a row at left 10 gives x = 20 + 20 + 10 =
		// 50.
		int x = button.getWidth() / 2;
		int y = button.getHeight() / 2;
		for (View v = button; v != window; v = (View) v.getParent()) {
			x += v.getLeft();
			y += v.getTop();
		}
		// The wrapper takes the window to stand centred above the marker at the middle of the map.
		int bottom = ReflectionHelpers.getField(wrapper, "bottomOffsetPixels");
		// The window's left edge lies at wrapper width/2 − window width/2, and its top at wrapper
		// height/2 − bottom offset − window height; subtracting moves the point into wrapper
		// coordinates. For a 480×800 wrapper, a 200×100 window and an offset of 30, the window
		// starts at (140, 270).
		x -= window.getWidth() / 2 - wrapper.getWidth() / 2;
		y -= window.getHeight() + bottom - wrapper.getHeight() / 2;
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point 50 ms apart make a tap that the wrapper hands on to
		// the info window.
		wrapper.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		wrapper.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void fleetStatusTabsListByStatusWithCountsAndOpenTracking() {
		DeviceStatusTabhostActivity host = statusList(more(login("fleet", "123456", true)));
		// The fleet has four devices, two online and two offline, and each tab label carries its
		// count in brackets.
		ListView all = statusTab(host, "all", 4);
		ListView online = statusTab(host, "online", 2);
		statusTab(host, "offline", 2);
		assertEquals("Car 3", name(all, 2));
		assertEquals("All[4]", label(host, "all").getText().toString());
		assertEquals("Online[2]", label(host, "online").getText().toString());
		assertEquals("Offline[2]", label(host, "offline").getText().toString());

		// Position 1 of the online tab is Van 2; tapping it stores its id and name in the
		// application before tracking starts.
		online.performItemClick(null, 1, 1);
		Intent next = nextStarted();
		assertEquals(TrackingTabhostActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(12, app.getDeviceID());
		assertEquals("Van 2", app.getDeviceName());
	}

	@Test
	public void refreshWithTheServerDownListsTheCache() {
		DeviceStatusTabhostActivity host = statusList(more(login("fleet", "123456", true)));
		ListView online = statusTab(host, "online", 2);
		// With the server unreachable, the label is cleared first so that the wait proves the
		// refresh set it again from the cache instead of leaving the old text.
		app.setHost("http://127.0.0.1:1/");
		label(host, "online").setText("");
		host.findViewById(R.id.main_title_button_right).performClick();
		waitFor(() -> label(host, "online").getText().toString().equals("Online[2]"));
		assertEquals("Truck 1", name(online, 0));
	}

	@Test
	public void searchListsMatchesAndAnswersEmptyAndNoMatch() {
		DeviceStatusTabhostActivity host = statusList(more(login("fleet", "123456", true)));
		statusTab(host, "all", 4);
		host.findViewById(R.id.main_title_button_left).performClick();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, nextStarted()).setup().get();
		EditText condition = (EditText) search.findViewById(R.id.searchEdit);
		ListView result = (ListView) search.findViewById(R.id.searchList_ListView);

		// An empty condition and a condition that matches nothing each answer with their own
		// toast, and "car-3" matches a single device.
		search.findViewById(R.id.searchImage).performClick();
		assertEquals(app.getString(R.string.search_condition_null), ShadowToast.getTextOfLatestToast());
		condition.setText("zzz");
		search.findViewById(R.id.searchImage).performClick();
		assertEquals(app.getString(R.string.search_result_null), ShadowToast.getTextOfLatestToast());
		condition.setText("car-3");
		search.findViewById(R.id.searchImage).performClick();
		assertEquals(1, result.getAdapter().getCount());

		result.performItemClick(null, 0, 0);
		assertEquals(TrackingTabhostActivity.class.getName(), nextStarted().getComponent().getClassName());
		// The search hit is device 13, the same device the status list calls Car 3.
		assertEquals(13, app.getDeviceID());
	}

	@Test
	public void deviceMapStepsThroughTheCachedDevicesAndOpensTracking() {
		MoreActivity more = more(login("fleet", "123456", true));
		statusTab(statusList(more), "all", 4);
		MapLocationActivity map = map(more);
		GoogleMap googleMap = googleMap(map);
		// Spare 4 is not in use and has no position.
		assertEquals(3, googleMap.getMarkers().size());
		// The map opens with the first device's window shown.
		assertEquals("Truck 1", shownName(googleMap));

		map.findViewById(R.id.forwardBtn).performClick();
		assertEquals("Car 3", shownName(googleMap));
		map.findViewById(R.id.backwardBtn).performClick();
		// Two steps back from Car 3 pass Truck 1 and land on Van 2.
		map.findViewById(R.id.backwardBtn).performClick();
		assertEquals("Van 2", shownName(googleMap));
		assertEquals(app.getString(R.string.status_2),
				((TextView) googleMap.getInfoWindowView().findViewById(R.id.maploc_popcarstatus_status)).getText().toString());
		// The type button switches between hybrid and normal.
		map.findViewById(R.id.changeMapTypeBtn).performClick();
		assertEquals(GoogleMap.MAP_TYPE_HYBRID, googleMap.getMapType());
		map.findViewById(R.id.changeMapTypeBtn).performClick();
		assertEquals(GoogleMap.MAP_TYPE_NORMAL, googleMap.getMapType());

		// Marker 2 belongs to Car 3, so a tap on it opens that window.
		googleMap.performMarkerClick(googleMap.getMarkers().get(2));
		assertEquals("Car 3", shownName(googleMap));
		pressInfoWindowButton(map, R.id.maploc_popcarstatus_btn);
		Intent next = nextStarted();
		assertEquals(TrackingTabhostActivity.class.getName(), next.getComponent().getClassName());
		// The Return extra tells tracking which screen it came from.
		assertEquals("MapLocation", next.getStringExtra("Return"));
		assertEquals(13, app.getDeviceID());
	}

	@Test
	public void imeiLoginMapsItsDeviceOnceTheStatusListCachedIt() {
		Intent tracking = login("353000000000012", "123456", false);
		MoreActivity more = tab(Robolectric.buildActivity(TrackingTabhostActivity.class, tracking).setup().get(), "more", MoreActivity.class);
		// The map reads only the cache, which this login has not filled yet.
		MapLocationActivity empty = map(more);
		assertEquals(0, googleMap(empty).getMarkers().size());
		empty.findViewById(R.id.forwardBtn).performClick();
		empty.findViewById(R.id.backwardBtn).performClick();
		assertNull(googleMap(empty).getInfoWindowView());

		// Opening the status list caches this login's single device, so a map opened afterwards
		// shows it.
		statusTab(statusList(more), "online", 1);
		GoogleMap googleMap = googleMap(map(more));
		assertEquals(1, googleMap.getMarkers().size());
		assertEquals("Van 2", shownName(googleMap));
	}

	@Test
	public void deviceDetailShowsTheChosenDevice() {
		login("353000000000011", "123456", false);
		// Built with no intent, the detail shows the device that the login chose.
		DeviceDetailActivity detail = Robolectric.buildActivity(DeviceDetailActivity.class).setup().get();
		assertEquals("Truck 1", ((TextView) detail.findViewById(R.id.devicedetail_devicename_content)).getText().toString());
		assertEquals("11", ((TextView) detail.findViewById(R.id.devicedetail_deviceimei_content)).getText().toString());
		detail.findViewById(R.id.main_title_button_left).performClick();
		// The left title button finishes the detail.
		assertTrue(detail.isFinishing());
	}
}
