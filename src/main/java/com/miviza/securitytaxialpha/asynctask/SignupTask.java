/*
 * Registers a new account on the server, either with a password or through Facebook. On success it
 * stores the profile and session token in shared preferences, registers for push messages and
 * moves to the home screen. doInBackground keeps the ten incoming strings in paramsSave so that
 * onPostExecute, which runs later on the UI thread, can write the same values to preferences. The
 * server's error code picks the outcome: 0 succeeds, 1 and 2 show distinct messages, and anything
 * else, including no reply, shows a generic server error.
 */
package com.miviza.securitytaxialpha.asynctask;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.widget.TextView;
import android.widget.Toast;

import com.miviza.securitytaxialpha.R;
import com.miviza.securitytaxialpha.activity.HomeActivity;
import com.miviza.securitytaxialpha.activity.SignUpActivity;
import com.miviza.securitytaxialpha.enums.GeneralValues;
import com.miviza.securitytaxialpha.enums.JsonServiceHTTP;
import com.miviza.securitytaxialpha.service.http.HttpServiceSimple;
import com.facebook.Session;
import com.google.android.gcm.GCMRegistrar;

import org.json.JSONException;
import org.json.JSONObject;

public class SignupTask  extends AsyncTask <String, Void, JSONObject>{	
	
	Dialog message;
	SignUpActivity activity;
	JsonServiceHTTP serviceURL;
	
	/**
	 * Written in doInBackground before the request and read in onPostExecute after a successful
	 * reply.
	 */
	String[] paramsSave;
	
	public SignupTask(SignUpActivity activity, JsonServiceHTTP serviceHTTP){
		
		this.activity = activity;
		this.serviceURL = serviceHTTP;
	}	
	
	@Override
	protected void onPreExecute (){
		
		message = new Dialog(activity, R.style.NoTitleDialog);
        message.setContentView(R.layout.dialog_async_task);
        TextView text = (TextView)  message.findViewById(R.id.text_view_dialog_task);
        text.setText(activity.getText(R.string.text_message_signup_user));
        message.show();
	}

