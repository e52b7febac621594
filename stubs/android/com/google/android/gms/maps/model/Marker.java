/*
 * Stand-in for the Google Maps Android API v2 marker: keeps what it is given, draws no map.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

/**
 * A marker on a map. Its info window comes from the map's info window adapter.
 */
public final class Marker {
	private final GoogleMap map;
	private final MarkerOptions options;
	private boolean visible = true;

	public Marker(GoogleMap map, MarkerOptions options) {
		this.map = map;
		this.options = options;
	}

	public LatLng getPosition() {
		return options.position;
	}

	public String getTitle() {
		return options.title;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}

	public void showInfoWindow() {
		map.showInfoWindow(this);
	}

	public void hideInfoWindow() {
		map.hideInfoWindow(this);
	}

	public boolean isInfoWindowShown() {
		return map.getInfoWindowMarker() == this;
	}

	/** The drawable resource id of the icon, or 0 when none was given. */
	public int getIconResourceId() {
		return options.icon == null ? 0 : options.icon.resourceId;
	}
}
