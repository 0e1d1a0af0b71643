package com.google.android.maps;

import android.graphics.Canvas;

/**
 * Stand-in for Google Maps v1's Overlay: something a MapView draws over its map.
 */
public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}
}
