/*
 * Runs the home screen. onCreate builds a two-slide ViewFlipper, wires the buttons, starts or
 * syncs GCM registration, asks for the pending monitor requests, and registers a receiver that
 * refreshes the request badge. A rear-view slider panel is inflated once and opened or closed
 * through GeneralUtilities animations. Each close carries a GeneralValues code, and
 * AnimListenerRearViewOpened acts on that code once the animation ends: sign out, show the
 * sponsors slide, or open the terms dialog. screenState is a stack of overlay states that
 * onBackPressed pops. disableBack blocks back presses while a dialog is in play, and the first run
 * chains three showcase steps.
 */
package com.miviza.securitytaxialpha.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.miviza.securitytaxialpha.ApplicationSecurity;
import com.miviza.securitytaxialpha.R;
import com.miviza.securitytaxialpha.asynctask.GetRequestMonitorTask;
import com.miviza.securitytaxialpha.asynctask.GetTermsAndConditionsFromHomeTask;
import com.miviza.securitytaxialpha.asynctask.SendGoogleRegisterTask;
import com.miviza.securitytaxialpha.enums.GeneralValues;
import com.miviza.securitytaxialpha.enums.JsonServiceHTTP;
import com.miviza.securitytaxialpha.listener.OnClickCloseDialogListener;
import com.miviza.securitytaxialpha.listener.OnClickGoFacebookListener;
import com.miviza.securitytaxialpha.listener.OnClickGoTwitterListener;
import com.miviza.securitytaxialpha.model.MyBoolean;
import com.miviza.securitytaxialpha.model.RequestUser;
import com.miviza.securitytaxialpha.util.GeneralUtilities;
import com.github.espiandev.showcaseview.ShowcaseView;
import com.github.espiandev.showcaseview.ShowcaseView.ConfigOptions;
import com.github.espiandev.showcaseview.ShowcaseView.OnShowcaseEventListener;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.LinkedList;

public class HomeActivity extends Activity implements  OnShowcaseEventListener {

	/**
	 * Handles the end of the terms dialog's close animation, which onBackPressed starts through
	 * GeneralUtilities.closeDialog. It removes the dialog from the home layout and lets back
	 * presses through again.
	 */
	public class AnimListenerFlipOutTerms implements AnimationListener {

