package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps v1's ItemizedOverlay: draws each populated item's marker (its own, else
 * the default one) with its bottom centre at the item's point. Points are placed linearly around
 * the view's centre, 256 * 2^zoom pixels to 360 degrees.
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final Drawable defaultMarker;
	private final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++) {
			items.add(createItem(i));
		}
	}

	public Item getItem(int position) {
		return items.get(position);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		double pixelsPerE6 = 256 * Math.pow(2, mapView.zoom) / 360E6;
		for (Item item : items) {
			Drawable marker = item.marker != null ? item.marker : defaultMarker;
			// Empty bounds are set to bottom-centre here; the library leaves them, so the app
			// calls boundCenterBottom.
			if (marker.getBounds().isEmpty()) {
				marker.setBounds(-marker.getIntrinsicWidth() / 2, -marker.getIntrinsicHeight(), marker.getIntrinsicWidth() / 2, 0);
			}
			float x = mapView.getWidth() / 2f;
			float y = mapView.getHeight() / 2f;
			if (mapView.center != null) {
				x += (item.getPoint().getLongitudeE6() - mapView.center.getLongitudeE6()) * pixelsPerE6;
				y -= (item.getPoint().getLatitudeE6() - mapView.center.getLatitudeE6()) * pixelsPerE6;
			}
			canvas.save();
			canvas.translate(x, y);
			marker.draw(canvas);
			canvas.restore();
		}
	}
}
