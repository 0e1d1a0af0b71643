/*
 * Sends an email address to the server for validation during sign-up, with a progress dialog shown
 * while the request runs. doInBackground posts the single address from params[0] and parses the
 * reply. onPostExecute dismisses the dialog and, on error code 0, hands control back to
 * SignUpActivity through listenersForPostExecuteMailValidation. A nonzero code, a reply without
 * the code and no reply at all each show the same server error toast.
 */
package com.miviza.securitytaxialpha.asynctask;

import android.app.Dialog;
import android.os.AsyncTask;
import android.widget.TextView;
import android.widget.Toast;

import com.miviza.securitytaxialpha.R;
import com.miviza.securitytaxialpha.activity.SignUpActivity;
import com.miviza.securitytaxialpha.enums.GeneralValues;
import com.miviza.securitytaxialpha.enums.JsonServiceHTTP;
import com.miviza.securitytaxialpha.service.http.HttpServiceSimple;

import org.json.JSONException;
import org.json.JSONObject;

public class ValidateMailUserTask extends AsyncTask <String, Void, JSONObject>{

	Dialog message;
	/**
	 * Typed as SignUpActivity because success calls its listenersForPostExecuteMailValidation.
	 */
	SignUpActivity activity;	
	JsonServiceHTTP serviceURL;
	
	public ValidateMailUserTask(SignUpActivity activity, JsonServiceHTTP serviceHTTP){
		
		this.activity = activity;
	
		this.serviceURL = serviceHTTP;
		
		
	}
	
	@Override
	protected void onPreExecute (){
		
		message = new Dialog(activity, R.style.NoTitleDialog);
        message.setContentView(R.layout.dialog_async_task);
        TextView text = (TextView)  message.findViewById(R.id.text_view_dialog_task);
        text.setText(activity.getText(R.string.text_message_validating_mail_to_server));
        message.show();
	}

	@Override
	protected JSONObject doInBackground(String... params) {


		HttpServiceSimple service = new HttpServiceSimple(serviceURL.getString());

		// Only params[0] is read; extra arguments are ignored.
		service.AddParam( JsonServiceHTTP.VAR_OUT_VALIDATE_EMAIL.getString(), params[0]);
		
		// Stays null if the request or the parsing fails. onPostExecute then hits a
		// NullPointerException, which the generic catch turns into the error toast.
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
		
		// Dismissed unguarded and before the reply is inspected, so the dialog closes on every
		// outcome as long as dismiss itself does not throw.
		message.dismiss();
		try{
		    // Code 0 is the only success; for example, 1 shows the toast below.
		    if(responseJson.getInt (JsonServiceHTTP.VAR_IN_JSON_ERROR.getString()) == 0){
				activity.listenersForPostExecuteMailValidation();
								
        	}else{
        		Toast message = Toast.makeText(activity.getApplicationContext(), activity.getString (R.string.error_message_server_null), Toast.LENGTH_LONG);
            	message.show();
        	}
		
		}catch(JSONException e){
			Toast message = Toast.makeText(activity.getApplicationContext(), activity.getString (R.string.error_message_server_null), Toast.LENGTH_LONG);
        	message.show();
		}catch(Exception e){
			
			Toast message = Toast.makeText(activity.getApplicationContext(), activity.getString (R.string.error_message_server_null), Toast.LENGTH_LONG);
        	message.show();
		}
		
	}

}
