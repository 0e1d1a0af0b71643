/*
 * Finishes the Twitter OAuth sign-in. It reads the verifier from the callback URL, trades it
 * together with the request token for an access token, and saves the token and secret in shared
 * preferences. The request token and Twitter client come from the earlier step through the
 * constructor, and the URL comes in params[0]. Whether or not access was granted, onPostExecute
 * records the ready flag, shows a toast, opens PitsActivity with a marker extra and finishes the
 * Twitter screen.
 */
package com.miviza.securitytaxialpha.asynctask;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.miviza.securitytaxialpha.R;
import com.miviza.securitytaxialpha.activity.PitsActivity;
import com.miviza.securitytaxialpha.activity.TwitterActivity;
import com.miviza.securitytaxialpha.enums.GeneralValues;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TwitterOAuthTask extends AsyncTask<String, Void, AccessToken>{

	Dialog message;
	TwitterActivity activity;	
	/**
	 * Must be the request token the authorization page was opened with, since the exchange pairs
	 * it with the verifier.
	 */
	private RequestToken requestToken;
	private Twitter twitter;
	
	public TwitterOAuthTask(TwitterActivity activity, RequestToken requesttoken,
			Twitter twitter) {
		
		this.activity = activity;
		this.requestToken =requesttoken;
	    this.twitter = twitter;
	}
	
	
	@Override
	protected void onPreExecute (){
		
		message = new Dialog(activity, R.style.NoTitleDialog);
        message.setContentView(R.layout.dialog_async_task);
        TextView text = (TextView)  message.findViewById(R.id.text_view_dialog_task);
        text.setText(activity.getText(R.string.text_messsage_twitter_auth));
        message.show();
	}

	@Override
	protected AccessToken doInBackground(String... params) {

		try {
			
			
			// A URL without the verifier query parameter makes the method return null.
			Uri uri = Uri.parse(params[0]);
			String verifier = uri.getQueryParameter(GeneralValues.
					TWITTER_KEY_OAUTH_VERIFIER.getString());
			
			if(verifier != null){
				
				
				// Network call on the background thread; a TwitterException is logged and the
				// method also ends with null.
				return twitter.getOAuthAccessToken(requestToken, verifier);
				
			}
												
		} catch (TwitterException e) {
			e.printStackTrace();
			Log.e("error", e.toString());
	
		}catch(Exception e){
			
		}
			
		return null;
	}
	
	@Override
	protected void onPostExecute (AccessToken accessToken){
				
		// Dismissed without a guard, so the dialog from onPreExecute must still exist.
		message.dismiss();
		
		SharedPreferences prefs = activity.getSharedPreferences(GeneralValues.SECURITYTAXY_PREFS.getString(), Context.MODE_PRIVATE);
		Editor edit = prefs.edit();
		
		 // From here on this local name hides the dialog field.
		 String message;
		 
		if(accessToken != null){
			
			edit.putString(GeneralValues.TWITTER_KEY_OAUTH_TOKEN.getString(), accessToken.getToken());
	        // Get the access token secret
			edit.putString(GeneralValues.TWITTER_KEY_OAUTH_SECRET.getString(), accessToken.getTokenSecret());
			//save val on tha apps session
			edit.putBoolean(GeneralValues.TWITTER_READY_AUTH.getString(), true);
			
			
			message = activity.getString(R.string.text_messsage_twitter_auth_ok);
			
		}else{
			
			// A failed or cancelled sign-in clears the ready flag but leaves any earlier token and
			// secret in place.
			edit.putBoolean(GeneralValues.TWITTER_READY_AUTH.getString(), false);
			
			message = activity.getString(R.string.text_messsage_twitter_auth_cancel);
		}
		
		// commit writes to disk before returning, so the saved values are in place before
		// PitsActivity starts.
		edit.commit();
		
		Toast messageToast = Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_LONG);
		messageToast.show();
		
		Intent intent = new Intent (activity, PitsActivity.class);
		// The extra holds the enum constant itself, which goes into the intent as a Serializable.
		intent.putExtra(GeneralValues.VAL_ON_NEW_INTENT_FROM.getString(), GeneralValues.TWITTER_READY_AUTH);
		activity.startActivity(intent);		
		activity.finish();
	
	}
	
}
