/*
 * Stand-in for the Google Maps v1 map controller: keeps what it is given, draws no map.
 */
package com.google.android.maps;

/**
 * Moves and zooms a map view.
 */
public final class MapController {
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 1;

	MapController() {
	}

	public void setZoom(int zoomLevel) {
		zoom = zoomLevel;
	}

	public void setCenter(GeoPoint point) {
		center = point;
	}

	/** Moves at once: there is no map to animate. */
	public void animateTo(GeoPoint point) {
		center = point;
	}
}
