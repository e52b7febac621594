/*
 * Stand-in for the Google Maps Android API v2 camera update factory: keeps what it is given, draws no map.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Makes camera updates.
 */
public final class CameraUpdateFactory {
	private CameraUpdateFactory() {
	}

	/**
	 * Works before any map exists, unlike the real factory, which throws until Maps is
	 * initialized.
	 */
	public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
		return new CameraUpdate(cameraPosition);
	}
}
