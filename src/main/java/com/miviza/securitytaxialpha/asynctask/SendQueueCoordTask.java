/*
 * Posts a queued batch of coordinates to the server on a background thread and returns the parsed
 * JSON reply. The caller passes four strings in a fixed order: email, token, route token and
 * coordinate list. The task has no UI callbacks, so the caller handles the result.
 */
package com.miviza.securitytaxialpha.asynctask;

import android.os.AsyncTask;

import com.miviza.securitytaxialpha.enums.GeneralValues;
import com.miviza.securitytaxialpha.enums.JsonServiceHTTP;
import com.miviza.securitytaxialpha.service.http.HttpServiceSimple;

import org.json.JSONObject;

public class SendQueueCoordTask extends AsyncTask<String, Void, JSONObject>{

	/**
	 * Enum entry whose string is the endpoint URL. It is set once by the constructor and read in
	 * doInBackground.
	 */
	JsonServiceHTTP serviceURL;	
	
	
	public SendQueueCoordTask(JsonServiceHTTP serviceHTTP){		
		this.serviceURL = serviceHTTP;
	}

	@Override
	protected JSONObject doInBackground(String... params) {

		HttpServiceSimple service = new HttpServiceSimple(serviceURL.getString());

		service.AddParam( JsonServiceHTTP.VAR_OUT_SAVE_QUEUE_COORD_EMAIL.getString(), params[0]);
		service.AddParam( JsonServiceHTTP.VAR_OUT_SAVE_QUEUE_COORD_TOKEN.getString(), params[1]);
		service.AddParam( JsonServiceHTTP.VAR_OUT_SAVE_QUEUE_COORD_TOKEN_ROUTE.getString(), params[2]);
		service.AddParam( JsonServiceHTTP.VAR_OUT_SAVE_QUEUE_COORD_LIST.getString(), params[3]);
					
		// Stays null if the request or the JSON parsing throws, so a null result means the
		// exchange failed.
		JSONObject response = null;		
		try {

			service.execute(GeneralValues.POST);
			String response_str = service.getResponse();					
			response = new JSONObject(response_str);			

		} catch (Exception e) {

		}		
		return response;		
	}

}
