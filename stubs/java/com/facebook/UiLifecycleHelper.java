package com.facebook;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for Facebook SDK 3's UiLifecycleHelper: makes sure there is an active session.
 */
public class UiLifecycleHelper {

	private final Activity activity;

	/**
	 * The callback is dropped here; the SDK's helper registers it on the active session.
	 */
	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.activity = activity;
	}

	public void onCreate(Bundle savedInstanceState) {
		if (Session.getActiveSession() == null) {
			Session.setActiveSession(new Session(activity));
		}
	}
}
