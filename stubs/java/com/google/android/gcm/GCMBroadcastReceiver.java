package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Small working replacement of the GCM client's GCMBroadcastReceiver: hands each REGISTRATION or
 * RECEIVE intent (action and extras) to the intent service that the subclass names.
 */
public abstract class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		context.startService(new Intent(intent).setClassName(context, getGCMIntentServiceClassName(context)));
	}

	/**
	 * Abstract here; the library has a default, the app's package name plus ".GCMIntentService".
	 */
	protected abstract String getGCMIntentServiceClassName(Context context);
}
