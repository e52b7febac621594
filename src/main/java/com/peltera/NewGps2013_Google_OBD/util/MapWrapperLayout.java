/*
 * Lets buttons inside a map info window receive touches. The screen calls init with the map and
 * the marker height, and the info window adapter reports each marker and window view through
 * setMarkerWithInfoWindow. dispatchTouchEvent then shifts every touch into the window's
 * coordinates and offers it to that view before the map sees it.
 */
package com.peltera.NewGps2013_Google_OBD.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Layout around the map fragment. The map shows an info window only as a picture, so this
 * layout hands the touches on the window to the window's view, where its buttons can take them.
 * The map is taken to fill this layout with the marker at its centre, as the screens move the
 * camera to a marker before they show its window; the window stands above the marker.
 */
public class MapWrapperLayout extends RelativeLayout {
	private GoogleMap map;
	/** Height of the marker image in pixels: the gap between the marker point and the window. */
	private int bottomOffsetPixels;
	private Marker marker;
	private View infoWindow;

	public MapWrapperLayout(Context context) {
		super(context);
	}

	public MapWrapperLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapWrapperLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Must be called before touches are handed on.
	 */
	public void init(GoogleMap map, int bottomOffsetPixels) {
		this.map = map;
		this.bottomOffsetPixels = bottomOffsetPixels;
	}

	/**
	 * Called from the info window adapter with the marker and the view it gives the map.
	 */
	public void setMarkerWithInfoWindow(Marker marker, View infoWindow) {
		this.marker = marker;
		this.infoWindow = infoWindow;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = false;
		// All four must be set and the window must be on screen; otherwise touches go only to the
		// map, as usual.
		if (map != null && marker != null && marker.isInfoWindowShown() && infoWindow != null) {
			// Moves the event into the window's own coordinates.
			MotionEvent copy = MotionEvent.obtain(ev);
			// With the marker at the centre, the window's top left sits at getWidth()/2 -
			// infoWindow.getWidth()/2 across and getHeight()/2 - bottomOffsetPixels -
			// infoWindow.getHeight() down. Subtracting that point moves the touch into window
			// coordinates. E.g. with a 1080x1600 layout, a 400x200 window and offset 60, a touch
			// at (540, 540) becomes (200, 0), the top centre of the window.
			copy.offsetLocation(infoWindow.getWidth() / 2 - getWidth() / 2,
					infoWindow.getHeight() + bottomOffsetPixels - getHeight() / 2);
			handled = infoWindow.dispatchTouchEvent(copy);
			// The copy goes back to the event pool, and the original event reaches the map
			// unchanged.
			copy.recycle();
		}
		// A touch the window view takes never reaches the map, so it neither pans the map nor
		// closes the window.
		return handled || super.dispatchTouchEvent(ev);
	}
}