		@Override
		public void onAnimationEnd(Animation animation) {

			// Posting to the home layout defers the view removal until after this animation
			// callback has returned, instead of changing the hierarchy inside it.
			findViewById(R.id.relative_layout_home).post(new Runnable() {
				public void run() {
					disableBack.setValue(false);

					((RelativeLayout)findViewById(R.id.relative_layout_home)).removeView(findViewById(R.id.relative_layout_dialog_terms));
				}
			});

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {

		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		
		//This code makes the google analytics get the instance
		mGaInstance = GoogleAnalytics.getInstance(this);
		
		// Get a Tracker
		mGaTracker = mGaInstance.getTracker(getString(R.string.track_id));
		
		
		((ViewFlipper) findViewById(R.id.flipper_home)).addView(getLayoutInflater().inflate(R.layout.home_layout_slide_1, null),0);
		((ViewFlipper) findViewById(R.id.flipper_home)).addView(getLayoutInflater().inflate(R.layout.home_layout_slide_2, null),1);

		((ViewFlipper) findViewById(R.id.flipper_home)).setInAnimation(AnimationUtils.loadAnimation(this,R.anim.anim_flipper_welcome_in));
		((ViewFlipper) findViewById(R.id.flipper_home)).setOutAnimation(AnimationUtils.loadAnimation(this,R.anim.anim_flipper_welcome_out));
		
		
		((ImageView)findViewById(R.id.img_go_to_pits)).setOnClickListener(new OnClickGoToPits());
		((ImageView)findViewById(R.id.img_new_route)).setOnClickListener(new OnClickGoToNewRoute()); 
		((ImageView)findViewById(R.id.img_care_someone)).setOnClickListener(new OnClickGoToMonitor()); 

		// Stored in the field so later listeners can use the same preferences, above all the
		// sign-out branch of AnimListenerRearViewOpened. It must be assigned before any of them
		// can run.
		prefs = getSharedPreferences(GeneralValues.SECURITYTAXY_PREFS.getString(),MODE_PRIVATE);
		
		// An empty stored GCM id means this device has no registration yet, so one is requested
		// with the project id. If an id exists but is not yet flagged as saved on the server, it
		// is sent together with the user's email and token.
		if(prefs.getString(GeneralValues.GOOGLE_GCM_RECEIVE_ID.toString(), "").isEmpty())
		{
			System.out.println("New register GSM");
			GCMRegistrar.register(this, GeneralValues.GOOGLE_PROYECT_ID.getString());
		}
		else
		{
			if(!prefs.getBoolean(GeneralValues.GOOGLE_GCM_SAVED_IN_SERVER.toString(), false))
			{
				String email = prefs.getString((GeneralValues.USER_EMAIL.getString()),"");
				String token = prefs.getString((GeneralValues.USER_TOKEN.getString()),"");
				String idGCM = prefs.getString(GeneralValues.GOOGLE_GCM_RECEIVE_ID.toString(), "");
				
				SendGoogleRegisterTask task = new SendGoogleRegisterTask(JsonServiceHTTP.SERVICE_GOOGLE_REGISTER_DEVICE, prefs);
				task.execute(email,token,idGCM);
			}
		}
		
		
		
		((TextView)findViewById(R.id.text_view_home_name)).setText(prefs.getString(GeneralValues.USER_FIRST_NAME.getString(), ""));
		
		// Paired with unregisterReceiver in onDestroy. Every broadcast with this action recomputes
		// the pending-request badge through checkRequestToShow.
		registerReceiver(notificationReceiver,new IntentFilter(GeneralValues.VAL_BROADCAST_INTENT_NOTIFY_HOME.getString() ));
		
		// Fetches the list of monitor requests for the signed-in user, using the stored email and
		// token. The task receives this activity.
		GetRequestMonitorTask task = new GetRequestMonitorTask(this, JsonServiceHTTP.SERVICE_GET_LIST_REQUEST); 
		task.execute(prefs.getString(GeneralValues.USER_EMAIL.getString(),""),
				prefs.getString((GeneralValues.USER_TOKEN.getString()),""));
		
		
		((ApplicationSecurity)getApplicationContext()).setStarted(true);

		
		
		findViewById(R.id.img_wheel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goToSendEmail();
			}
		});
		
		((Button)findViewById(R.id.button_twitter_home)).setOnClickListener(new OnClickGoTwitterListener(this));
		((Button)findViewById(R.id.button_facebook_home)).setOnClickListener(new OnClickGoFacebookListener(this));
		
		((ImageView) findViewById(R.id.img_rear_view_closed)).setOnClickListener(new onClickRearView());
		
		// The panel is inflated only once and reused each time it opens, so its click listeners
		// are attached here a single time.
		rearViewDialog = getLayoutInflater().inflate(R.layout.slider_panel_rearview, null);
		// Root sits at the bottom of the navigation stack. A back press with no overlay open
		// therefore pops it and finishes the activity.
		screenState.add(GeneralValues.VAL_NAVIGATION_ROOT);
		
		rearViewDialog.findViewById(R.id.img_slider_2).setOnClickListener(new onClickRearViewOpen());
		
		rearViewDialog.findViewById(R.id.text_view_1).setOnClickListener(new OnClickSignOut());
		
		rearViewDialog.findViewById(R.id.text_view_2).setOnClickListener(new OnClickShowSponsors());
		
		rearViewDialog.findViewById(R.id.text_view_3).setOnClickListener(new OnClickShowTerms());
		
