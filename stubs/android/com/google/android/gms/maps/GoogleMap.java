/*
 * Stand-in for the Google Maps Android API v2 map: keeps what it is given, draws no map.
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of a MapFragment: keeps its markers, polylines, circles, camera, map type and the
 * shown info window. At most one info window is shown at a time.
 */
public final class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_HYBRID = 4;

	/** Gives the view of a marker's info window. */
	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	/** Told of a tap on a marker; true means the tap was handled. */
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
	private final List<Circle> circles = new ArrayList<Circle>();
	private final UiSettings uiSettings = new UiSettings();
	private int mapType = MAP_TYPE_NORMAL;
	private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0);
	private InfoWindowAdapter infoWindowAdapter;
	private OnMarkerClickListener onMarkerClickListener;
	private Marker infoWindowMarker;
	private View infoWindowView;

	GoogleMap() {
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		return marker;
	}

	/**
	 * Returns nothing and keeps the options object itself, whereas the real map returns a
	 * Polyline.
	 */
	public void addPolyline(PolylineOptions options) {
		polylines.add(options);
	}

	public Circle addCircle(CircleOptions options) {
		Circle circle = new Circle(options);
		circles.add(circle);
		return circle;
	}

	/**
	 * Removes every marker, polyline and circle, and so the shown info window.
	 */
	public void clear() {
		markers.clear();
		polylines.clear();
		circles.clear();
		infoWindowMarker = null;
		infoWindowView = null;
	}

	public void moveCamera(CameraUpdate update) {
		cameraPosition = update.cameraPosition;
	}

	/** Moves at once: there is no map to animate. */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public int getMapType() {
		return mapType;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/**
	 * A tap on the marker (for tests, as nothing is drawn to tap): the listener first; unless it
	 * handled the tap, the camera moves to the marker and its info window shows.
	 */
	public void performMarkerClick(Marker marker) {
		if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
			cameraPosition = new CameraPosition(marker.getPosition(), cameraPosition.zoom);
			marker.showInfoWindow();
		}
	}

	/**
	 * Called by Marker.showInfoWindow: takes the adapter's getInfoWindow, else its
	 * getInfoContents, and measures and lays out that view as the map does before drawing it.
	 */
	public void showInfoWindow(Marker marker) {
		// The real map draws this view into an image; here the live view is kept so tests can read
		// its texts.
		View view = null;
		if (infoWindowAdapter != null) {
			view = infoWindowAdapter.getInfoWindow(marker);
			if (view == null) {
				view = infoWindowAdapter.getInfoContents(marker);
			}
		}
		if (view != null) {
			int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			view.measure(unspecified, unspecified);
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		}
		infoWindowMarker = marker;
		infoWindowView = view;
	}

	/** Called by Marker.hideInfoWindow. */
	public void hideInfoWindow(Marker marker) {
		if (infoWindowMarker == marker) {
			infoWindowMarker = null;
			infoWindowView = null;
		}
	}

	/** The marker whose info window is shown, or null. */
	public Marker getInfoWindowMarker() {
		return infoWindowMarker;
	}

	/** The view of the shown info window, or null. */
	public View getInfoWindowView() {
		return infoWindowView;
	}

	/**
	 * The real map has no such getter; this gives the live list, so tests see markers as they are
	 * added and cleared.
	 */
	public List<Marker> getMarkers() {
		return markers;
	}

	public List<PolylineOptions> getPolylines() {
		return polylines;
	}

	public List<Circle> getCircles() {
		return circles;
	}
}
