/*
 * Gives every test class a running tracking server and an AppData pointed at it, plus helpers that
 * do what the Android runtime would otherwise do. The Before method starts the server once per JVM
 * on a free port, writes its address under the url key the app reads, and grants the location
 * permissions. Tests then log in with login, which returns the intent the launcher started, and
 * open screens with start or tab. waitFor is how every test waits: it pumps the main looper, so
 * results posted from the app's background threads reach the views.
 */
package com.peltera.NewGps2013_Google_OBD;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.peltera.NewGps2013_Google_OBD.activity.AustraliaLoginActivity;
import com.peltera.NewGps2013_Google_OBD.util.AppData;
import com.peltera.NewGps2014_Australia_Google_OBD.R;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import trackingserver.TrackingServer;

/**
 * Base of the app's tests: the stand-in server on a free port, the app's server address setting
 * pointed at it, and the host's parts that Robolectric leaves out (tab content, waiting for the
 * app's background threads).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {

	/**
	 * Static, so one server serves every test in the JVM, and changes a test makes to its data
	 * persist into later tests.
	 */
	protected static TrackingServer server;
	protected AppData app;

	@Before
	public void pointAppAtServer() throws Exception {
		if (server == null) {
			// Port 0 lets the system pick a free port, which is read back with port().
			server = TrackingServer.start(0, "stubs/server/data.txt");
		}
		app = (AppData) RuntimeEnvironment.getApplication();
		// commit writes synchronously, so the address is stored before any activity reads it.
		app.getSharedPreferences("MY_GPS_UserInfo", Context.MODE_PRIVATE).edit().putString("url", "http://127.0.0.1:" + server.port() + "/").commit();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	/** Runs the main looper until the condition holds (background work is real), at most 10 s. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling before the check lets a condition that is already met return without
			// sleeping.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				// Fails after the condition has been false past the deadline, with a 20 ms pause
				// between polls.
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The next activity that the app started, waiting for it. */
	protected Intent nextStarted() {
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so each call yields the next
		// started one.
		waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Starts the activity of a tab with the intent the tab host built, the host as its parent. */
	protected <T extends Activity> T tab(TabActivity host, String tag, Class<T> type) {
		// Replays the content intent registered under the tag, just as the tab host would launch
		// it.
		Intent intent = shadowOf(shadowOf(host.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
		return start(type, intent, host);
	}

	/** Starts an activity the way the app started it, with a parent where it runs inside a tab host. */
	protected <T extends Activity> T start(Class<T> type, Intent intent, Activity parent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		// The parent is set before setup, so the activity already has it during its creation
		// callbacks.
		shadowOf(controller.get()).setParent(parent);
		return controller.setup().get();
	}

	/** Logs in on the launcher like a user and gives the intent it opened. */
	protected Intent login(String account, String password, boolean fleet) {
		// A fresh launcher on every call; for a fleet login the fleet toggle is clicked before
		// typing.
		AustraliaLoginActivity login = Robolectric.buildActivity(AustraliaLoginActivity.class).setup().get();
		if (fleet) {
			login.findViewById(R.id.Login_Fleet).performClick();
		}
		((EditText) login.findViewById(R.id.login_account)).setText(account);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_btn_login).performClick();
		return nextStarted();
	}
}
