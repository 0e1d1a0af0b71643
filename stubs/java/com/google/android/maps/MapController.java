package com.google.android.maps;

/**
 * Stand-in for Google Maps v1's MapController: sets its view's zoom and centre and redraws it.
 */
public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setZoom(int zoomLevel) {
		mapView.zoom = zoomLevel;
		mapView.invalidate();
	}

	/**
	 * Jumps at once; the library pans there in an animation.
	 */
	public void animateTo(GeoPoint point) {
		mapView.center = point;
		mapView.invalidate();
	}
}
