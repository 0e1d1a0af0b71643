/*
 * Posts a status to Twitter on a background thread, using the access token and secret that the
 * OAuth step saved in shared preferences. Each run builds a fresh client from the app's consumer
 * credentials and the stored pair, and posts params[0] as the text. The result is the posted
 * status, or null when Twitter raises an error.
 */
package com.miviza.securitytaxialpha.asynctask;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.miviza.securitytaxialpha.enums.GeneralValues;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterPostStatusTask extends AsyncTask<String, Void, twitter4j.Status>{

	

	Activity activity;
	
	
	
	public TwitterPostStatusTask(Activity activity) {
		
		this.activity = activity;
	}
	
	@Override
	protected twitter4j.Status doInBackground(String... params) {

	
	
		try{
			
			ConfigurationBuilder configBuilder = new ConfigurationBuilder();
	        configBuilder.setOAuthConsumerKey(GeneralValues.TWITTER_CONSUMER_KEY.getString());
	        configBuilder.setOAuthConsumerSecret(GeneralValues.TWITTER_CONSUMER_SECRET.getString());
		       
        
			SharedPreferences prefs = activity.getSharedPreferences(GeneralValues.SECURITYTAXY_PREFS.getString(), Context.MODE_PRIVATE);
			// Both values fall back to empty strings when no sign-in has been saved.
			String accesstokenstring = prefs.getString(GeneralValues.TWITTER_KEY_OAUTH_TOKEN.getString(), "");
			String accesstokensecret = prefs.getString(GeneralValues.TWITTER_KEY_OAUTH_SECRET.getString(), "");
						
            AccessToken accessToken = new AccessToken(accesstokenstring, accesstokensecret);
            
            Twitter twitter = new TwitterFactory(configBuilder.build()).getInstance(accessToken);

            
            // updateStatus sends params[0] as the tweet text and returns the created status. A
            // TwitterException is printed and the method returns null.
            return twitter.updateStatus(params[0]);
		
		} catch (TwitterException e) {
             e.printStackTrace();
		}
		
		
		
				
		return null;
	}
	
	
	
	
}
