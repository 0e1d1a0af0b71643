/*
 * Serves as the entry screen that decides where the app goes at launch. onCreate clears the shared
 * preferences while the reset flag is missing or true, sets up the analytics tracker, then calls
 * runAppNormally. If the application object reports it has already started, the activity closes;
 * when the intent asks for a new request, it first cancels the request notification and sends a
 * broadcast. Otherwise it shows the welcome slides. With a network a sponsor image task runs;
 * without one a three-second timer calls runAfterSponsor, which opens HomeActivity when a user
 * token is saved or else reveals the login and sign-up buttons. Button clicks and the Facebook
 * result lead to LoginActivity or SignUpActivity.
 */
package com.miviza.securitytaxialpha.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.miviza.securitytaxialpha.ApplicationSecurity;
import com.miviza.securitytaxialpha.R;
import com.miviza.securitytaxialpha.asynctask.GetImageSponsorFullScreenTask;
import com.miviza.securitytaxialpha.enums.GeneralValues;
import com.miviza.securitytaxialpha.enums.JsonServiceHTTP;
import com.miviza.securitytaxialpha.util.GeneralUtilities;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.util.Timer;
import java.util.TimerTask;

public class WelcomeActivity extends Activity implements View.OnClickListener
{
	/**
	 * Both are set in onCreate and used by onClick to send button events.
	 */
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		

		
		SharedPreferences preferences = getSharedPreferences(GeneralValues.SECURITYTAXY_PREFS.getString(), MODE_PRIVATE);
		
		// A missing key counts as true, so on a first launch the preferences are cleared and the
		// flag is saved as false. Later launches skip the clear until something sets the flag back
		// to true.
		boolean reset = preferences.getBoolean(GeneralValues.REQUIRE_RESET_DATA.getString(),true);
		if(reset)
		{
			SharedPreferences.Editor editor = preferences.edit();
			editor.clear();
			editor.putBoolean(GeneralValues.REQUIRE_RESET_DATA.getString(), false);
			// commit writes synchronously, so the cleared values are in place before
			// runAfterSponsor reads the token.
			editor.commit();
		}		
		
		