	@Override
	protected JSONObject doInBackground(String... params) {

		HttpServiceSimple service = new HttpServiceSimple(serviceURL.getString());
		
		// Expected order: 0 email, 1 password, 2 first name, 3 second name, 4 phone, 5 gender, 6
		// city id, 7 birth date, 8 device OS, 9 Facebook id. All ten must be present, because
		// onPostExecute reads index 9 even for password signups.
		service.AddParam( JsonServiceHTTP.VAR_OUT_SIGNUP_EMAIL.getString(), params[0]);
		service.AddParam( JsonServiceHTTP.VAR_OUT_SIGNUP_PASS.getString(), params[1]);
		service.AddParam( JsonServiceHTTP.VAR_OUT_SIGNUP_FIRST_NAME.getString(), params[2]);
		service.AddParam( JsonServiceHTTP.VAR_OUT_SIGNUP_SECOND_NAME.getString(), params[3]);
		service.AddParam( JsonServiceHTTP.VAR_OUT_SIGNUP_TEL.getString(), params[4]);
		service.AddParam( JsonServiceHTTP.VAR_OUT_SIGNUP_GENDER.getString(), params[5]);	
		service.AddParam( JsonServiceHTTP.VAR_OUT_SIGNUP_CITY_ID.getString(), params[6]);
		service.AddParam( JsonServiceHTTP.VAR_OUT_SIGNUP_BORN_DATE.getString(), params[7]);
		service.AddParam( JsonServiceHTTP.VAR_OUT_SIGNUP_DEVICE_OS.getString(), params[8]);
		
		// An empty password marks a Facebook signup, so only then is the Facebook id sent.
		if(params[1].isEmpty()){			
			service.AddParam( JsonServiceHTTP.VAR_OUT_FACEBOOK_ID.getString(), params[9]);									
		}
		
		//save params if signup is correct
		paramsSave = params;
		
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

		// Dismissed first so the dialog closes whatever the reply; clearing the field drops the
		// reference.
		try{
			message.dismiss();
			message = null;
		}catch(Exception e){}

		try {

			// A null reply throws NullPointerException here and a reply without the field throws
			// JSONException. Both end in the generic server error toast.
			int errorVal = responseJson.getInt(JsonServiceHTTP.VAR_IN_JSON_ERROR.getString());

			if (errorVal == 0) {

				
				String tokenval = responseJson.getString(JsonServiceHTTP.VAR_IN_JSON_TOKEN.getString());
				
				// Same preferences file name that the Twitter tasks read and write.
				SharedPreferences prefs = activity.getSharedPreferences(GeneralValues.SECURITYTAXY_PREFS.getString(), Context.MODE_PRIVATE);
				Editor editor = prefs.edit();

				editor.putString(GeneralValues.USER_EMAIL.getString(), paramsSave[0]);
				// The password is not kept on the device; the token below stands for the session.
				editor.remove(GeneralValues.USER_PASS.getString());
				editor.putString(GeneralValues.USER_FIRST_NAME.getString(), paramsSave[2]);
				editor.putString(GeneralValues.USER_SECOND_NAME.getString(), paramsSave[3]);
				editor.putString(GeneralValues.USER_MOBILE_NUMBER.getString(), paramsSave[4]);
				editor.putString(GeneralValues.USER_GENDER.getString(), paramsSave[5]);
				editor.putString(GeneralValues.USER_CITY_ID_SELECTED.getString(), paramsSave[6]);
				editor.putString(GeneralValues.USER_BORN_DATE.getString(), paramsSave[7]);

				
				// Stored even when empty, so a password user ends up with an empty Facebook id
				// entry.
				editor.putString(GeneralValues.USER_ID_FACEBOOK.getString(), paramsSave[9]);
				editor.putBoolean(GeneralValues.USER_SIGNUP_COMPLETE.getString(), true);
				
				//save token to chek login
				editor.putString(GeneralValues.USER_TOKEN.getString(), tokenval);

				// Session.getActiveSession() is called here, so a Facebook signup expects an
				// active session when the reply arrives.
				if (!paramsSave[9].isEmpty()){
					//if the signup is for a FB user, mark facebook as ready and store its session
					editor.putBoolean(GeneralValues.FACEBOOK_READY_AUTH.getString(), true);					
					editor.putString(GeneralValues.USER_SESSION_FACEBOOK.getString(),Session.getActiveSession().getAccessToken());
					editor.putBoolean(GeneralValues.FACEBOOK_POST_ACTIVATED.getString(), true);
					System.out.println("session FB in signup? "+(Session.getActiveSession().getAccessToken() != null) );

				}
								
				// apply updates the in-memory preferences at once and writes to disk in the
				// background.
				editor.apply();

				//register gcm 
				GCMRegistrar.register(activity,GeneralValues.GOOGLE_PROYECT_ID.getString());

				// setResult must come before finish for the result to reach a caller that used
				// startActivityForResult. The home screen is then started from the finishing
				// activity.
				Intent intent = new Intent(activity, HomeActivity.class);
				activity.setResult(Activity.RESULT_OK);

				activity.finish();
				activity.startActivity(intent);

			} else if (errorVal == 1) {

				// Code 1 shows this message; code 2 below shows a different one.
				Toast message = Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.text_error_facebook_already_exists),
						Toast.LENGTH_LONG);
				message.show();
			}
			else if (errorVal == 2) {

				Toast message = Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.text_error_mail_facebook_already_exists),
						Toast.LENGTH_LONG);
				message.show();
			}

			else {

				// Any other code, e.g. 3 or -1, falls here.
				Toast message = Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.error_message_server_null), Toast.LENGTH_LONG);
				message.show();
			}

		} catch (JSONException e) {

			Toast message = Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.error_message_server_null), Toast.LENGTH_LONG);
			message.show();
		}catch(Exception e){
			Toast message = Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.error_message_server_null), Toast.LENGTH_LONG);
			message.show();

		}
	}

}
