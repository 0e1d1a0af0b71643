/*
 * Keeps its own list of OverlayItem markers and serves them to ItemizedOverlay through size and
 * createItem.
 */
package com.miviza.securitytaxialpha.model.view;

import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * Overlay of the map markers; the maps keep one item in it, the current position.
 */
public class MapOverlay extends ItemizedOverlay<OverlayItem> {

	private ArrayList<OverlayItem> listOverlays = new ArrayList<OverlayItem>();

	public MapOverlay(Drawable defaultMarker) {
		super(defaultMarker);
	}

	public void addOverlay(OverlayItem overlay) {
		listOverlays.add(overlay);
		// populate() makes ItemizedOverlay reread size() and createItem(); without it the map
		// keeps drawing the old items, which is why clear calls it too.
		populate();
	}

	public void clear() {
		listOverlays.clear();
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return listOverlays.get(i);
	}

	@Override
	public int size() {
		return listOverlays.size();
	}

}
