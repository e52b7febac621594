/*
 * Drives the geofence tab against the tracking server from HostTest. Each test logs in by IMEI,
 * opens the tracking tab host and then the geofence tab, and waits until the title text and a car
 * marker are both shown. The helpers host, geofence, map, text and bar serve every test, which
 * observe the screen only through view text, SeekBar enablement, map circles and markers, and the
 * latest toast. The server is shared across tests, so each test that puts a fence on VAN_2 removes
 * it again, and the next test finds VAN_2 with no fence.
 */
package com.peltera.NewGps2013_Google_OBD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.TabActivity;
import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Circle;
import com.peltera.NewGps2013_Google_OBD.activity.AustraliaGeoFecneMapSet;
import com.peltera.NewGps2013_Google_OBD.activity.GeoFecneTabhostActivity;
import com.peltera.NewGps2013_Google_OBD.activity.MeasurementActivity;
import com.peltera.NewGps2013_Google_OBD.activity.MoreActivity;
import com.peltera.NewGps2013_Google_OBD.activity.TrackingTabhostActivity;
import com.peltera.NewGps2013_Google_OBD.logic.DelectGeoFenceDAL;
import com.peltera.NewGps2013_Google_OBD.logic.SendGeoFenceDAL;
import com.peltera.NewGps2014_Australia_Google_OBD.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The geofence tab shows, sets, updates and deletes the device's fence. */
public class GeofenceTest extends HostTest {

	/**
	 * The device accounts used here: the tests expect TRUCK_1 to start with a 500 m fence and
	 * VAN_2 with none, and both log in with the same password.
	 */
	private static final String TRUCK_1 = "353000000000011", VAN_2 = "353000000000012";
	/**
	 * Title the screen shows while the device has no fence; tests wait for it after a delete to
	 * know the reload has finished.
	 */
	private static final String NO_FENCE = "No geofence currently set";

	/** Logs in by IMEI and opens the tracking tab host. */
	private TabActivity host(String imei) {
		// login returns the intent the launcher started, and that intent is replayed here with no
		// parent activity.
		return start(TrackingTabhostActivity.class, login(imei, "123456", false), null);
	}

	/** Opens the geofence tab and waits for the car's position and the fence list. */
	private AustraliaGeoFecneMapSet geofence(TabActivity host) {
		AustraliaGeoFecneMapSet geo = tab(host, "GeoFecne", AustraliaGeoFecneMapSet.class);
		// Waits for both the title and at least one marker, so a test acts only once the fence
		// state and the car are both on screen; a device without a position would time out here,
		// which is why withoutTheCarsPositionNothingIsDrawnOrSent calls tab directly.
		waitFor(() -> !text(geo, R.id.main_title_texttitle).isEmpty() && !map(geo).getMarkers().isEmpty());
		return geo;
	}

	private static GoogleMap map(AustraliaGeoFecneMapSet geo) {
		// Looked up on every call, so getCircles and getMarkers reflect the map at that moment.
		return ((MapFragment) geo.getFragmentManager().findFragmentById(R.id.GoogleMap)).getMap();
	}

	private static String text(AustraliaGeoFecneMapSet geo, int id) {
		return ((TextView) geo.findViewById(id)).getText().toString();
	}

	private static SeekBar bar(AustraliaGeoFecneMapSet geo) {
		return (SeekBar) geo.findViewById(R.id.geoFenceSeekBar);
	}

