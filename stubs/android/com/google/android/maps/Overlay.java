/*
 * Stand-in for the Google Maps v1 overlay: keeps what it is given, draws no map.
 */
package com.google.android.maps;

import android.graphics.Canvas;

/**
 * Something drawn over a map view.
 */
public abstract class Overlay {
	/** Draws nothing here; subclasses draw on the canvas. */
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}
}
