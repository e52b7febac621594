/*
 * Stand-in for the Google Maps Android API v2 bitmap descriptor: keeps what it is given, draws no map.
 */
package com.google.android.gms.maps.model;

/**
 * A marker image, kept as its drawable resource id.
 */
public final class BitmapDescriptor {
	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
