/*
 * Stand-in for the Google Maps Android API v2 camera update: keeps what it is given, draws no map.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * A move of the camera to a position.
 */
public final class CameraUpdate {
	final CameraPosition cameraPosition;

	CameraUpdate(CameraPosition cameraPosition) {
		this.cameraPosition = cameraPosition;
	}
}
