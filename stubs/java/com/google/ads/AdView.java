package com.google.ads;

import android.app.Activity;
import android.widget.FrameLayout;

/**
 * Stand-in for AdMob's AdView: no ad service, a placeholder of the ad's size that turns a plain
 * grey when an ad is "loaded".
 */
public class AdView extends FrameLayout {

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		float density = getResources().getDisplayMetrics().density;
		setMinimumWidth((int) (adSize.width * density));
		setMinimumHeight((int) (adSize.height * density));
	}

	/**
	 * Fetches nothing, unlike AdMob, which requests an ad over the network.
	 */
	public void loadAd(AdRequest request) {
		setBackgroundColor(0xFFBDBDBD);
	}

	public void destroy() {
	}
}
