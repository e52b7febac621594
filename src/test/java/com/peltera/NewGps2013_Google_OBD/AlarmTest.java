/*
 * Drives the alarm screen through Robolectric against the server that HostTest sets up: each test
 * logs in, reaches WarmActivity from the More tab, and waits until paging, the SQLite alarm cache,
 * refresh and the location map show the expected state. The helpers read rows through the adapter
 * that the list wraps with its footer, and count drops that footer row. The cache is read back
 * through WarmListSQLiteDAL under the user key of the login, so tests can check which pages were
 * stored.
 */
package com.peltera.NewGps2013_Google_OBD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.peltera.NewGps2013_Google_OBD.activity.MainTabhostActivity;
import com.peltera.NewGps2013_Google_OBD.activity.MoreActivity;
import com.peltera.NewGps2013_Google_OBD.activity.TrackingTabhostActivity;
import com.peltera.NewGps2013_Google_OBD.activity.WarmActivity;
import com.peltera.NewGps2013_Google_OBD.activity.WarmLocationActivity;
import com.peltera.NewGps2013_Google_OBD.logic.WarmListSQLiteDAL;
import com.peltera.NewGps2014_Australia_Google_OBD.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** The alarm list (paged, cached, refreshed) and where an alarm happened. */
public class AlarmTest extends HostTest {

	/** Logs in, opens the More tab and its alarm entry, and gives the intent it started. */
	private Intent alarmEntry(String account, boolean fleet) {
		// The login returns the intent it started; fleet picks the main tab host, otherwise the
		// tracking tab host.
		Intent next = login(account, "123456", fleet);
		TabActivity host = fleet ? start(MainTabhostActivity.class, next, null) : start(TrackingTabhostActivity.class, next, null);
		tab(host, "more", MoreActivity.class).findViewById(R.id.tableRow1).performClick();
		Intent intent;
		// Activities started earlier by the login and the tab host sit in the same queue, so
		// entries are skipped until the one for WarmActivity comes up.
		do {
			intent = nextStarted();
		} while (!WarmActivity.class.getName().equals(intent.getComponent().getClassName()));
		return intent;
	}

	private static ListView list(WarmActivity warm) {
		return (ListView) warm.findViewById(R.id.warmList_ListView);
	}