		// Puts the app's version name after the localized label, for example "Version 1.0". Any
		// failure is swallowed, so the label keeps its layout text.
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(),0);
			StringBuffer sBuffer = new StringBuffer();
			sBuffer.append(getString(R.string.text_version));
			sBuffer.append(" ");
			sBuffer.append(pInfo.versionName);
			((TextView) findViewById(R.id.text_view_version)).setText(sBuffer.toString());
		} catch (PackageManager.NameNotFoundException e) {
		} catch (Exception e) {
		}
		// This local reads the same preferences file as the field. The flag defaults to true, so
		// the tutorial runs on each start until its last step writes false.
		SharedPreferences prefs = getSharedPreferences(GeneralValues.SECURITYTAXY_PREFS.getString(),MODE_PRIVATE);
		if(prefs.getBoolean(GeneralValues.SHOWCASE_START_HOME.getString(),true)){
			startTutorial();
		}
	}

	@Override
	protected void onStart(){
		// Analytics tracking is started here and stopped in onStop. Queued hits are dispatched
		// every 30 seconds.
		super.onStart();
		
		// Starts Google Analytics tracking for this activity
		EasyTracker.getInstance().activityStart(this);
		
		// Used to set the dispatch period to 30 seconds
		GAServiceManager.getInstance().setDispatchPeriod(30);
		
	}

	@Override
	protected void onStop(){
		super.onStop();
	
		// This code will stop the Google Analytics session for this view
		EasyTracker.getInstance().activityStop(this);
		
	}

	
	/**
	 * Builds an invitation with a fixed subject and body and no recipient, so the user chooses who
	 * gets it. The message/rfc822 type limits the chooser to apps that handle mail.
	 */
	private void goToSendEmail(){

		Intent sendEmailIntent = new Intent(android.content.Intent.ACTION_SEND);
		sendEmailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.text_title_invite_mail));
		StringBuffer messageMail =  new StringBuffer();
		messageMail.append(getString(R.string.text_content_invite_mail));
		
		sendEmailIntent.putExtra(Intent.EXTRA_TEXT, messageMail.toString());
		sendEmailIntent.setType("message/rfc822");
		startActivity(Intent.createChooser(sendEmailIntent, getString(R.string.text_select_email_client)));
		
	}
	
	/**
	 *  Broadcast receiver to catch the events of the receiver of services
	 **/ 
	NotificationBroadcastReceiver notificationReceiver = new NotificationBroadcastReceiver();
	/**
	 * Shared guard flag. It is set to true when a dialog opens and set back to false by the
	 * listener that removes that dialog, and onBackPressed does nothing while it is true. It is
	 * also passed to showRequestMonitor.
	 */
	MyBoolean disableBack = new MyBoolean(false);


	
	private GoogleAnalytics mGaInstance;

    private Tracker mGaTracker;
    
    
	/**
	 * Navigation stack. Opening sponsors or terms pushes one entry, and each allowed back press
	 * pops one and undoes that state.
	 */
	private LinkedList<GeneralValues> screenState = new LinkedList<GeneralValues>();

	View rearViewDialog;

	
	/**
	 * Assigned nowhere in this class.
	 */
	Intent serviceGSMReceive;	
	
	
	
	
	/**
	 * Progress dialog created by OnClickSignOut. It is dismissed in the sign-out branch just
	 * before the activity finishes.
	 */
	Dialog message;
	@Override
	protected void onDestroy() {
		// Undoes the two registrations made in onCreate: the broadcast receiver and the
		// application's started flag.
		super.onDestroy();
		System.out.println("destroy home, finish all");
		unregisterReceiver(notificationReceiver);
		((ApplicationSecurity)getApplicationContext()).setStarted(false);
	}

	
	@Override
	public void onBackPressed() {
		// While the flag is set, the back press is swallowed completely: nothing is popped and the
		// default behaviour is not called.
		if(!disableBack.getValue())
		{
			// Root finishes the activity. Terms plays the dialog's close animation, and its
			// listener then removes the view. Sponsors returns the flipper to slide 0.
			GeneralValues val = screenState.pop();
			switch (val) {
			case VAL_NAVIGATION_ROOT:
				HomeActivity.this.finish();
				
				break;
			case VAL_NAVIGATION_HOME_TERMS:
				GeneralUtilities.closeDialog(this, new AnimListenerFlipOutTerms(), R.id.frame_layout_dialog_bkg,R.id.relative_layout_content_terms);
				break;
			case VAL_NAVIGATION_HOME_SPONSORS:
				((ViewFlipper) findViewById(R.id.flipper_home)).setDisplayedChild(0);
				break;
			default:
				break;
			}


		}
	}


	/**
	 * Keeps the application's in-home flag equal to this window's focus. When focus returns, any
	 * pending monitor-request notification is cancelled, since the badge now shows those requests.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		((ApplicationSecurity)getApplicationContext()).setInHome(hasFocus);
		if(hasFocus)
			GeneralUtilities.cancelNotification(getApplicationContext(), GeneralValues.VAL_NOTIFY_MONITOR_REQUEST.getInteger());
	}

	
	
	/**
	 * Updates the badge from the size of the application's request list. A size of 0 hides it, 1
	 * to 9 shows the number (5 shows "5"), and 10 or more shows the text_plus_9 string (12 shows
	 * that string).
	 */
	public void checkRequestToShow()
	{
		int size = ((ApplicationSecurity)getApplicationContext()).getUsersRequestList().size();
		if(size == 0)
			findViewById(R.id.layout_indicator).setVisibility(View.INVISIBLE);
		else if(size > 0 && size < 10)
		{
			findViewById(R.id.layout_indicator).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.text_indicator)).setText(String.valueOf(size));
		}
		else
		{
			findViewById(R.id.layout_indicator).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.text_indicator)).setText(getString(R.string.text_plus_9));
		}
	}
	
	SharedPreferences prefs;

	/**
	 * 
	 * Global listener to receive the intent from services
	 *
	 */
	private class NotificationBroadcastReceiver extends BroadcastReceiver
	{



		/**
		 * Any matching broadcast simply refreshes the badge; the intent's extras are not read.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {

			System.out.println("receive broadcast home");
			checkRequestToShow();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the badge in case the list changed while another activity was in front.
		checkRequestToShow();

		// If the slider is still attached, for example left open when another activity started, it
		// is closed with the code that only closes it.
		if(findViewById(R.id.relative_layout_slider) != null)
			GeneralUtilities.closeDialogCustomAnim(this, new AnimListenerRearViewOpened(GeneralValues.VAL_CLOSE_REAR_ONLY), R.id.frame_layout_slider_bkg,R.id.relative_layout_slider_content,R.anim.anim_flip_out_from_top_single);

		System.out.println("on resume home");
	}

	@Override
	protected void onPause() {
		super.onPause();


		System.out.println("on pause home");
	}



	/**
	 * Tapping the slider's own image closes the panel without any further action.
	 */
	private class onClickRearViewOpen implements OnClickListener
	{

		@Override
		public void onClick(View v) {
			GeneralUtilities.closeDialogCustomAnim(HomeActivity.this, new AnimListenerRearViewOpened(GeneralValues.VAL_CLOSE_REAR_ONLY), R.id.frame_layout_slider_bkg,R.id.relative_layout_slider_content,R.anim.anim_flip_out_from_top_single);

		}

	}



	/**
	 * Plays the closed rear-view image's flip-out animation and logs an analytics event. The panel
	 * itself opens from the animation's start callback.
	 */
	private class onClickRearView implements OnClickListener
	{

		@Override
		public void onClick(View v) {
			((ImageView)v).startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_flip_out_from_top_single));
			((ImageView)v).getAnimation().setAnimationListener(new AnimListenerRearView());
			
			mGaTracker.sendEvent(GeneralValues.TRACK_ANALYTICS_CATEG_HOME.getString(),
						GeneralValues.TRACK_ANALYTICS_ACTION_BUTTON_PRESS.getString(),
						"button_go_menu_rear_mirror", 0L);
		}

	}




	private class AnimListenerRearView implements AnimationListener
	{

		@Override
		public void onAnimationEnd(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {
			// Opening the panel at the start of the icon's animation lets the icon leave and the
			// panel arrive at the same time.
			GeneralUtilities.openDialogCustomAnim(HomeActivity.this, rearViewDialog, (ViewGroup) findViewById(R.id.relative_layout_home), R.id.frame_layout_slider_bkg,R.id.relative_layout_slider_content, R.anim.anim_flip_in_from_top_single);


		}

	}

	/**
	 * Carries the action code chosen by the panel item that was tapped. The code is acted on only
	 * after the close animation ends, so the panel finishes animating before sign-out, sponsors or
	 * terms take over.
	 */
	private class AnimListenerRearViewOpened implements AnimationListener
	{
		GeneralValues valClose;
		public AnimListenerRearViewOpened(GeneralValues val) {
			valClose = val;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			findViewById(R.id.relative_layout_home).post(new Runnable() {
				public void run() {

					// For every code, the slider view is removed from the home layout after this
					// switch.
					switch (valClose) {
					case VAL_CLOSE_REAR_ONLY:
						break;
					case VAL_CLOSE_REAR_SIGNOUT:
						// Sign-out blanks the stored user fields; the GCM keys are left as they
						// are. commit writes them synchronously, so the values are already saved
						// when the activity finishes.
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString(GeneralValues.USER_TOKEN.getString(), "");
						editor.putString(GeneralValues.USER_EMAIL.getString(), "");
						editor.putString(GeneralValues.USER_ID_APP.getString(), "");
						editor.putString(GeneralValues.USER_FIRST_NAME.getString(), "");
						editor.putString(GeneralValues.USER_SECOND_NAME.getString(), "");
						editor.putString(GeneralValues.USER_GENDER.getString(), "");
						editor.putString(GeneralValues.USER_MOBILE_NUMBER.getString(), "");
						editor.putString(GeneralValues.USER_ID_FACEBOOK.getString(), "");

						editor.commit();
						try {
							// Closes the progress dialog that OnClickSignOut showed. Any exception
							// raised here is discarded.
							message.dismiss();
						} catch (Exception e) {
						}
						HomeActivity.this.finish();
						break;
					case VAL_CLOSE_REAR_SPONSORS:
						((ViewFlipper)findViewById(R.id.flipper_home)).setDisplayedChild(1);
						// Pushing this state lets the next back press return the flipper to slide
						// 0.
						screenState.push(GeneralValues.VAL_NAVIGATION_HOME_SPONSORS);
						break;
					case VAL_CLOSE_REAR_TERMS:
						View dialigTerms = getLayoutInflater().inflate(R.layout.dialog_home_terms, null);

						// Pushed before the dialog opens, so a back press removes the terms dialog
						// through AnimListenerFlipOutTerms.
						screenState.push(GeneralValues.VAL_NAVIGATION_HOME_TERMS);

						GeneralUtilities.openDialog(HomeActivity.this, dialigTerms, (ViewGroup) findViewById(R.id.relative_layout_home), R.id.frame_layout_dialog_bkg,R.id.relative_layout_content_terms);

						// Loads the terms text for the dialog just opened. The request takes no
						// arguments.
						GetTermsAndConditionsFromHomeTask task = new GetTermsAndConditionsFromHomeTask(HomeActivity.this,JsonServiceHTTP.SERVICE_GET_TERMS);
						task.execute(new String[]{});
						break;
					default:
						break;
					}

					((RelativeLayout) findViewById(R.id.relative_layout_home)).removeView(findViewById(R.id.relative_layout_slider));
				}
			});
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		/**
		 * As the panel starts closing, the closed rear-view image flips back in.
		 */
		@Override
		public void onAnimationStart(Animation animation) {

			((ImageView) findViewById(R.id.img_rear_view_closed)).startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_flip_in_from_top_single));
		}

	}


	public Tracker getmGaTracker() {
        return mGaTracker;
    }

	
	/**
	 * 
	 * Action listener, when user press the button to open the Monitor Activity
	 *
	 */
	private class OnClickGoToMonitor implements OnClickListener
	{


		@Override
		public void onClick(View v) {
		
			// Sends the button press event to analytics
			mGaTracker.sendEvent(GeneralValues.TRACK_ANALYTICS_CATEG_HOME.getString(),
			                   GeneralValues.TRACK_ANALYTICS_ACTION_BUTTON_PRESS.getString(),
			                   "button_go_monitor", 0L);
			// Set before either dialog opens. The no-monitor dialog clears it in
			// AnimListenerFadeOutDialogNoMonitor, and the request dialog gets the same flag
			// object.
			disableBack.setValue(true);

			ArrayList<RequestUser> users = ((ApplicationSecurity)getApplicationContext()).getUsersRequestList();
			if(!users.isEmpty() )
			{
				
				// A non-empty list opens the request dialog. An empty list opens the "no one
				// monitoring" dialog instead.
				GeneralUtilities.showRequestMonitor(((ApplicationSecurity)getApplicationContext()).getUsersRequestList(), HomeActivity.this, R.id.relative_layout_home, disableBack, new MyBoolean(false));
				
				// This code sends to analytics the event of open the dialog for a request
				
			    mGaTracker.sendView("pop_have_item_to_monitor_view");
			}
			else
			{
				View dialog = getLayoutInflater().inflate(R.layout.dialog_no_one_monitoring, null);

				// The close button on this dialog uses AnimListenerFadeOutDialogNoMonitor, which
				// removes the dialog and lets back presses through again.
				dialog.findViewById(R.id.img_dialog_2).setOnClickListener(new OnClickCloseDialogListener(HomeActivity.this, (ViewGroup) findViewById(R.id.relative_layout_dialog_no_one_monitoring), new AnimListenerFadeOutDialogNoMonitor(), R.id.frame_layout_dialog_bkg,R.id.layout_dialog_no_monitoring));
				GeneralUtilities.openDialog(HomeActivity.this, dialog, (ViewGroup) findViewById(R.id.relative_layout_home), R.id.frame_layout_dialog_bkg,R.id.layout_dialog_no_monitoring);

				// This code sends to the analytics the event when the user has no request to monitor
				 mGaTracker.sendView("pop_no_item_to_monitor_view");
			}
		}

		

	}

	private class OnClickSignOut implements OnClickListener{

		@Override
		public void onClick(View v) {
			// The progress message appears before the panel closes. The actual sign-out runs in
			// AnimListenerRearViewOpened once the close animation ends.
			message = new Dialog(HomeActivity.this, R.style.NoTitleDialog);
			message.setContentView(R.layout.dialog_async_task);
			((TextView)message.findViewById(R.id.text_view_dialog_task)).setText(HomeActivity.this.getText(R.string.text_message_closing_session));
			message.show();
			GeneralUtilities.closeDialogCustomAnim(HomeActivity.this, new AnimListenerRearViewOpened(GeneralValues.VAL_CLOSE_REAR_SIGNOUT), R.id.frame_layout_slider_bkg,R.id.relative_layout_slider_content,R.anim.anim_flip_out_from_top_single);
			
			// This code will send to the analytics the event when the user press the sign out button
			mGaTracker.sendEvent(GeneralValues.TRACK_ANALYTICS_CATEG_HOME.getString(),
					GeneralValues.TRACK_ANALYTICS_ACTION_BUTTON_PRESS.getString(),
					"button_sign_out", 0L);
		}

	}


	private class OnClickShowTerms implements OnClickListener{

		@Override
		public void onClick(View v) {
			GeneralUtilities.closeDialogCustomAnim(HomeActivity.this, new AnimListenerRearViewOpened(GeneralValues.VAL_CLOSE_REAR_TERMS), R.id.frame_layout_slider_bkg,R.id.relative_layout_slider_content,R.anim.anim_flip_out_from_top_single);

			// This code will send to the analytics the event when the user press the button to see the terms
			mGaTracker.sendEvent(GeneralValues.TRACK_ANALYTICS_CATEG_HOME.getString(),
					GeneralValues.TRACK_ANALYTICS_ACTION_BUTTON_PRESS.getString(),
					"button_show_terms", 0L);
		}

	}

	private class OnClickShowSponsors implements OnClickListener
	{

		@Override
		public void onClick(View v) {
			GeneralUtilities.closeDialogCustomAnim(HomeActivity.this, new AnimListenerRearViewOpened(GeneralValues.VAL_CLOSE_REAR_SPONSORS), R.id.frame_layout_slider_bkg,R.id.relative_layout_slider_content,R.anim.anim_flip_out_from_top_single);	
			
			// This code is used to send the analytics for pressing the show sponsor button
			mGaTracker.sendEvent(GeneralValues.TRACK_ANALYTICS_CATEG_HOME.getString(),
					GeneralValues.TRACK_ANALYTICS_ACTION_BUTTON_PRESS.getString(),
					"button_show_sponsors", 0L);
		}

	}




	/**
	 * Handles the end of the "no one monitoring" dialog's close animation. Like the terms
	 * listener, it posts the removal to the home layout and re-enables back.
	 */
	private class AnimListenerFadeOutDialogNoMonitor implements AnimationListener{

		@Override
		public void onAnimationEnd(Animation animation) {
			findViewById(R.id.relative_layout_home).post(new Runnable() {
				public void run() {
					disableBack.setValue(false);

					((RelativeLayout)findViewById(R.id.relative_layout_home)).removeView(findViewById(R.id.relative_layout_dialog_no_one_monitoring));
				}
			});
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {		
			
		}

	}

	/**
	 * 
	 * Action listener, when user press the button to open the Pits Activity
	 *
	 */
	private class OnClickGoToPits implements OnClickListener
	{


		@Override
		public void onClick(View v) {
			Intent intent = new Intent(HomeActivity.this, PitsActivity.class);
			startActivity(intent);
			// Sends the button press event to analytics
			mGaTracker.sendEvent(GeneralValues.TRACK_ANALYTICS_CATEG_HOME.getString(),
			                   GeneralValues.TRACK_ANALYTICS_ACTION_BUTTON_PRESS.getString(),
			                   "button_go_pits", 0L);
		}

		

	}

	
	
	private class OnClickGoToNewRoute implements OnClickListener
	{
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(HomeActivity.this, NewRouteActivity.class);
			// Started for a result with the VAL_CODE_START_NEW_ROUTE request code.
			startActivityForResult(intent, GeneralValues.VAL_CODE_START_NEW_ROUTE.getInteger());
			
			// This code is used to send the analytics for pressing the new trip button
			mGaTracker.sendEvent(GeneralValues.TRACK_ANALYTICS_CATEG_HOME.getString(),
					GeneralValues.TRACK_ANALYTICS_ACTION_BUTTON_PRESS.getString(),
					"button_go_new_route", 0L);
		}

		
	}
	
	int heightDelta=0;
	
	/**
	 * Shows the first tutorial step on the pits image. The tag marks which step it is, so
	 * onShowcaseViewHide can choose the next one.
	 */
	private void startTutorial(){
		
		ConfigOptions co = new ConfigOptions();
		
		ShowcaseView showCase = ShowcaseView.insertShowcaseView(R.id.img_go_to_pits, this, getString(R.string.text_showcase_title_pits),getString(R.string.text_showcase_text_pits),co);
		showCase.setOnShowcaseEventListener(this);
		showCase.setTag(GeneralValues.SHOWCASE_HOME_PITS);	
	
	}

	/**
	 * Chains the tutorial steps: each hidden showcase opens the next one,
	 * and the last one marks the home tutorial as done.
	 **/
	@Override
	public void onShowcaseViewHide(ShowcaseView showcaseView) {
		System.out.println(showcaseView.getTag());
		// The steps run in order: pits, then monitor, then new route, then the flag is cleared.
		// The later steps pass null options instead of a ConfigOptions.
		switch ((GeneralValues)showcaseView.getTag()) {
		case SHOWCASE_HOME_PITS:
			ShowcaseView sv = ShowcaseView.insertShowcaseView(R.id.img_care_someone, this, getString(R.string.text_showcase_title_monitor),getString(R.string.text_showcase_text_monitor),null);
			sv.setOnShowcaseEventListener(this);
			sv.setTag(GeneralValues.SHOWCASE_HOME_MONITOR);	
			break;
		case SHOWCASE_HOME_MONITOR:
			ShowcaseView s = ShowcaseView.insertShowcaseView(R.id.img_new_route, this, getString(R.string.text_showcase_title_new_route),getString(R.string.text_showcase_text_new_route),null);
			s.setOnShowcaseEventListener(this);
			s.setTag(GeneralValues.SHOWCASE_HOME_NEW_ROUTE);	
			break;
		case SHOWCASE_HOME_NEW_ROUTE:
			// Only the last step writes the flag. If the app is left mid-tutorial, the whole
			// sequence replays on the next onCreate.
			SharedPreferences prefs = getSharedPreferences(GeneralValues.SECURITYTAXY_PREFS.getString(),MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(GeneralValues.SHOWCASE_START_HOME.getString(), false);
			editor.commit();
		}
		
	}

	@Override
	public void onShowcaseViewShow(ShowcaseView showcaseView) {
		
	}
	
	
	
}
