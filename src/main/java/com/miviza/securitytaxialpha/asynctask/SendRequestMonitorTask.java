/*
 * Sends a request asking one user to be monitored by another, with a progress dialog shown while
 * the POST runs and a toast if the server reports an error. onPreExecute builds and shows the
 * dialog on the UI thread. doInBackground builds the POST from four ordered strings and parses the
 * reply. onPostExecute dismisses the dialog and checks the reply's error code; success is silent
 * and only failures give feedback.
 */
package com.miviza.securitytaxialpha.asynctask;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.widget.TextView;
import android.widget.Toast;

import com.miviza.securitytaxialpha.R;
import com.miviza.securitytaxialpha.enums.GeneralValues;
import com.miviza.securitytaxialpha.enums.JsonServiceHTTP;
import com.miviza.securitytaxialpha.service.http.HttpServiceSimple;

import org.json.JSONException;
import org.json.JSONObject;

public class SendRequestMonitorTask extends AsyncTask <String, Void, JSONObject>{

	/**
	 * Progress dialog shared between onPreExecute, which creates it, and onPostExecute, which
	 * dismisses it.
	 */
	Dialog message;
	JsonServiceHTTP serviceURL;
	Activity activity;
	
	public SendRequestMonitorTask(Activity activity, JsonServiceHTTP serviceHTTP){
		
		this.activity = activity;
		this.serviceURL = serviceHTTP;
	}
	
	@Override
	protected void onPreExecute (){
		
		message = new Dialog(activity, R.style.NoTitleDialog);
        message.setContentView(R.layout.dialog_async_task);
        TextView text = (TextView)  message.findViewById(R.id.text_view_dialog_task);
        text.setText(activity.getText(R.string.text_message_sending_request));
        message.show();
	}
	
	@Override
	protected JSONObject doInBackground(String... params) {

		HttpServiceSimple service = new HttpServiceSimple(serviceURL.getString());

		// Order matters: params[0] is the email of the user to be monitored, params[1] that user's
		// token, params[2] the monitor's email and params[3] the route token. Fewer than four
		// strings throws ArrayIndexOutOfBoundsException before any request is made.
		service.AddParam( JsonServiceHTTP.VAR_OUT_REQUEST_MONITOR_EMAIL_TO_MONITOR.getString(), params[0]);
		service.AddParam( JsonServiceHTTP.VAR_OUT_REQUEST_MONITOR_TOKEN_TO_MONITOR.getString(), params[1]);
		service.AddParam( JsonServiceHTTP.VAR_OUT_REQUEST_MONITOR_EMAIL_MONITOR.getString(), params[2]);
		service.AddParam( JsonServiceHTTP.VAR_OUT_REQUEST_MONITOR_TOKEN_ROUTE.getString(), params[3]);
		
		// Left null when the HTTP call or the JSON parsing fails, which onPostExecute turns into
		// the error toast.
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
		
		// Any exception from dismissing is ignored, so the reply below is still handled.
		try{
			message.dismiss();
		}catch(Exception e){}
		
		try{
		
		    // Any nonzero error code, e.g. 1, shows the error toast; 0 means success and nothing
		    // is shown.
		    if(responseJson.getInt (JsonServiceHTTP.VAR_IN_JSON_ERROR.getString()) != 0){
        		Toast message = Toast.makeText(activity.getApplicationContext(), activity.getText (R.string.text_error_message_send_request), Toast.LENGTH_LONG);
            	message.show();
        	}
		
		}catch(JSONException e){
			// A reply without the error field, or with a non-numeric one, lands here. A null reply
			// from a failed request raises NullPointerException instead and reaches the generic
			// branch below, which shows the same toast.
			Toast message = Toast.makeText(activity.getApplicationContext(), activity.getString (R.string.text_error_message_send_request), Toast.LENGTH_LONG);
        	message.show();
		}catch(Exception e){
			
			Toast message = Toast.makeText(activity.getApplicationContext(), activity.getString (R.string.text_error_message_send_request), Toast.LENGTH_LONG);
        	message.show();
		}
		
	} 
	
}
