package com.google.android.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Small working replacement of the GCM client's GCMRegistrar: asks the device's push service
 * (Google Services Framework) for a registration id. The answer, when there is one, comes back as a
 * REGISTRATION intent to the app's GCMBroadcastReceiver; when nothing answers, nothing comes.
 */
public final class GCMRegistrar {

	private GCMRegistrar() {
	}

	/**
	 * No check for an empty sender list, which the library rejects.
	 */
	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
		intent.setPackage("com.google.android.gsf");
		intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		intent.putExtra("sender", TextUtils.join(",", senderIds));
		context.startService(intent);
	}
}
