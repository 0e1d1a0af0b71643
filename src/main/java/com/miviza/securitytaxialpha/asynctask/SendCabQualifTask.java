/*
 * Sends a cab rating to the server in the background. Email, token, cab id and the state,
 * courtesy, driving and charge scores are POSTed as form parameters, and the reply is parsed into
 * JSON. The parsed reply, or null on any failure, becomes the task result, but no onPostExecute
 * here consumes it.
 */
package com.miviza.securitytaxialpha.asynctask;

import android.os.AsyncTask;

import com.miviza.securitytaxialpha.enums.GeneralValues;
import com.miviza.securitytaxialpha.enums.JsonServiceHTTP;
import com.miviza.securitytaxialpha.service.http.HttpServiceSimple;

import org.json.JSONObject;

public class SendCabQualifTask extends AsyncTask<String, Void, JSONObject>{
	
	JsonServiceHTTP 		   serviceURL;
	
	public SendCabQualifTask(JsonServiceHTTP serviceTypeHTTP) {
		
		this.serviceURL = serviceTypeHTTP;
	}
	
	@Override
	protected JSONObject doInBackground(String... params) {
		
		HttpServiceSimple httpService= new HttpServiceSimple(this.serviceURL.getString());
		String responseService = "";
		JSONObject responseJson =null;
		
		// Expects seven params in this fixed order: email, token, cab id, state, courtesy,
		// driving, charge. Fewer than seven throw before the try.
		httpService.AddParam(JsonServiceHTTP.VAR_OUT_QUALIFIY_EMAIL.getString(), params[0]);
		httpService.AddParam(JsonServiceHTTP.VAR_OUT_QUALIFIY_TOKEN.getString(), params[1]);
		httpService.AddParam(JsonServiceHTTP.VAR_OUT_QUALIFIY_CAB_ID.getString(), params[2]);
		httpService.AddParam(JsonServiceHTTP.VAR_OUT_QUALIFIY_STATE.getString(), params[3]);
		httpService.AddParam(JsonServiceHTTP.VAR_OUT_QUALIFIY_COURTESY.getString(), params[4]);
		httpService.AddParam(JsonServiceHTTP.VAR_OUT_QUALIFIY_DRIVING.getString(), params[5]);
		httpService.AddParam(JsonServiceHTTP.VAR_OUT_QUALIFIY_CHARGE.getString(), params[6]);
		
		try {
			
			httpService.execute(GeneralValues.POST);
			
			responseService = httpService.getResponse();
			
			// Any send, read or parse failure makes the result null instead of throwing.
			responseJson = new JSONObject(responseService);
			
		} catch (Exception e) {
			
			responseJson = null;
		}
		
		return responseJson;
	}
}
