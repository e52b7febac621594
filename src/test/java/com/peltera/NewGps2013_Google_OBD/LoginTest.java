/*
 * Exercises AustraliaLoginActivity, the launcher, mostly through HostTest.login, checking the next
 * started intent and what the login stores in AppData. IMEI logins open TrackingTabhostActivity
 * with Return=Login. Fleet logins, chosen with the Login_Fleet toggle, open MainTabhostActivity
 * and pick a device afterwards. Failures show as a toast, either the server's state text or a
 * local warning, and start no activity.
 */
package com.peltera.NewGps2013_Google_OBD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.peltera.NewGps2013_Google_OBD.activity.AustraliaLoginActivity;
import com.peltera.NewGps2013_Google_OBD.activity.MainTabhostActivity;
import com.peltera.NewGps2013_Google_OBD.activity.TrackingTabhostActivity;
import com.peltera.NewGps2014_Australia_Google_OBD.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The launcher logs in by IMEI or fleet account. */
public class LoginTest extends HostTest {

	@Test
	public void imeiLoginOpensTrackingWithTheDevice() {
		Intent next = login("353000000000011", "123456", false);
		assertEquals(TrackingTabhostActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Login", next.getStringExtra("Return"));
		// The device's id and name come back in the login reply and are stored in AppData.
		assertEquals(11, app.getDeviceID());
		assertEquals("Truck 1", app.getDeviceName());
	}

	@Test
	public void fleetLoginOpensTheFleetHomeAndPicksTheFirstDevice() {
		Intent next = login("fleet", "123456", true);
		assertEquals(MainTabhostActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, app.getUserID());
		// The device is picked after the fleet home opens, so the test waits for device 11.
		waitFor(() -> app.getDeviceID() == 11);
	}

	@Test
	public void wrongPasswordShowsTheServersStateText() {
		AustraliaLoginActivity login = Robolectric.buildActivity(AustraliaLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_account)).setText("353000000000011");
		((EditText) login.findViewById(R.id.login_password)).setText("wrong");
		login.findViewById(R.id.login_btn_login).performClick();
		// The toast follows the server's reply, so the test waits for it; the state 1002 text
		// marks the wrong password.
		waitFor(() -> app.getString(R.string.state_1002).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(shadowOf(app).getNextStartedActivity() == null);
	}

	@Test
	public void emptyFieldIsAnsweredWithoutARequest() {
		AustraliaLoginActivity login = Robolectric.buildActivity(AustraliaLoginActivity.class).setup().get();
		// With both fields empty the warning shows at once, without waiting, since no request is
		// made.
		login.findViewById(R.id.login_btn_login).performClick();
		assertEquals(app.getString(R.string.warming_account_password_null), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rememberedPasswordIsRestoredForItsLoginType() {
		AustraliaLoginActivity login = Robolectric.buildActivity(AustraliaLoginActivity.class).setup().get();
		// Switches to fleet login before typing, so the remembered values are stored for that
		// login type.
		login.findViewById(R.id.Login_Fleet).performClick();
		((EditText) login.findViewById(R.id.login_account)).setText("fleet");
		((EditText) login.findViewById(R.id.login_password)).setText("123456");
		((CheckBox) login.findViewById(R.id.login_checkbox_remember)).setChecked(true);
		login.findViewById(R.id.login_btn_login).performClick();
		nextStarted();

		// A second launcher restores the fleet login: the label switches to the fleet name and
		// both fields are filled.
		AustraliaLoginActivity again = Robolectric.buildActivity(AustraliaLoginActivity.class).setup().get();
		assertEquals(app.getString(R.string.australialogin_fleet_name), ((android.widget.TextView) again.findViewById(R.id.login_Id_Text)).getText().toString());
		assertEquals("fleet", ((EditText) again.findViewById(R.id.login_account)).getText().toString());
		assertEquals("123456", ((EditText) again.findViewById(R.id.login_password)).getText().toString());
	}

	@Test
	public void webLinksOpenTheBrowser() {
		AustraliaLoginActivity login = Robolectric.buildActivity(AustraliaLoginActivity.class).setup().get();
		// The visit link opens a browser view intent for the shop page.
		login.findViewById(R.id.login_visit).performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		assertEquals("http://www.gps-vendor.example/shop", next.getDataString());
	}
}