	/** One text of every row, as the list's adapter binds them. */
	private static List<String> rows(WarmActivity warm, int textId) {
		ListView lv = list(warm);
		// The list carries a footer view, so its adapter is a HeaderViewListAdapter; unwrapping it
		// gives the alarm rows alone.
		Adapter adapter = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Passing no convertView inflates a fresh row for each position, so rows that are off
			// screen are read too.
			out.add(((TextView) adapter.getView(i, null, lv).findViewById(textId)).getText().toString());
		}
		return out;
	}

	/** The device times of the rows, which must be newest first without repeats. */
	private static List<String> times(WarmActivity warm) {
		List<String> times = rows(warm, R.id.warmList_deviceDate);
		// The TreeSet sorts ascending and drops repeats, and reversing it gives descending order;
		// equality holds only when times was already strictly descending, e.g. ["2","1","1"]
		// becomes ["2","1"] and fails. The comparison is on strings, so it follows date order only
		// while every time has one fixed-width format.
		List<String> expected = new ArrayList<String>(new TreeSet<String>(times));
		Collections.reverse(expected);
		assertEquals(expected, times);
		return times;
	}

	private static String footer(WarmActivity warm) {
		return ((TextView) warm.findViewById(R.id.loading_textView)).getText().toString();
	}

	private static int count(WarmActivity warm) {
		// getCount includes the footer row: 15 entries mean 14 alarms.
		return list(warm).getCount() - 1;
	}

	/** Scrolls the list to its footer and lets it come to rest, as a user's fling does. */
	private static void scrollToFooter(WarmActivity warm) {
		ListView lv = list(warm);
		lv.setSelection(lv.getCount() - 1);
		// Idling lets the list lay out the new selection, so the footer is the last visible item
		// when the listener runs.
		shadowOf(Looper.getMainLooper()).idle();
		// setSelection moves the list without any scroll gesture, so the activity's listener is
		// taken from the ListView's private field and told by hand that scrolling came to rest.
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(lv, "mOnScrollListener");
		listener.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void alarmEntryListsTheDevicesAlarmsAndATapShowsWhereOneHappened() {
		Intent intent = alarmEntry("353000000000011", false);
		// The alarm entry passes Type 1 for a device login and 0 for a fleet login.
		assertEquals(1, intent.getIntExtra("Type", -1));
		WarmActivity warm = start(WarmActivity.class, intent, null);
		// Empty cache: the first load brings pages 1 and 2 (14 alarms, page size 10).
		waitFor(() -> count(warm) == 14);
		times(warm);
		assertEquals("Alarm: Towing", rows(warm, R.id.warmList_notificationType).get(0));
		assertEquals("Alarm: Left fence 5 (Circular Quay)", rows(warm, R.id.warmList_notificationType).get(7));
		assertEquals(app.getString(R.string.list_nomoredata), footer(warm));
		// Only page 1 is cached, although 14 alarms are shown.
		assertEquals(10, new WarmListSQLiteDAL().selWarm(app, "111").size());

		ListView lv = list(warm);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Intent next = nextStarted();
		// Position 0 is the newest alarm, whose ExceptionID is 13.
		assertEquals(13, next.getIntExtra("ExceptionID", -1));
		WarmLocationActivity location = start(WarmLocationActivity.class, next, null);
		GoogleMap map = ((MapFragment) location.getFragmentManager().findFragmentById(R.id.GoogleMap)).getMap();
		TextView address = (TextView) location.findViewById(R.id.warmLocationAddress);
		waitFor(() -> address.getText().length() > 0);
		assertEquals(-33.89107, map.getMarkers().get(0).getPosition().latitude, 1e-9);
		assertEquals(R.drawable.car_27, map.getMarkers().get(0).getIconResourceId());
		assertTrue(address.getText().toString().endsWith(" m from Bondi Beach"));
	}

	@Test
	public void cachedAlarmsShowAtOnceAndTheFooterAddsPage2Once() {
		Intent intent = alarmEntry("353000000000011", false);
		WarmActivity first = start(WarmActivity.class, intent, null);
		waitFor(() -> count(first) == 14);

		WarmActivity cached = start(WarmActivity.class, intent, null);
		// A second activity shows the 10 cached alarms with no wait; page 2 only comes after
		// scrolling to the footer.
		assertEquals(10, count(cached));
		scrollToFooter(cached);
		waitFor(() -> count(cached) >= 14);
		assertEquals(14, times(cached).size());
		assertEquals(app.getString(R.string.list_nomoredata), footer(cached));
	}

	@Test
	public void refreshReloadsPage1IntoTheCacheAndPagingGoesOn() {
		WarmActivity warm = start(WarmActivity.class, alarmEntry("353000000000011", false), null);
		waitFor(() -> count(warm) == 14);
		// With the cache emptied, the wait below proves that the refresh wrote page 1 back.
		new WarmListSQLiteDAL().delWarmList(app, "111");

		warm.findViewById(R.id.main_title_button_right).performClick();
		waitFor(() -> count(warm) == 10 && new WarmListSQLiteDAL().selWarm(app, "111").size() == 10);
		times(warm);
		// After a refresh only page 1 is loaded, so the footer still offers more.
		assertEquals(app.getString(R.string.list_more), footer(warm));
		scrollToFooter(warm);
		waitFor(() -> count(warm) == 14);
		times(warm);
	}

	@Test
	public void deviceWithLessThanAPageShowsItsAlarmsAndOneWithoutPositionSaysSo() {
		WarmActivity warm = start(WarmActivity.class, alarmEntry("353000000000013", false), null);
		waitFor(() -> count(warm) == 3);
		times(warm);
		assertEquals(app.getString(R.string.list_nomoredata), footer(warm));

		ListView lv = list(warm);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Intent next = nextStarted();
		assertEquals(17, next.getIntExtra("ExceptionID", -1));
		WarmLocationActivity location = start(WarmLocationActivity.class, next, null);
		TextView address = (TextView) location.findViewById(R.id.warmLocationAddress);
		waitFor(() -> app.getString(R.string.warmlocation_nolocation).equals(address.getText().toString()));
		assertTrue(((MapFragment) location.getFragmentManager().findFragmentById(R.id.GoogleMap)).getMap().getMarkers().isEmpty());
	}

	@Test
	public void fleetLoginListsTheAlarmsOfAllItsDevices() {
		Intent intent = alarmEntry("fleet", true);
		assertEquals(0, intent.getIntExtra("Type", -1));
		WarmActivity warm = start(WarmActivity.class, intent, null);
		waitFor(() -> count(warm) == 17);
		times(warm);
		assertTrue(rows(warm, R.id.warmList_deviceName).contains("Device: Car 3"));
		assertEquals(10, new WarmListSQLiteDAL().selWarm(app, "10").size());
	}

	@Test
	public void refreshLoadsAgainAfterAFailedFetch() {
		WarmActivity warm = start(WarmActivity.class, alarmEntry("353000000000011", false), null);
		waitFor(() -> count(warm) == 14);
		String host = app.getHost();
		// Nothing listens on port 1 of the loopback address, so the fetch fails at once and Get
		// returns null.
		app.setHost("http://127.0.0.1:1/");
		warm.findViewById(R.id.main_title_button_right).performClick();
		// The refresh thread is read from the activity's private field; once it has ended, idling
		// the main looper runs whatever it posted, so the failure is fully handled before the host
		// is restored.
		Thread fetch = ReflectionHelpers.getField(warm, "reNewThread");
		waitFor(() -> fetch.getState() == Thread.State.TERMINATED);
		shadowOf(Looper.getMainLooper()).idle();
		app.setHost(host);
		warm.findViewById(R.id.main_title_button_right).performClick();
		// The second refresh must load again, 10 alarms for page 1, which shows the failed fetch
		// did not leave refresh blocked.
		waitFor(() -> count(warm) == 10);
	}
}
