/*
 * Log lines read: tracking id, hit kind, then fields joined by slashes.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

/**
 * Stand-in for Google Analytics v2's Tracker: logs each hit instead of sending it.
 */
public class Tracker {

	private static final String TAG = "Analytics";

	private final String trackingId;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void sendEvent(String category, String action, String label, Long value) {
		Log.i(TAG, trackingId + " event " + category + "/" + action + "/" + label + "/" + value);
	}

	public void sendView(String appScreen) {
		Log.i(TAG, trackingId + " view " + appScreen);
	}

	public void sendTiming(String category, long intervalInMilliseconds, String name, String label) {
		Log.i(TAG, trackingId + " timing " + category + "/" + intervalInMilliseconds + "/" + name + "/" + label);
	}
}
