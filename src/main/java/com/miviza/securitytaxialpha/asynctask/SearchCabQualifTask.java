/*
 * Looks up a cab's ratings. A modal dialog is shown while email, token and cab id are POSTed, then
 * the reply's rating object is split into six numbers and passed to
 * NewRouteActivity.showQualifCab. A nonzero error code calls cabNoQualif instead. A null or
 * malformed reply shows a long server-error toast. The dialog is created in onPreExecute and
 * dismissed in onPostExecute, so both must run on the same instance in that order.
 */
package com.miviza.securitytaxialpha.asynctask;

import android.app.Dialog;
import android.os.AsyncTask;
import android.widget.TextView;
import android.widget.Toast;

import com.miviza.securitytaxialpha.R;
import com.miviza.securitytaxialpha.activity.NewRouteActivity;
import com.miviza.securitytaxialpha.enums.GeneralValues;
import com.miviza.securitytaxialpha.enums.JsonServiceHTTP;
import com.miviza.securitytaxialpha.service.http.HttpServiceSimple;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchCabQualifTask extends AsyncTask<String, Void, JSONObject>{
	
	NewRouteActivity 		   activity;
	JsonServiceHTTP 		   serviceURL;
	/**
	 * Progress dialog shared between onPreExecute, which creates it, and onPostExecute, which
	 * dismisses it.
	 */
	Dialog 					   message;
	
	public SearchCabQualifTask(NewRouteActivity activity, JsonServiceHTTP serviceTypeHTTP) {
		
		this.activity = activity;
		this.serviceURL = serviceTypeHTTP;
		
	}
	
	@Override
	protected void onPreExecute() {
		
		message = new Dialog(activity, R.style.NoTitleDialog);
		message.setContentView(R.layout.dialog_async_task);
		((TextView)message.findViewById(R.id.text_view_dialog_task)).setText(activity.getText(R.string.text_message_searching_quailif));
		message.show();
	}
	
	@Override
	protected JSONObject doInBackground(String... params) {
		
		HttpServiceSimple httpService= new HttpServiceSimple(this.serviceURL.getString());
		String responseService = "";
		JSONObject responseJson =null;
		
		// Expects params in the order email, token, cab id; fewer than three throw before the try.
		httpService.AddParam(JsonServiceHTTP.VAR_OUT_SEARCH_CAB_EMAIL.getString(), params[0]);
		httpService.AddParam(JsonServiceHTTP.VAR_OUT_SEARCH_CAB_TOKEN.getString(), params[1]);
		httpService.AddParam(JsonServiceHTTP.VAR_OUT_SEARCH_CAB_ID.getString(), params[2]);
		
		try {
			
			httpService.execute(GeneralValues.POST);
			
			responseService = httpService.getResponse();
			
			// Any failure yields null, which onPostExecute turns into the error toast.
			responseJson = new JSONObject(responseService);
			
		} catch (Exception e) {
			
			responseJson = null;
		}
		
		return responseJson;
	}
	
	@Override
	protected void onPostExecute(JSONObject responseJson) {

		// Dismissed first, so the dialog closes on every outcome, including the exception paths.
		message.dismiss();
		
		try {
			
			// A null response throws NullPointerException here, and the generic catch turns it
			// into the error toast.
			if (responseJson.getInt(JsonServiceHTTP.VAR_IN_JSON_ERROR.getString())==0) {
				
				// All six fields must be present and numeric. A missing one throws JSONException,
				// so the error toast appears and no partial ratings are shown.
				JSONObject jCabQualif 		= responseJson.getJSONObject(JsonServiceHTTP.VAR_IN_JSON_CAB_QUALIF.getString());
				double 	   global    		= jCabQualif.getDouble(JsonServiceHTTP.VAR_IN_JSON_CAB_QUALIF_GENERAL.getString());
				double 	   users 	 		= jCabQualif.getDouble(JsonServiceHTTP.VAR_IN_JSON_CAB_QUALIF_STATE_USERS.getString());
				double 	   stateCab 		= jCabQualif.getDouble(JsonServiceHTTP.VAR_IN_JSON_CAB_QUALIF_STATE.getString());
				double 	   courtesy 		= jCabQualif.getDouble(JsonServiceHTTP.VAR_IN_JSON_CAB_QUALIF_KINDNESS.getString());
				double 	   driving 	 		= jCabQualif.getDouble(JsonServiceHTTP.VAR_IN_JSON_CAB_QUALIF_DRIVING.getString());
				double 	   charge     		= jCabQualif.getDouble(JsonServiceHTTP.VAR_IN_JSON_CAB_QUALIF_AMOUNT.getString());
				
				// Argument order is global, users, state, courtesy, driving, charge; changing it
				// swaps the displayed ratings.
				activity.showQualifCab(global, users, stateCab, courtesy, driving, charge);
				
			}else{
				
				// Every nonzero error code takes this path, whatever its value.
				activity.cabNoQualif();
			}

		} catch (JSONException e) {
			Toast message = Toast.makeText(activity.getApplicationContext(),
					   activity.getString(R.string.error_message_server_null), 
					   Toast.LENGTH_LONG);
	  		message.show();
		} catch (Exception e) {
			Toast message = Toast.makeText(activity.getApplicationContext(),
					   activity.getString(R.string.error_message_server_null), 
					   Toast.LENGTH_LONG);
	  		message.show();
		}
		
	}

}
