/*
 * Reports to the server that the user is in danger on the current route and, once the server
 * accepts it, asks the map activity to publish the alert on its networks. doInBackground posts
 * three ordered strings (email, token, route token) and parses the reply. onPostExecute returns
 * early on success and otherwise falls through to one error toast, so a missing reply, a bad reply
 * and a nonzero error code all end the same way.
 */
package com.miviza.securitytaxialpha.asynctask;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.miviza.securitytaxialpha.R;
import com.miviza.securitytaxialpha.activity.MyRouteMapActivity;
import com.miviza.securitytaxialpha.enums.GeneralValues;
import com.miviza.securitytaxialpha.enums.JsonServiceHTTP;
import com.miviza.securitytaxialpha.service.http.HttpServiceSimple;

import org.json.JSONException;
import org.json.JSONObject;

public class SendUserInDangerTask extends AsyncTask<String, Void, JSONObject>{

	JsonServiceHTTP serviceURL;	
	
	/**
	 * The concrete activity type is needed because onPostExecute calls its publishInNetworksMap.
	 */
	MyRouteMapActivity activity;
	
	public SendUserInDangerTask(JsonServiceHTTP serviceHTTP, MyRouteMapActivity activity){		
		this.serviceURL = serviceHTTP;
		this.activity = activity	;
	}

	@Override
	protected JSONObject doInBackground(String... params) {

		HttpServiceSimple service = new HttpServiceSimple(serviceURL.getString());

		service.AddParam( JsonServiceHTTP.VAR_OUT_SEND_DANGER_EMAIL.getString(), params[0]);
		service.AddParam( JsonServiceHTTP.VAR_OUT_SEND_DANGER_TOKEN.getString(), params[1]);
		service.AddParam( JsonServiceHTTP.VAR_OUT_SEND_DANGER_TOKEN_ROUTE.getString(), params[2]);
		
		// A null here after a failed request makes getInt throw in onPostExecute, which routes to
		// the toast after the catch blocks.
		JSONObject response = null;		
		try {

			service.execute(GeneralValues.POST);
			String response_str = service.getResponse();					
			response = new JSONObject(response_str);			

		} catch (Exception e) {

		}		
		return response;		
	}
	

	@Override
	protected void onPostExecute(JSONObject responseJson){
		
		try{
		
	        // The return is what keeps the error toast from showing on success. Any other code,
	        // e.g. 2, skips it and reaches the toast.
	        if(responseJson.getInt (JsonServiceHTTP.VAR_IN_JSON_ERROR.getString()) == 0){
	        	Log.d("task HTTP", "user in danger task send");
	        	this.activity.publishInNetworksMap();
	        	return;
	        }
		
		}catch(JSONException e){
		}catch(Exception e){
		}
		// The alert did not reach the server (no answer, or an error answer): the user is told.
		Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.error_message_server_null), Toast.LENGTH_LONG).show();
	}

}
