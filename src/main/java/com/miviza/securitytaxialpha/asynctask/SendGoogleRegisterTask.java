/*
 * Registers the device's Google messaging id with the server and records the outcome in
 * SharedPreferences. Email, token and registration id are POSTed in the background. On the UI
 * thread the GOOGLE_GCM_SAVED_IN_SERVER flag is set true only for error code 0. It is set false
 * for any other code, a null reply or a parse failure.
 */
package com.miviza.securitytaxialpha.asynctask;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.miviza.securitytaxialpha.enums.GeneralValues;
import com.miviza.securitytaxialpha.enums.JsonServiceHTTP;
import com.miviza.securitytaxialpha.service.http.HttpServiceSimple;

import org.json.JSONObject;

public class SendGoogleRegisterTask extends AsyncTask<String, Void, JSONObject>{
	
	JsonServiceHTTP 		   serviceURL;
	SharedPreferences 		   prefs;
	
	public SendGoogleRegisterTask(JsonServiceHTTP serviceTypeHTTP, SharedPreferences prefs) {
		this.prefs = prefs;
		this.serviceURL = serviceTypeHTTP;
	}
	
	@Override
	protected JSONObject doInBackground(String... params) {
		
		HttpServiceSimple httpService= new HttpServiceSimple(this.serviceURL.getString());
		String responseService = "";
		JSONObject responseJson =null;
		
		// Expects params in the order email, token, registration id; fewer than three throw before
		// the try.
		httpService.AddParam(JsonServiceHTTP.VAR_OUT_GOOGLE_EMAIL_REGISTER_DEVICE.getString(), params[0]);
		httpService.AddParam(JsonServiceHTTP.VAR_OUT_GOOGLE_TOKEN_REGISTER_DEVICE.getString(), params[1]);
		httpService.AddParam(JsonServiceHTTP.VAR_OUT_GOOGLE_ID_REGISTER_DEVICE.getString(), params[2]);
		
		try {
			
			httpService.execute(GeneralValues.POST);
			
			responseService = httpService.getResponse();
			
			responseJson = new JSONObject(responseService);
			
			// Reached only after parsing succeeds, so unparseable replies are not logged.
			Log.e("response",responseService);
			
		} catch (Exception e) {
			
			responseJson = null;
		}
		
		return responseJson;
	}
	
	@Override
	protected void onPostExecute(JSONObject responseJson) {
		
		// The editor is created before the try so the catch block can also write the flag.
		SharedPreferences.Editor editor =  prefs.edit();
		
		try {
			
			if (responseJson.getInt(JsonServiceHTTP.VAR_IN_JSON_ERROR.getString())==0) {
				
				editor.putBoolean(GeneralValues.GOOGLE_GCM_SAVED_IN_SERVER.toString(), true);
				// commit writes synchronously on the UI thread.
				editor.commit();
				
				System.out.println("send google id to server OK");
				
			}
			else{
				editor.putBoolean(GeneralValues.GOOGLE_GCM_SAVED_IN_SERVER.toString(), false);
				editor.commit();

				
				System.out.println("send google id to server FAIL");
			}
			
		} catch (Exception e) {
			// A null response gets here through a NullPointerException at getInt, so it is stored
			// as false.
			editor.putBoolean(GeneralValues.GOOGLE_GCM_SAVED_IN_SERVER.toString(), false);
			editor.commit();
		}
		
	}
}
