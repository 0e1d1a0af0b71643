/*
 * Hosts a WebView for Twitter sign-in. With a connection, onCreate starts a TwitterTask; otherwise
 * the activity closes and shows a toast. The two setters store the request token and Twitter
 * client. CustomWebViewClient watches each address the page navigates to and hands the callback
 * address, with the stored token and client, to a TwitterOAuthTask. If the setters have not run
 * before the callback arrives, that task receives null for both.
 */
package com.miviza.securitytaxialpha.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.miviza.securitytaxialpha.R;
import com.miviza.securitytaxialpha.asynctask.TwitterOAuthTask;
import com.miviza.securitytaxialpha.asynctask.TwitterTask;
import com.miviza.securitytaxialpha.enums.GeneralValues;
import com.miviza.securitytaxialpha.util.GeneralUtilities;

import twitter4j.Twitter;
import twitter4j.auth.RequestToken;

public class TwitterActivity extends Activity
{
	/**
	 * Both fields stay null until they are set, and they are read only when the callback address
	 * is intercepted.
	 */
	private RequestToken requestToken = null;
	private Twitter twitter = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_twitter);
		
		((WebView) findViewById(R.id.web_view)).setWebViewClient(new CustomWebViewClient());
		
		if(GeneralUtilities.isNetworkAvailable(getApplicationContext())){
			TwitterTask task = new TwitterTask(this);
			task.execute("");
		}else
		{
			// finish only marks the activity to close, so the toast below is still shown.
			finish();
			Toast toastMessageData = Toast.makeText(getApplicationContext().getApplicationContext(),
					getApplicationContext().getString(R.string.error_no_data_connection), Toast.LENGTH_LONG);
			toastMessageData.show();
		}

	}
	
	private class CustomWebViewClient extends WebViewClient {
	
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        boolean override = true;
	        // An address with the Twitter callback scheme ends the web flow and is not loaded: the
	        // view is hidden and the OAuth task takes the address. Any other is loaded here.
	        if(url.startsWith(GeneralValues.TWITTER_SCHEMA.getString())){
	        	 ((WebView) findViewById(R.id.web_view)).setVisibility(View.INVISIBLE);
	        	 TwitterOAuthTask task = new TwitterOAuthTask(TwitterActivity.this, requestToken, twitter);
	        	 task.execute(url);
	        }else{
	        	view.loadUrl(url);
	        }
	        
	        // Returning true tells the WebView that the client handled every address itself,
	        // whether it loaded the address in the view or passed it on.
	        return override;
	    }
	}

	public void setRequestToken(RequestToken requestToken)
	{
		this.requestToken = requestToken;
	}

	public void setTwitter(Twitter twitter)
	{
		this.twitter = twitter;
	}

}
