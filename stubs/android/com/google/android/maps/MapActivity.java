/*
 * Stand-in for the Google Maps v1 map activity: keeps what it is given, draws no map.
 */
package com.google.android.maps;

import android.app.Activity;

/**
 * An activity that shows a map.
 */
public abstract class MapActivity extends Activity {
	/** Whether the map shows a route. */
	protected abstract boolean isRouteDisplayed();
}
