/*
 * Stand-in for the Google Maps Android API v2 UI settings: keeps what it is given, draws no map.
 */
package com.google.android.gms.maps;

/**
 * The map's controls; the stand-in only keeps the value.
 */
public final class UiSettings {
	private boolean zoomControlsEnabled = true;

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}
}
