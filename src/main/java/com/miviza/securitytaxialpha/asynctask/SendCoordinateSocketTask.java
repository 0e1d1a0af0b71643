/*
 * Emits a GPS report over the supplied socket off the UI thread, using the given JSON object as
 * the payload. The acknowledgement callback does nothing and every exception is swallowed, so the
 * caller gets no sign of success or failure, and the task always returns null.
 */
package com.miviza.securitytaxialpha.asynctask;

import android.os.AsyncTask;

import com.miviza.securitytaxialpha.enums.GeneralValues;
import com.miviza.securitytaxialpha.service.socket.AckCallback;
import com.miviza.securitytaxialpha.service.socket.IOSocket;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendCoordinateSocketTask extends AsyncTask<JSONObject, Void, JSONObject>{
	
	IOSocket SocketManager;
	
	public SendCoordinateSocketTask(IOSocket socket) {
		this.SocketManager = socket;
	}
	
	@Override
	protected JSONObject doInBackground(JSONObject ... param) {

		try {
			
			// Only param[0] is sent; any further objects passed to execute are ignored.
			SocketManager.emit(GeneralValues.SOCKET_EVENT_REPORT_GPS.getString(),
						  param[0],							 		  
						  new AckCallback() {
								@Override
								public void callback(JSONArray data) throws JSONException  {
									
								}
						  });
		} catch (IOException e) {
		} catch (Exception e) {
		}
		
		return null;
	}

}
