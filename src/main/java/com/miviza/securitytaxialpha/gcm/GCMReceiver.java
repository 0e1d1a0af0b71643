/*
 * Routes push registration and message broadcasts to the intent service whose fully qualified
 * class name the override returns.
 */
package com.miviza.securitytaxialpha.gcm;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

/**
 * Broadcast-Receiver für Push-Registrierung
 * <p/>
 */
public class GCMReceiver extends GCMBroadcastReceiver {
    @Override
    protected String getGCMIntentServiceClassName(Context context) {
        return "com.miviza.securitytaxialpha.service.core.GCMIntentService";
    }
}
