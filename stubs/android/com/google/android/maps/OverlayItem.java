/*
 * Stand-in for the Google Maps v1 overlay item: keeps what it is given, draws no map.
 */
package com.google.android.maps;

/**
 * A point with a title and a snippet.
 */
public class OverlayItem {
	protected final GeoPoint mPoint;
	protected final String mTitle;
	protected final String mSnippet;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
		mTitle = title;
		mSnippet = snippet;
	}
}
