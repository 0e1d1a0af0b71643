/*
 * Runs a login request off the UI thread, either by email and password or by a Facebook id, and
 * picks the next screen from the server's JSON reply. The constructor fixes the endpoint.
 * doInBackground adds that endpoint's parameters, posts them and parses the reply. onPostExecute
 * runs on the UI thread: it closes the progress dialog, saves the user profile to private
 * preferences on success, and starts the home, login or sign-up activity. The facebookId field is
 * set only in the background step for a Facebook login, and it later tells the two kinds of login
 * apart.
 */
package com.miviza.securitytaxialpha.asynctask;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.TextView;
import android.widget.Toast;

import com.miviza.securitytaxialpha.R;
import com.miviza.securitytaxialpha.activity.HomeActivity;
import com.miviza.securitytaxialpha.activity.LoginActivity;
import com.miviza.securitytaxialpha.activity.SignUpActivity;
import com.miviza.securitytaxialpha.enums.GeneralValues;
import com.miviza.securitytaxialpha.enums.JsonServiceHTTP;
import com.miviza.securitytaxialpha.service.http.HttpServiceSimple;
import com.facebook.Session;
import com.google.android.gcm.GCMRegistrar;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginTask extends AsyncTask<String, Void, JSONObject>
{
	Activity activity;
	JsonServiceHTTP serviceURL;
	/**
	 * An empty value means an email login. It is non-empty only after a Facebook login request,
	 * and onPostExecute branches on isEmpty.
	 */
	String facebookId = "";
	/**
	 * Progress dialog created in onPreExecute and shown until the reply is handled.
	 */
	Dialog message;
	
	public LoginTask( Activity act, JsonServiceHTTP service )
	{
		this.activity = act;
		this.serviceURL = service;
	}	
	
    /**
     * Runs on the UI thread before doInBackground, so the dialog exists by the time onPostExecute
     * dismisses it.
     */
    protected void onPreExecute() 
    {
    	message = new Dialog(activity, R.style.NoTitleDialog);
    	message.setContentView(R.layout.dialog_async_task);
    	((TextView)message.findViewById(R.id.text_view_dialog_task)).setText(activity.getText(R.string.text_message_login_user));
    	message.show();
    }
    
    @Override
	protected JSONObject doInBackground(String... params) 
	{
    	// new http request
    	HttpServiceSimple service = new HttpServiceSimple( serviceURL.getString() );
    	
    	
        // Email login reads email, password and device from params 0 to 2. Facebook login reads
        // the Facebook id and device from params 0 and 1. Passing fewer values throws
        // ArrayIndexOutOfBoundsException, which is not caught here. Any other endpoint is posted
        // with no parameters.
        switch( serviceURL ) 
        {        
	        case SERVICE_USER_LOGIN: 
	        	service.AddParam( JsonServiceHTTP.VAR_OUT_LOGIN_EMAIL.getString(), params[0] );
	    	    service.AddParam( JsonServiceHTTP.VAR_OUT_LOGIN_PASS.getString(), params[1] );
	    	    service.AddParam( JsonServiceHTTP.VAR_OUT_LOGIN_DEVICE.getString(), params[2] );
	    		break;
	        
	        case SERVICE_USER_LOGIN_FB: 
	        	service.AddParam( JsonServiceHTTP.VAR_OUT_LOGIN_FACEBOOK_ID.getString(), params[0] );
	    	    service.AddParam( JsonServiceHTTP.VAR_OUT_LOGIN_FACEBOOK_DEVICE.getString(), params[1] );	    	    
	    	    this.facebookId = params[0];
	    		break;

	        default:
	        	break;
        }

    	// Stays null if the post or the JSON parsing fails, because the catch below swallows every
    	// exception.
    	JSONObject jsonResponse = null;
    	// post request
		try 
		{		
			service.execute( GeneralValues.POST );
	    	String responseServer = service.getResponse();
	    	jsonResponse = new JSONObject( responseServer );					
		} 
		catch (Exception e) 
		{				
		}    	
    	
	    return jsonResponse;
	}

	@Override
    protected void onPostExecute(JSONObject responseJson) 
    {
		// The dismiss is wrapped in its own try so a failed dismiss cannot stop the reply from
		// being handled.
		try
		{
			message.dismiss();
			message = null;
		}
		catch( Exception e ){}
		
		
		// A null reply from a failed request throws NullPointerException at getInt and reaches the
		// generic catch, which shows the server error toast. An error value of 0 means success,
		// and any other value takes the failure branch.
		try 
		{
			if( responseJson.getInt(JsonServiceHTTP.VAR_IN_JSON_ERROR.getString()) == 0 )
			{				
				String token = responseJson.getString( JsonServiceHTTP.VAR_IN_JSON_TOKEN.getString() );
				JSONObject user = responseJson.getJSONObject( JsonServiceHTTP.VAR_IN_JSON_USER.getString() );
								
				SharedPreferences.Editor editor = activity.getSharedPreferences( GeneralValues.SECURITYTAXY_PREFS.getString(), Context.MODE_PRIVATE ).edit();						
				editor.putString(GeneralValues.USER_TOKEN.getString(), token);
				editor.putString(GeneralValues.USER_EMAIL.getString(), user.getString( JsonServiceHTTP.VAR_IN_JSON_EMAIL.getString() ) );	
				editor.putString(GeneralValues.USER_ID_APP.getString(), user.getString( JsonServiceHTTP.VAR_IN_JSON_ID.getString() ) );	                
                editor.putString(GeneralValues.USER_FIRST_NAME.getString(), user.getString( JsonServiceHTTP.VAR_IN_JSON_FIRST_NAME.getString() ));
                editor.putString(GeneralValues.USER_SECOND_NAME.getString(), user.getString( JsonServiceHTTP.VAR_IN_JSON_SECOND_NAME.getString() ));
                editor.putString(GeneralValues.USER_GENDER.getString(), user.getString( JsonServiceHTTP.VAR_IN_JSON_GENDER.getString() ));    
                editor.putString(GeneralValues.USER_MOBILE_NUMBER.getString(), user.getString( JsonServiceHTTP.VAR_IN_JSON_TELEPHONE.getString() ));
                
                // Facebook fields are stored only for a Facebook login. The access token is read
                // from the Facebook session that is active at this moment.
                if( !this.facebookId.isEmpty() )
                {
                	editor.putString( GeneralValues.USER_ID_FACEBOOK.getString(), this.facebookId );
                	editor.putString( GeneralValues.USER_SESSION_FACEBOOK.getString(), Session.getActiveSession().getAccessToken() );
                	
                	editor.putBoolean( GeneralValues.FACEBOOK_POST_ACTIVATED.getString(), true );
                	editor.putBoolean( GeneralValues.FACEBOOK_READY_AUTH.getString(), true );
                }
                	                
                // commit writes synchronously, so the profile is saved before cloud messaging
                // registration and before the home screen starts.
                editor.commit();	
			
				// google cloud messaging
				GCMRegistrar.register( activity, GeneralValues.GOOGLE_PROYECT_ID.getString() );
                
                Intent intentToHome = new Intent( activity, HomeActivity.class );
				activity.startActivity( intentToHome );
				activity.finish();
			}
			else
			{
				// A failed email login reopens the login screen with the server's message. A
				// failed Facebook login sends the user to sign-up instead.
				if( this.facebookId.isEmpty() )
				{
					Toast toastMessage = Toast.makeText( activity.getApplicationContext(), responseJson.getString( JsonServiceHTTP.VAR_IN_JSON_MESSAGE.getString() ), Toast.LENGTH_LONG );
					toastMessage.show();
					
					Intent intent = new Intent( activity, LoginActivity.class );
					activity.startActivity( intent );
					activity.finish();
				}		
				else
				{					
					Toast toastMessage = Toast.makeText( activity.getApplicationContext(), activity.getString( R.string.text_try_signup ), Toast.LENGTH_LONG );
					toastMessage.show();
					
					Intent intent = new Intent( activity, SignUpActivity.class );
					activity.startActivity( intent );
					activity.finish();
				}
			}
		} 
		catch (JSONException e) 
		{			
			Toast toastMessage = Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.error_message_server_null), Toast.LENGTH_LONG );
			toastMessage.show();
		}
		catch (Exception e) 
		{
			Toast toastMessage = Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.error_message_server_null), Toast.LENGTH_LONG );
			toastMessage.show();
		}		
    }	
}
