/*
 * Stand-in for the Google Maps Android API v2 marker options: keeps what it is given, draws no map.
 */
package com.google.android.gms.maps.model;

/**
 * What a new marker looks like and where it stands.
 */
public final class MarkerOptions {
	LatLng position;
	BitmapDescriptor icon;
	String title;
	float anchorU = 0.5f, anchorV = 1f;
	float infoWindowAnchorU = 0.5f, infoWindowAnchorV = 0f;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions anchor(float u, float v) {
		anchorU = u;
		anchorV = v;
		return this;
	}

	public MarkerOptions infoWindowAnchor(float u, float v) {
		infoWindowAnchorU = u;
		infoWindowAnchorV = v;
		return this;
	}
}