		// Obtención de instancia y TrackID de Google Analytics
		mGaInstance = GoogleAnalytics.getInstance(this);
		// The tracker ID comes from the track_id string resource.
		mGaTracker = mGaInstance.getTracker(getString(R.string.track_id));
		

		
		// This is called last so the tracker is ready before any button can send an event.
		runAppNormally();
		
	}
	
	
	

	public void showViewForUpdate()
	{
		
	}
	
	public void runAppNormally()
	{
		// Stays false when there is no intent or no such extra.
		boolean newRequest = false;
		if(getIntent() != null)
		{
			newRequest= getIntent().getBooleanExtra(GeneralValues.VAL_START_ASK_REQUEST.getString(), false);			
		}
		
		
		// Case order matters. A started app with the new-request extra cancels the request
		// notification, closes this screen and sends the notify broadcast. A started app without
		// the extra only closes. Only a fresh start builds the welcome screen.
		if(newRequest && ((ApplicationSecurity)getApplicationContext()).isStarted())
		{
			GeneralUtilities.cancelNotification(getApplicationContext(), GeneralValues.VAL_NOTIFY_MONITOR_REQUEST.getInteger());
			
			finish();
			Intent broadCastIntent = new Intent(GeneralValues.VAL_BROADCAST_INTENT_NOTIFY.getString());
			sendBroadcast(broadCastIntent);
		}else if(((ApplicationSecurity)getApplicationContext()).isStarted())
		{
			finish();
		}else 
		{
			// The content view is set only on a fresh start, so the two closing paths above never
			// inflate the layout.
			setContentView(R.layout.activity_welcome);
			
			((ViewFlipper) (findViewById(R.id.flipper_welcome))).addView(getLayoutInflater().inflate(R.layout.welcome_layout_slide_1, null), 0);
			((ViewFlipper) (findViewById(R.id.flipper_welcome))).addView(getLayoutInflater().inflate(R.layout.welcome_layout_slide_2, null), 1);
			
			((ViewFlipper) (findViewById(R.id.flipper_welcome)))
					.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_flipper_welcome_out));
			((ViewFlipper) (findViewById(R.id.flipper_welcome)))
					.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_flipper_welcome_in));
			
			((LinearLayout)findViewById(R.id.layout_welcome_contents)).setVisibility(View.INVISIBLE);
			
			// With a connection, the task is given the img_sponsor view of the first slide.
			// Without one, the sponsor step is passed over after a fixed delay.
			if(GeneralUtilities.isNetworkAvailable(getApplicationContext()))
			{
				GetImageSponsorFullScreenTask task = new GetImageSponsorFullScreenTask(this, JsonServiceHTTP.SERVICE_GET_SPONSOR_START,
						(ImageView)((ViewFlipper) (findViewById(R.id.flipper_welcome))).getChildAt(0).findViewById(R.id.img_sponsor));
				task.execute(new String[]{});
			}else
			{
				TimerTask timerTask = new TimerTask()
				{
					
					@Override
					public void run()
					{
						
						// Timer runs its task on a background thread, so runAfterSponsor, which
						// touches views and starts activities, is posted to the UI thread.
						runOnUiThread(new Runnable()
						{							
							@Override
							public void run()
							{
								runAfterSponsor();
							}
						});
					}
				};
			
				Timer timer = new Timer();
				// The delay is 3000 milliseconds, three seconds.
				timer.schedule(timerTask, 3000);
			}
			
			((Button) findViewById(R.id.button_login)).setOnClickListener(this);
			((Button) findViewById(R.id.button_signup_email)).setOnClickListener(this);
			((Button) findViewById(R.id.button_go_facebook_register)).setOnClickListener(this);
			
		}	
	
	}
	
	public void runAfterSponsor()
	{
		SharedPreferences preferences = getSharedPreferences(GeneralValues.SECURITYTAXY_PREFS.getString(), MODE_PRIVATE);
		// A missing token reads as empty and leads to the welcome buttons; a saved one goes
		// straight to HomeActivity.
		String userToken = preferences.getString(GeneralValues.USER_TOKEN.getString(), "");
		if (userToken.isEmpty())
		{
			runAnimAfterWellcome();
		} else
		{
			Intent intent = new Intent(this, HomeActivity.class);
			startActivityForResult(intent, GeneralValues.VAL_CODE_START_FROM_WELCOME.getInteger());
			// Finishing here removes the welcome screen, so Back from HomeActivity does not return
			// to it.
			finish();
		}
	}
	

	
	/**
	 * Showing the second slide plays the flipper's in-animation, and its listener animates the
	 * hidden button area in once that animation ends; the version label is filled in afterwards.
	 */
	private void runAnimAfterWellcome()
	{
		
		((ViewFlipper) (findViewById(R.id.flipper_welcome))).setDisplayedChild(1);

		((ViewFlipper) (findViewById(R.id.flipper_welcome))).getChildAt(1).getAnimation().setAnimationListener(
				new AnimationListenerFlipIn());
		
		// If the package lookup fails, the exception is ignored and the label keeps whatever the
		// layout gave it.
		try
		{
			PackageInfo pInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
			// For example, a versionName of 1.2 gives the text_version resource, a space, then
			// 1.2.
			String version = getString(R.string.text_version)+" "+pInfo.versionName;	
			((TextView)findViewById(R.id.text_view_version)).setText(version);
		
		}catch(PackageManager.NameNotFoundException nFE)
		{}catch(Exception ex)
		{}

	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		System.out.println("new intent WelcomeActivity");
		super.onNewIntent(intent);
	}
	
	@Override
	protected void onStart()
	{
		System.out.println("start WelcomeActivity");
		super.onStart();
		// Analytics tracking starts here and stops in onStop, so it covers the time the screen is
		// visible.
		EasyTracker.getInstance().activityStart(this);
		// Queued hits are dispatched every 30 seconds.
		GAServiceManager.getInstance().setDispatchPeriod(30);
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void onRestart()
	{
		System.out.println("restart WelcomeActivity");
		super.onRestart();
	}
	
	@Override
	protected void onResume()
	{
		System.out.println("resume WelcomeActivity");
		super.onResume();
	}

	@Override
	public void onClick(View v)
	{
		// Each button starts its screen and records a press event under the register category,
		// with a label that names the button and a value of 0.
		switch(v.getId())
		{
			case R.id.button_signup_email:
				
				Intent intentToSignUp = new Intent(this, SignUpActivity.class);
				startActivity(intentToSignUp);
				
				mGaTracker.sendEvent(GeneralValues.TRACK_ANALYTICS_CATEG_REGISTER.getString(), GeneralValues.TRACK_ANALYTICS_ACTION_BUTTON_PRESS.getString(),
						"button_email_register", 0L);
				
				// Closing after sign-up starts keeps the welcome screen off the back stack; login
				// does the same.
				finish();
				break;
			case R.id.img_close_sponsor:
				
				runAfterSponsor();
				
				break;
			case R.id.button_go_facebook_register:
						
				// Only the Facebook path checks the connection here; without one a toast is shown
				// and no event is tracked.
				if (GeneralUtilities.isNetworkAvailable(getApplicationContext()))
				{
					Intent intent = new Intent(this, FacebookActivity.class);
					intent.putExtra(GeneralValues.FB_ACTION.toString(), GeneralValues.FB_LOGIN_SIGNUP);
					startActivityForResult(intent, GeneralValues.REQUEST_CODE_LOGIN_FACEBOOK.getInteger());
					
					mGaTracker.sendEvent(GeneralValues.TRACK_ANALYTICS_CATEG_REGISTER.getString(), GeneralValues.TRACK_ANALYTICS_ACTION_BUTTON_PRESS.getString(),
							"button_facebook_register", 0L);
					
				} else
				{
					Toast toastMessageData = Toast.makeText(getApplicationContext().getApplicationContext(),
							getApplicationContext().getString(R.string.error_no_data_connection), Toast.LENGTH_LONG);
					toastMessageData.show();
				}
				
				
				break;
			case R.id.button_login:
				Intent intentToLogin = new Intent(this, LoginActivity.class);
				startActivity(intentToLogin);
				
				mGaTracker.sendEvent(GeneralValues.TRACK_ANALYTICS_CATEG_REGISTER.getString(), GeneralValues.TRACK_ANALYTICS_ACTION_BUTTON_PRESS.getString(),
						"button_login", 0L);
				
				finish();
				break;
		}
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		switch(resultCode)
		{
		case Activity.RESULT_OK:
			
			// A Facebook result forwards every extra from FacebookActivity to SignUpActivity, plus
			// a flag marking a Facebook sign-up.
			if (requestCode == GeneralValues.REQUEST_CODE_LOGIN_FACEBOOK.getInteger())
			{
				String facebookID = data.getStringExtra(GeneralValues.USER_ID_FACEBOOK.getString());
				System.out.println("Facebook ID from login: " + facebookID);
				
				Intent intent = new Intent(this, SignUpActivity.class);
				intent.putExtras(data);
				intent.putExtra(GeneralValues.VAL_TYPE_SIGNUP_FACEBOOK.getString(), true);
				startActivity(intent);
				finish();
				
			}else if (requestCode == GeneralValues.REQUEST_CODE_SIGNUP_SUCESS.getInteger())
			{
				finish();
			}else if(requestCode == GeneralValues.REQUEST_CODE_OPEN_SPONSOR_SPLASH.getInteger())
			{
				runAfterSponsor();
			}
			
			break;
		case Activity.RESULT_CANCELED:
			
			// The sponsor splash continues to runAfterSponsor whether it returns OK or cancelled;
			// other cancelled results are ignored.
			if(requestCode == GeneralValues.REQUEST_CODE_OPEN_SPONSOR_SPLASH.getInteger())
			{
				runAfterSponsor();
			}
			
		}
	}
	
	/**
	 * Attached to the second slide's animation so the button area animates in only after the slide
	 * has flipped in.
	 */
	private class AnimationListenerFlipIn implements Animation.AnimationListener
	{

		@Override
		public void onAnimationEnd(Animation animation)
		{
			((LinearLayout) (findViewById(R.id.layout_welcome_contents)))
				.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
						R.anim.anim_flip_in_bottom_buttons));
		}

		@Override
		public void onAnimationRepeat(Animation animation)
		{
			
		}

		@Override
		public void onAnimationStart(Animation animation)
		{
			
		}

	}




	/**
	 * Null until onCreate has run.
	 */
	public Tracker getmGaTracker()
	{
		return mGaTracker;
	}




	public GoogleAnalytics getmGaInstance()
	{
		return mGaInstance;
	}
}
