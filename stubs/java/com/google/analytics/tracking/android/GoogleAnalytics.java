package com.google.analytics.tracking.android;

import android.content.Context;

/**
 * Stand-in for Google Analytics v2's GoogleAnalytics: hands out trackers that only log what they
 * are sent.
 */
public class GoogleAnalytics {

	private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

	public static GoogleAnalytics getInstance(Context context) {
		return INSTANCE;
	}

	public Tracker getTracker(String trackingId) {
		// Gives a new tracker on each call; the library returns the same tracker for the same
		// tracking id.
		return new Tracker(trackingId);
	}
}