	@Test
	public void setUpdateAndDeleteOneFence() {
		AustraliaGeoFecneMapSet geo = geofence(host(VAN_2));
		assertEquals(NO_FENCE, text(geo, R.id.main_title_texttitle));
		assertEquals(View.GONE, geo.findViewById(R.id.geoFenceResetBtn).getVisibility());
		assertTrue(bar(geo).isEnabled());

		// The bar counts hundreds of metres: progress 5 gives 500 m. The preview circle at index 0
		// is redrawn with that radius before anything is sent.
		bar(geo).setProgress(5);
		assertEquals("500M", text(geo, R.id.geoFence_SeekBar_CurrentTxt));
		Circle drawn = map(geo).getCircles().get(0);
		assertEquals(500, drawn.getRadius(), 0);
		geo.findViewById(R.id.geoFenceComfirmBtn).performClick();
		// Set: the screen switches to update mode and reloads the server's fence (with its id).
		waitFor(() -> "Geofence alarm set to 500m".equals(text(geo, R.id.main_title_texttitle)));
		assertEquals(app.getString(R.string.app_resgeogence), text(geo, R.id.geoFenceComfirmBtn));
		assertEquals(View.VISIBLE, geo.findViewById(R.id.geoFenceResetBtn).getVisibility());
		assertFalse(bar(geo).isEnabled());
		// After the reload, the preview stays at index 0 and the server's fence is drawn at index
		// 1; the equal latitude shows the fence was set at the preview's centre.
		assertEquals(drawn.getCenter().latitude, map(geo).getCircles().get(1).getCenter().latitude, 1e-9);

		// Update: the server answers 2001, and the fence is drawn anew at the car.
		geo.findViewById(R.id.geoFenceComfirmBtn).performClick();
		// The update redraws from scratch, so the two circles collapse to one.
		waitFor(() -> map(geo).getCircles().size() == 1);
		assertEquals(500, map(geo).getCircles().get(0).getRadius(), 0);

		// Delete: said, and the reload finds no fence and frees the bar.
		geo.findViewById(R.id.geoFenceResetBtn).performClick();
		waitFor(() -> NO_FENCE.equals(text(geo, R.id.main_title_texttitle)));
		// The delete is confirmed by a toast, and the button label returns to the add text.
		assertEquals(app.getString(R.string.GeoFence_DelectSuccess), ShadowToast.getTextOfLatestToast());
		assertEquals(app.getString(R.string.app_addgeogence), text(geo, R.id.geoFenceComfirmBtn));
		assertTrue(bar(geo).isEnabled());
	}

	@Test
	public void existingFenceIsShownAroundItsCentreWithTheBarLocked() {
		AustraliaGeoFecneMapSet geo = geofence(host(TRUCK_1));
		// geofence() waits only for the title and a marker, so the fence circle needs its own
		// wait.
		waitFor(() -> map(geo).getCircles().size() == 1);
		assertEquals("Geofence alarm set to 500m", text(geo, R.id.main_title_texttitle));
		Circle fence = map(geo).getCircles().get(0);
		// The centre and radius are the fence the server holds for TRUCK_1.
		assertEquals(-33.8612, fence.getCenter().latitude, 1e-9);
		assertEquals(151.211, fence.getCenter().longitude, 1e-9);
		assertEquals(500, fence.getRadius(), 0);
		assertEquals("500M", text(geo, R.id.geoFence_SeekBar_CurrentTxt));
		assertEquals(app.getString(R.string.app_resgeogence), text(geo, R.id.geoFenceComfirmBtn));
		assertFalse(bar(geo).isEnabled());
		// Moving the bar while a fence exists changes nothing.
		bar(geo).setProgress(12);
		assertEquals("500M", text(geo, R.id.geoFence_SeekBar_CurrentTxt));
		assertEquals(1, map(geo).getCircles().size());
	}

	@Test
	public void radiusBarKeeps300mAsItsMinimumAndShowsKmOrFeet() {
		TabActivity host = host(VAN_2);
		AustraliaGeoFecneMapSet geo = geofence(host);
		// Untouched, the readout starts at the 300 m floor, and the maximum label reads 2KM.
		assertEquals("300M", text(geo, R.id.geoFence_SeekBar_CurrentTxt));
		assertEquals("2KM", text(geo, R.id.geoFence_SeekBar_MaxTxt));
		// Progress 1 would be 100 m, but the readout and the circle stay at 300. At 12, 1200 m
		// reads as 1.2KM.
		bar(geo).setProgress(1);
		assertEquals("300M", text(geo, R.id.geoFence_SeekBar_CurrentTxt));
		assertEquals(300, map(geo).getCircles().get(0).getRadius(), 0);
		bar(geo).setProgress(12);
		assertEquals("1.2KM", text(geo, R.id.geoFence_SeekBar_CurrentTxt));
		assertEquals(1200, map(geo).getCircles().get(0).getRadius(), 0);

		// Feet chosen in the More menu's units screen.
		tab(host, "more", MoreActivity.class).findViewById(R.id.tableRow6).performClick();
		// The units row only records an intent under Robolectric, so the units screen is started
		// from it here.
		MeasurementActivity units = start(MeasurementActivity.class, nextStarted(), null);
		units.findViewById(R.id.Feet_CheckBox).performClick();
		// A fresh geofence tab is opened after the change, and its readouts come out in feet.
		AustraliaGeoFecneMapSet inFeet = geofence(host);
		// 300 m reads 984Feet and the 2 km maximum reads 1.24Miles. Progress 5 reads 1640.0Feet,
		// while the circle radius stays in metres (500).
		assertEquals("984Feet", text(inFeet, R.id.geoFence_SeekBar_CurrentTxt));
		assertEquals("1.24Miles", text(inFeet, R.id.geoFence_SeekBar_MaxTxt));
		bar(inFeet).setProgress(5);
		assertEquals("1640.0Feet", text(inFeet, R.id.geoFence_SeekBar_CurrentTxt));
		assertEquals(500, map(inFeet).getCircles().get(0).getRadius(), 0);
	}

