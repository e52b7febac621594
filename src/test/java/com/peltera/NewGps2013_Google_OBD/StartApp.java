/*
 * Brings up one screen of the app under Robolectric with native graphics so a person can look at
 * it. The test server starts first, and its address is written to preferences before any activity
 * is built, so the launcher's requests reach it. A tab host is followed into its current tab by
 * building that tab's activity here with the host as its parent. The window is then laid out at a
 * fixed 480x800, its visible texts are printed depth-first, and its pixels are saved.
 */
package com.peltera.NewGps2013_Google_OBD;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.peltera.NewGps2013_Google_OBD.util.AppData;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import trackingserver.TrackingServer;

/**
 * Starts the app as README describes (not part of the test run): the stand-in server on port
 * -Dport (8021), the server address setting pointed at it, then the launcher activity -Dlauncher
 * (AustraliaLoginActivity) in the Robolectric host, and of a tab host its current tab; prints the
 * texts on the screen and saves target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		TrackingServer server = TrackingServer.start(Integer.getInteger("port", 8021), "stubs/server/data.txt");
		AppData app = (AppData) RuntimeEnvironment.getApplication();
		// commit() writes synchronously, so the url is stored before the launcher is built.
		app.getSharedPreferences("MY_GPS_UserInfo", Context.MODE_PRIVATE).edit().putString("url", "http://127.0.0.1:" + server.port() + "/").commit();
		String launcher = System.getProperty("launcher", "AustraliaLoginActivity");
		// -Dlauncher is a simple class name inside the activity package; a name that is not an
		// Activity makes asSubclass throw ClassCastException.
		Class<? extends Activity> cls = Class.forName("com.peltera.NewGps2013_Google_OBD.activity." + launcher).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls).setup().get();
		if (activity instanceof TabActivity) {
			// the host's part: start the current tab's activity with its spec's intent, the tab host as parent
			TabHost tabs = ((TabActivity) activity).getTabHost();
			Intent intent = shadowOf(shadowOf(tabs).getSpecByTag(tabs.getCurrentTabTag())).getContentAsIntent();
			ActivityController<? extends Activity> tab = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
			// The parent is set before setup so the tab activity already sees the host as its
			// parent during onCreate.
			shadowOf(tab.get()).setParent(activity);
			activity = tab.setup().get();
		}
		// Runs the work posted to the main looper so the screen shows its result before it is
		// measured and drawn.
		shadowOf(Looper.getMainLooper()).idle();

		View root = activity.getWindow().getDecorView();
		// EXACTLY fixes the decor view at 480x800 whatever its content asks for.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		System.out.println("=== " + launcher + " ===");
		printTexts(root);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/start.png");
		server.stop();
	}

	private static void printTexts(View view) {
		// A view that is invisible or gone is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty field prints its hint in parentheses; with no hint, string concatenation
			// gives "(null)".
			String shown = text.getText().length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")";
			System.out.println(view.getClass().getSimpleName() + ": " + shown);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
