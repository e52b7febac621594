/*
 * Gives a button inside a map info window the pressed look and the click of a normal button.
 * MapWrapperLayout hands it touches already shifted into the window's coordinates. The info window
 * adapter supplies the marker through setMarker, and subclasses act in onClickConfirmed.
 */
package com.peltera.NewGps2013_Google_OBD.util;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

/**
 * Touch listener for a button inside a map info window, which gets its touches from
 * MapWrapperLayout: shows the pressed background while held, and when released over the button
 * calls onClickConfirmed for the current marker. The marker's info window is shown again after
 * each change, since the map shows the window as it was when last shown.
 */
public abstract class OnInfoWindowElemTouchListener implements View.OnTouchListener {
	/**
	 * The button this listener belongs to. onTouch changes its background and tests bounds against
	 * it, not against the v passed in.
	 */
	private final View view;
	private final Drawable bgDrawableNormal;
	private final Drawable bgDrawablePressed;
	private Marker marker;

	public OnInfoWindowElemTouchListener(View view, Drawable bgDrawableNormal, Drawable bgDrawablePressed) {
		this.view = view;
		this.bgDrawableNormal = bgDrawableNormal;
		this.bgDrawablePressed = bgDrawablePressed;
	}

	/**
	 * The marker whose info window holds the button; set from the info window adapter.
	 */
	public void setMarker(Marker marker) {
		this.marker = marker;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The masked action drops the pointer index, so these cases match during multi-touch as
		// well.
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			view.setBackgroundDrawable(bgDrawablePressed);
			refreshInfoWindow();
			break;
		case MotionEvent.ACTION_UP:
			view.setBackgroundDrawable(bgDrawableNormal);
			refreshInfoWindow();
			// Released outside the button: no click.
			if (event.getX() >= 0 && event.getX() <= view.getWidth()
					&& event.getY() >= 0 && event.getY() <= view.getHeight()) {
				// The marker is passed on as set; it is null if setMarker was never called.
				onClickConfirmed(view, marker);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			view.setBackgroundDrawable(bgDrawableNormal);
			refreshInfoWindow();
			break;
		default:
			break;
		}
		// Consumed, so the up event comes here and no click listener of the view runs as well.
		return true;
	}

	private void refreshInfoWindow() {
		// Only a window still on screen is redrawn, since showInfoWindow on a hidden marker would
		// open its window.
		if (marker != null && marker.isInfoWindowShown()) {
			marker.showInfoWindow();
		}
	}

	/**
	 * The button was pressed and released over itself.
	 */
	protected abstract void onClickConfirmed(View v, Marker marker);
}
