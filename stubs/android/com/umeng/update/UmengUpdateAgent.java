/*
 * Stand-in for the update service: always answers that there is no update.
 */
package com.umeng.update;

import android.content.Context;
import android.util.Log;

/**
 * Asks whether a newer version of the app exists.
 */
public final class UmengUpdateAgent {
	private UmengUpdateAgent() {
	}

	/** There is never an update: nothing is shown. */
	public static void update(Context context) {
		Log.i("UmengUpdateAgent", "no update");
	}
}
