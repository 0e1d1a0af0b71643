/*
 * Starts the Twitter OAuth sign-in. Using the app's consumer credentials, it asks Twitter for a
 * request token tied to the app's callback scheme, then loads the authorization page in the
 * activity's web view. The Twitter client and the request token both go to TwitterActivity through
 * its setters, so the later verifier exchange can use the same pair. If no token is obtained, an
 * error toast is shown and the activity closes.
 */
package com.miviza.securitytaxialpha.asynctask;

import android.app.Dialog;
import android.os.AsyncTask;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.miviza.securitytaxialpha.R;
import com.miviza.securitytaxialpha.activity.TwitterActivity;
import com.miviza.securitytaxialpha.enums.GeneralValues;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterTask extends AsyncTask<String, Void, RequestToken> {

	Dialog message;

	TwitterActivity activity;


	public TwitterTask(TwitterActivity activity){

		this.activity = activity;

	}

	@Override
	protected void onPreExecute(){

		message = new Dialog(activity, R.style.NoTitleDialog);
		message.setContentView(R.layout.dialog_async_task);
		TextView text = (TextView)  message.findViewById(R.id.text_view_dialog_task);
		text.setText(activity.getText(R.string.text_messsage_twitter_connecting));
		message.show();


	}

	@Override
	protected RequestToken doInBackground(String... params) {

		try {

			ConfigurationBuilder configurationBuilder = new ConfigurationBuilder();
			configurationBuilder.setOAuthConsumerKey(GeneralValues.TWITTER_CONSUMER_KEY.getString());
			configurationBuilder.setOAuthConsumerSecret(GeneralValues.TWITTER_CONSUMER_SECRET.getString());
			Configuration configuration = configurationBuilder.build();

			TwitterFactory factory = new TwitterFactory(configuration);
			Twitter twitter = factory.getInstance();
			// The callback string is where Twitter sends the user after authorization.
			RequestToken requestToken =  twitter.getOAuthRequestToken(GeneralValues.TWITTER_SCHEMA.getString());

			// Set on the activity from the background thread before the token is returned; if the
			// token request throws, the client is never set.
			activity.setTwitter(twitter);

			return requestToken;


		} catch (TwitterException e) {
			e.printStackTrace();

		} 


		return null;

	}


	@Override
	protected void onPostExecute (RequestToken requestToken){
		try{
		message.dismiss();
		}catch(Exception e){}

		if(requestToken != null){

			WebView webView = (WebView) activity.findViewById(R.id.web_view);
			// The layout must contain a WebView with id web_view, or findViewById returns null.
			webView.loadUrl(requestToken.getAuthenticationURL());

			// Saved so the later exchange can pair it with the verifier.
			activity.setRequestToken(requestToken);

		} else{

			Toast message = Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.error_message_request_token_twitter), Toast.LENGTH_LONG);
			message.show();

			// Closing the activity ends the sign-in attempt when no request token came back.
			activity.finish();			

		}	

	}

}
