package com.google.android.maps;

import android.app.Activity;

/**
 * Stand-in for Google Maps v1's MapActivity: a plain Activity that says whether it shows a route.
 */
public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
