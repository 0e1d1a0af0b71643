/*
 * Disconnects the socket passed as the first argument off the UI thread; the result is always
 * null.
 */
package com.miviza.securitytaxialpha.asynctask;

import android.os.AsyncTask;

import com.miviza.securitytaxialpha.service.socket.IOSocket;

public class DisconnectSocketTaskReceive extends
		AsyncTask<IOSocket, Void, IOSocket> {

	@Override
	protected IOSocket doInBackground(final IOSocket... params) {

		params[0].disconnect();
		return null;
	}

}
