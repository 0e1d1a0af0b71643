/*
 * Tells the server a route has finished and then disconnects the socket, both off the UI thread.
 * The cause given to the constructor is sent under the reason key with the finish-route event, and
 * the server's acknowledgment is only logged.
 */
package com.miviza.securitytaxialpha.asynctask;

import android.os.AsyncTask;
import android.util.Log;

import com.miviza.securitytaxialpha.enums.GeneralValues;
import com.miviza.securitytaxialpha.service.socket.AckCallback;
import com.miviza.securitytaxialpha.service.socket.IOSocket;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DisconnectSocketTaskSend extends
		AsyncTask<IOSocket, Void, IOSocket> {
	int cause = 1;

	public DisconnectSocketTaskSend(int cause) {
		this.cause = cause;
	}

	@Override
	protected IOSocket doInBackground(final IOSocket... params) {
		JSONObject objTofinish = new JSONObject();
		try {
			objTofinish.put(GeneralValues.VAL_REASON.getString(), this.cause);
			params[0].emit(GeneralValues.SOCKET_EVENT_FINISH_ROUTE.getString(),
					objTofinish, new AckCallback() {
						@Override
						public void callback(final JSONArray data)
								throws JSONException {
							Log.e("response finish route", data.toString());
						}
					});
		} catch (JSONException | IOException e1) {

		} catch (Exception e) {

		}
		// Reached even when building or emitting the event fails, because every exception above is
		// swallowed.
		params[0].disconnect();
		return null;
	}

}
