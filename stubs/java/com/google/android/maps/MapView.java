package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps v1's MapView: no map tiles, a plain background with its overlays drawn
 * around the centre at the zoom its controller set.
 */
public class MapView extends View {

	private static final int BACKGROUND_COLOR = 0xFFE8E4DA;

	int zoom = 1;
	GeoPoint center;
	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(BACKGROUND_COLOR);
		// No shadow pass here, unlike the library.
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, false);
		}
	}
}
