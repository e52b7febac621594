/*
 * Covers LoginTabhostActivity with its two LoginActivity tabs, LoginByAccountId for fleet accounts
 * and LoginByNumberIMEI for devices, and the SettingActivity it opens. host() builds a fresh tab
 * host each time, so tests can see which tab and which remembered fields a new launch restores.
 * typeAndLogin opens a tab in its own new host, fills it and clicks login; tests then read the
 * started intent and what was written into AppData. The server address tests overwrite the url
 * preference, which HostTest's Before method writes again for the next test.
 */
package com.peltera.NewGps2013_Google_OBD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.peltera.NewGps2013_Google_OBD.activity.LoginActivity;
import com.peltera.NewGps2013_Google_OBD.activity.LoginTabhostActivity;
import com.peltera.NewGps2013_Google_OBD.activity.MainTabhostActivity;
import com.peltera.NewGps2013_Google_OBD.activity.SettingActivity;
import com.peltera.NewGps2013_Google_OBD.activity.TrackingTabhostActivity;
import com.peltera.NewGps2014_Australia_Google_OBD.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The second launcher logs in by account or IMEI in two tabs, and sets the server address. */
public class LoginTabsTest extends HostTest {

	private LoginTabhostActivity host() {
		return Robolectric.buildActivity(LoginTabhostActivity.class).setup().get();
	}

	/** Types into a login tab and presses its login button. */
	private LoginActivity typeAndLogin(String tag, String account, String password, boolean remember) {
		// The host is thrown away; only the LoginActivity is kept.
		LoginActivity login = tab(host(), tag, LoginActivity.class);
		((EditText) login.findViewById(R.id.login_account)).setText(account);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		((CheckBox) login.findViewById(R.id.login_checkbox_remember)).setChecked(remember);
		login.findViewById(R.id.login_btn_login).performClick();
		return login;
	}

	@Test
	public void fleetTabLogsInAndTheHostReopensOnIt() {
		LoginTabhostActivity host = host();
		// A first launch opens on the IMEI tab.
		assertEquals("LoginByNumberIMEI", host.getTabHost().getCurrentTabTag());

		typeAndLogin("LoginByAccountId", "fleet", "123456", false);
		Intent next = nextStarted();
		assertEquals(MainTabhostActivity.class.getName(), next.getComponent().getClassName());
		// A fleet login stores user 1 with login type 0 and opens MainTabhostActivity.
		assertEquals(1, app.getUserID());
		assertEquals(0, app.getLoginType());
		// A new host now opens on the account tab, the one last used.
		assertEquals("LoginByAccountId", host().getTabHost().getCurrentTabTag());
	}

	@Test
	public void personalTabLogsInByImei() {
		typeAndLogin("LoginByNumberIMEI", "353000000000012", "123456", false);
		Intent next = nextStarted();
		assertEquals(TrackingTabhostActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Login", next.getStringExtra("Return"));
		assertEquals(12, app.getDeviceID());
		assertEquals("Van 2", app.getDeviceName());
		assertEquals("10:00", app.getTimeZone());
	}

	@Test
	public void unknownAccountShowsTheServersStateText() {
		typeAndLogin("LoginByAccountId", "nobody", "123456", false);
		waitFor(() -> app.getString(R.string.state_1001).equals(ShadowToast.getTextOfLatestToast()));
		// The failed login started no activity.
		assertTrue(shadowOf(app).getNextStartedActivity() == null);
	}

	@Test
	public void rememberedAccountIsShownOnlyOnItsOwnTab() {
		typeAndLogin("LoginByAccountId", "fleet", "123456", true);
		nextStarted();
		LoginTabhostActivity host = host();
		LoginActivity fleet = tab(host, "LoginByAccountId", LoginActivity.class);
		assertEquals("fleet", ((EditText) fleet.findViewById(R.id.login_account)).getText().toString());
		assertTrue(((CheckBox) fleet.findViewById(R.id.login_checkbox_remember)).isChecked());
		// The IMEI tab stays empty, because the remembered account belongs to the other tab.
		LoginActivity personal = tab(host, "LoginByNumberIMEI", LoginActivity.class);
		assertEquals("", ((EditText) personal.findViewById(R.id.login_account)).getText().toString());
	}

	@Test
	public void settingSavesTheServerAddressThatTheLoginUses() {
		// Keeps the address the Before method wrote, to type into the setting screen later.
		String url = app.getSharedPreferences("MY_GPS_UserInfo", Context.MODE_PRIVATE).getString("url", "");
		// Nothing listens on port 1, so the later login can succeed only if the saved setting
		// takes effect.
		app.getSharedPreferences("MY_GPS_UserInfo", Context.MODE_PRIVATE).edit().putString("url", "http://127.0.0.1:1/").commit();
		LoginActivity login = tab(host(), "LoginByNumberIMEI", LoginActivity.class);
		login.findViewById(R.id.login_btn_setting).performClick();
		// No wait is needed: the click records the settings screen's intent at once.
		Intent next = shadowOf(app).getNextStartedActivity();
		SettingActivity setting = start(SettingActivity.class, next, null);
		EditText ip = (EditText) setting.findViewById(R.id.setting_ip);
		assertEquals("http://127.0.0.1:1/", ip.getText().toString());
		ip.setText(url);
		setting.findViewById(R.id.setting_btn_save).performClick();
		assertTrue(setting.isFinishing());
		assertEquals(url, app.getSharedPreferences("MY_GPS_UserInfo", Context.MODE_PRIVATE).getString("url", ""));

		((EditText) login.findViewById(R.id.login_account)).setText("353000000000011");
		((EditText) login.findViewById(R.id.login_password)).setText("123456");
		// Same LoginActivity as before the change; reaching the tracking host shows the address is
		// read at login time.
		login.findViewById(R.id.login_btn_login).performClick();
		assertEquals(TrackingTabhostActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void unreachableServerIsAnswered() {
		app.getSharedPreferences("MY_GPS_UserInfo", Context.MODE_PRIVATE).edit().putString("url", "http://127.0.0.1:1/").commit();
		typeAndLogin("LoginByNumberIMEI", "353000000000011", "123456", false);
		// The toast is posted after the failed connection, hence the wait.
		waitFor(() -> app.getString(R.string.login_not_connect_host).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(shadowOf(app).getNextStartedActivity() == null);
	}

	@Test
	public void backAsksBeforeExit() {
		LoginTabhostActivity host = host();
		// Back is dispatched to the host, which asks before exiting.
		host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.app_suretoexit), shadowOf(dialog).getMessage().toString());
		assertFalse(host.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Finishing happens once the positive button's work runs on the looper, hence the wait.
		waitFor(host::isFinishing);
	}
}