	@Test
	public void deletingAFenceThatIsAlreadyGoneSaysSoAndReloads() {
		TabActivity host = host(VAN_2);
		SendGeoFenceDAL send = new SendGeoFenceDAL();
		// Sets a 400 m fence on device 12, VAN_2's device, through the app's own request class.
		// The 2001 status text shows the server accepted it.
		send.sendGeoFence(app, 12, "-33.8747", "151.199", 400);
		assertEquals(app.getString(R.string.geoFence_status_2001), send.returnStateStr(app));
		AustraliaGeoFecneMapSet geo = geofence(host);
		waitFor(() -> "Geofence alarm set to 400m".equals(text(geo, R.id.main_title_texttitle)));
		// Deleted elsewhere (another phone) while the screen shows it.
		new DelectGeoFenceDAL().delectGeoFence(app, 12);

		// The screen still shows the fence when the delete is pressed. The server's answer is
		// shown with the geoFence_status_else text, and the reload still clears the title and
		// frees the bar.
		geo.findViewById(R.id.geoFenceResetBtn).performClick();
		waitFor(() -> NO_FENCE.equals(text(geo, R.id.main_title_texttitle)));
		assertEquals(app.getString(R.string.geoFence_status_else), ShadowToast.getTextOfLatestToast());
		assertTrue(bar(geo).isEnabled());
	}

	@Test
	public void aFenceTheServerRefusesIsSaidAndTheScreenStaysInAddMode() {
		AustraliaGeoFecneMapSet geo = geofence(host(VAN_2));
		// Set meanwhile from another phone: the server refuses a second fence (1002).
		new SendGeoFenceDAL().sendGeoFence(app, 12, "-33.8747", "151.199", 400);
		// The finally block deletes the fence set above even when an assertion fails, so later
		// VAN_2 tests still start without a fence.
		try {
			geo.findViewById(R.id.geoFenceComfirmBtn).performClick();
			waitFor(() -> app.getString(R.string.geoFence_status_1002).equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(NO_FENCE, text(geo, R.id.main_title_texttitle));
			assertEquals(app.getString(R.string.app_addgeogence), text(geo, R.id.geoFenceComfirmBtn));
			assertTrue(bar(geo).isEnabled());
		} finally {
			new DelectGeoFenceDAL().delectGeoFence(app, 12);
		}
	}

	@Test
	public void withoutTheCarsPositionNothingIsDrawnOrSent() {
		// Spare 4 has never sent a position.
		AustraliaGeoFecneMapSet geo = tab(host("353000000000014"), "GeoFecne", AustraliaGeoFecneMapSet.class);
		waitFor(() -> NO_FENCE.equals(text(geo, R.id.main_title_texttitle)) && "No Data".equals(ShadowToast.getTextOfLatestToast()));
		// Toasts are counted, since the text alone can't tell a new toast from the earlier one;
		// pressing confirm must add exactly one.
		int toasts = ShadowToast.shownToastCount();
		geo.findViewById(R.id.geoFenceComfirmBtn).performClick();
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		// The readout still follows the bar, but no circle or marker is ever drawn.
		bar(geo).setProgress(5);
		assertEquals("500M", text(geo, R.id.geoFence_SeekBar_CurrentTxt));
		assertTrue(map(geo).getCircles().isEmpty() && map(geo).getMarkers().isEmpty());
	}

	@Test
	public void tabHostWithoutExtrasOpensTheGeofenceTab() {
		// Built from a bare intent with no extras and no parent, the host opens on the GeoFecne
		// tab.
		TabActivity host = start(GeoFecneTabhostActivity.class, new Intent(app, GeoFecneTabhostActivity.class), null);
		assertEquals("GeoFecne", host.getTabHost().getCurrentTabTag());
	}
}
