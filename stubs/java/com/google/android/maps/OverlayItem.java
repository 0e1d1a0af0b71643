package com.google.android.maps;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for Google Maps v1's OverlayItem: a point on the map with an optional marker of its own.
 */
public class OverlayItem {

	private final GeoPoint point;
	Drawable marker;

	/**
	 * Title and snippet are dropped; the library keeps them for getTitle and getSnippet.
	 */
	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
	}

	public void setMarker(Drawable marker) {
		this.marker = marker;
	}

	public GeoPoint getPoint() {
		return point;
	}
}
