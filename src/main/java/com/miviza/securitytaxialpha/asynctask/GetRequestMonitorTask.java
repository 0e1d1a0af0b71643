/*
 * Posts an email and token to the configured HTTP service on a background thread, parses the reply
 * as JSON, and on the UI thread turns its request array into RequestUser objects. The finished
 * list is handed to the ApplicationSecurity application object through setUsersRequestList, and
 * only then is HomeActivity asked to check which request to show. A failed request, unreadable
 * reply, nonzero error code or missing field means nothing is stored or shown.
 */
package com.miviza.securitytaxialpha.asynctask;

import android.os.AsyncTask;

import com.miviza.securitytaxialpha.ApplicationSecurity;
import com.miviza.securitytaxialpha.activity.HomeActivity;
import com.miviza.securitytaxialpha.enums.GeneralValues;
import com.miviza.securitytaxialpha.enums.JsonServiceHTTP;
import com.miviza.securitytaxialpha.model.RequestUser;
import com.miviza.securitytaxialpha.service.http.HttpServiceSimple;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRequestMonitorTask extends AsyncTask<String, Void, JSONObject>{

	HomeActivity 			  activity;
	JsonServiceHTTP 		  serviceURL;
	
	public GetRequestMonitorTask(HomeActivity activity, JsonServiceHTTP serviceTypeHTTP) {
		this.serviceURL = serviceTypeHTTP;
		this.activity = activity;
	}
	
	@Override
	protected JSONObject doInBackground(String... params) {
		
		HttpServiceSimple httpService= new HttpServiceSimple(this.serviceURL.getString());
		String responseService = null;
		JSONObject responseJson =null;
		
		// params[0] is the email of the user to monitor and params[1] the token. Callers must pass
		// at least two strings, because a shorter array throws here, outside the try.
		httpService.AddParam(JsonServiceHTTP.VAR_OUT_REQUEST_MONITOR_EMAIL_TO_MONITOR.getString(), params[0]);
		httpService.AddParam(JsonServiceHTTP.VAR_OUT_GET_REQUEST_MONITOR_TOKEN.getString(), params[1]);
		
		try {
			
			httpService.execute(GeneralValues.POST);
			
			responseService = httpService.getResponse();
			
			// Any exception from sending, reading or parsing lands in the catch, so the method
			// returns null instead of throwing.
			responseJson = new JSONObject(responseService);
			
		} catch (Exception e) {
			
			responseJson = null;
		}
		
		return responseJson;
	}
	
	@Override
	protected void onPostExecute(JSONObject responseJson) {

		try {
			
			// Only error code 0 goes on. A null responseJson throws NullPointerException here,
			// which the generic catch swallows, so the stored list and the screen stay as they
			// were.
			if (responseJson.getInt(JsonServiceHTTP.VAR_IN_JSON_ERROR.getString())==0) {
				
				JSONArray arrayRequest = responseJson.getJSONArray(JsonServiceHTTP.VAR_IN_REQUEST_LIST.getString());
				
				int size = arrayRequest.length();
				// An empty server array still gives an empty list, and that list is stored like
				// any other.
				ArrayList<RequestUser> requestList = new ArrayList<RequestUser>();
				
				if (size > 0) {
					
					for (int i = 0; i < size; i++) {
						// Each element needs all five string fields. One missing field throws
						// JSONException and ends the whole update, so no partial list is ever
						// stored.
						JSONObject jsonObject = arrayRequest.getJSONObject(i);
						RequestUser request = new RequestUser(
								jsonObject.getString(JsonServiceHTTP.VAL_IN_MONITOR_REQUEST_EMAIL.getString()),
								jsonObject.getString(JsonServiceHTTP.VAL_IN_MONITOR_REQUEST_FULL_NAME.getString()),
								jsonObject.getString(JsonServiceHTTP.VAL_IN_MONITOR_REQUEST_TOKEN_ROUTE.getString()),
								jsonObject.getString(JsonServiceHTTP.VAL_IN_MONITOR_REQUEST_TELEPHONE.getString()),
								jsonObject.getString(JsonServiceHTTP.VAL_IN_MONITOR_CAB_ID.getString())
								);
						requestList.add(request);
					}
				}
				
				((ApplicationSecurity)this.activity.getApplicationContext()).setUsersRequestList(requestList);
				
				// Runs after the list is stored, so the activity reads the new data.
				this.activity.checkRequestToShow();
				
			}
			
		} catch (JSONException e) {
		} catch (Exception e) {
		}
		
	}
	
}
