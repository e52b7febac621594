/*
 * Stand-in for the Google Maps Android API v2 circle options: keeps what it is given, draws no map.
 */
package com.google.android.gms.maps.model;

/**
 * A circle around a centre, its radius in metres.
 */
public final class CircleOptions {
	LatLng center;
	double radius;
	int strokeColor;
	int fillColor;

	public CircleOptions center(LatLng center) {
		this.center = center;
		return this;
	}

	public CircleOptions radius(double radius) {
		this.radius = radius;
		return this;
	}

	public CircleOptions strokeColor(int color) {
		strokeColor = color;
		return this;
	}

	public CircleOptions fillColor(int color) {
		fillColor = color;
		return this;
	}
}
