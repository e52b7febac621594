/*
 * Stand-in for the Google Maps v1 projection: keeps what it is given, draws no map.
 */
package com.google.android.maps;

import android.graphics.Point;

/**
 * Turns points into pixels of a map view: the map centre at the middle of the view, 256 pixels
 * for the whole world at zoom 0, twice as many at each further zoom level.
 */
public final class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	public Point toPixels(GeoPoint in, Point out) {
		MapController controller = mapView.getController();
		double perDegree = pixelsPerDegree(controller.zoom);
		out.x = mapView.getWidth() / 2
				+ (int) ((in.getLongitudeE6() - controller.center.getLongitudeE6()) / 1E6 * perDegree);
		out.y = mapView.getHeight() / 2
				- (int) ((in.getLatitudeE6() - controller.center.getLatitudeE6()) / 1E6 * perDegree);
		return out;
	}

	/** Metres along the equator, 111320 to a degree, in pixels. */
	public float metersToEquatorPixels(float meters) {
		return (float) (meters / 111320.0 * pixelsPerDegree(mapView.getController().zoom));
	}

	private static double pixelsPerDegree(int zoom) {
		return 256 * Math.pow(2, zoom) / 360.0;
	}
}
