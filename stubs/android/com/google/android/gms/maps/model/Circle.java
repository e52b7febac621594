/*
 * Stand-in for the Google Maps Android API v2 circle: keeps what it is given, draws no map.
 */
package com.google.android.gms.maps.model;

/**
 * A circle on a map.
 */
public final class Circle {
	private final CircleOptions options;

	public Circle(CircleOptions options) {
		this.options = options;
	}

	public LatLng getCenter() {
		return options.center;
	}

	/** The radius in metres. */
	public double getRadius() {
		return options.radius;
	}
}
