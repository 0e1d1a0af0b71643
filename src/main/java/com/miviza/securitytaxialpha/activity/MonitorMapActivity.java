/*
 * Shows a live map of one monitored user's cab, fed by broadcasts from a background socket
 * service. onCreate reads the RequestUser and the starting public state from the launching intent,
 * registers two receivers and starts ReceiveSocketService with that user.
 * GPSServiceBroadcastReceiver then drives the screen: it refreshes the scrolling status text when
 * the state changes, moves the single map marker on each monitoring update, and opens a closing
 * dialog on terminal states. The MyBoolean flags and onAnimationWaitingLocation are shared between
 * the dialogs, the back key and the first-run tutorial so that overlapping dialogs don't stack.
 * onDestroy unregisters both receivers and stops the service.
 */
package com.miviza.securitytaxialpha.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviza.securitytaxialpha.ApplicationSecurity;
import com.miviza.securitytaxialpha.R;
import com.miviza.securitytaxialpha.enums.GeneralValues;
import com.miviza.securitytaxialpha.listener.OnClickCloseDialogListener;
import com.miviza.securitytaxialpha.model.MyBoolean;
import com.miviza.securitytaxialpha.model.RequestUser;
import com.miviza.securitytaxialpha.model.view.MapOverlay;
import com.miviza.securitytaxialpha.service.core.ReceiveSocketService;
import com.miviza.securitytaxialpha.util.GeneralUtilities;
import com.github.espiandev.showcaseview.ShowcaseView;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MonitorMapActivity extends MapActivity implements ShowcaseView.OnShowcaseEventListener {
	
	/**
	 * The same intent starts the socket service in onCreate and stops it in onDestroy, and it
	 * carries the monitored user as an extra.
	 */
	Intent service;
	MapController mapController;
	/**
	 * Current marker drawable. updateIcon replaces it when the route state changes and copies over
	 * the old bounds.
	 */
	Drawable iconMap;
	BroadcastReceiver receiverGPS;
	/**
	 * Mutable flag shared with dialog listeners and GeneralUtilities.showRequestMonitor. While it
	 * is true, onBackPressed does nothing.
	 */
	MyBoolean disableBack = new MyBoolean(false);
	/**
	 * This is the MapView's own overlay list. Index 0 is expected to hold the MapOverlay added in
	 * onCreate.
	 */
	List<Overlay> mapOverlaysList;
	MapOverlay overlay;
	
	boolean firstLocation = false;
	/**
	 * Last applied route state, from 1 to 4. It starts at 1 because onCreate leaves only the green
	 * indicator at full opacity.
	 */
	int state = 1; //route or icons state
	View dialogCustomToClose,dialogWaiting;
	AdView adView;
	/**
	 * Set once a close dialog is opened, so showCustomMessageClose inflates at most one. It is
	 * also passed to showRequestMonitor.
	 */
	MyBoolean dialogCloseOnScreen = new MyBoolean(false);
	NotificationBroadcastReceiver notificationReceiver = new NotificationBroadcastReceiver();
	
	RequestUser monitored;
	GeneralValues monitorState;
	/**
	 * True while the waiting dialog's fade-out is running, so later monitoring broadcasts don't
	 * start a second close of it.
	 */
	boolean onAnimationWaitingLocation = false;
	
	/**
	 * 12-hour clock with an AM/PM marker; for example 14:05:09 shows as 02:05:09 PM.
	 */
	SimpleDateFormat format = new SimpleDateFormat("hh:mm:ss aa");
	/**
	 * Holds the pause timestamp, then on resume the elapsed milliseconds. Zero means the activity
	 * has not been paused yet.
	 */
	private long timeCount = 0;
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;
	
	Animation animationPublic;

	/**
	 * Keeps the tutorial from starting more than once per activity instance.
	 */
	private boolean showCaseRun = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 mGaInstance = GoogleAnalytics.getInstance(this);
		 mGaTracker = mGaInstance.getTracker(getString(R.string.track_id));
		
		setContentView(R.layout.activity_monitor_map);
		// Keeps the display awake while the cab is being watched.
		getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		mapController = ((MapView)findViewById(R.id.map_monitor_route)).getController();
		mapOverlaysList = ((MapView)findViewById(R.id.map_monitor_route)).getOverlays();
		
		dialogWaiting = getLayoutInflater().inflate(R.layout.dialog_waiting_location_monitor, null);
		// The waiting dialog covers the map until the first monitoring broadcast closes it.
		GeneralUtilities.openDialog(this, dialogWaiting, (ViewGroup) findViewById(R.id.relative_layout_monitor_map), R.id.frame_layout_dialog_bkg_wait, R.id.linear_layout_dialog_wait_location);
		
		// The default icon is the green route icon. The three other state images are dimmed to
		// alpha 120, leaving green at full opacity to match state 1.
		iconMap = getResources().getDrawable(R.drawable.ruta_44);
		
		((ImageView)findViewById(R.id.img_yellow_state)).getDrawable().setAlpha(120);
		((ImageView)findViewById(R.id.img_orange_state)).getDrawable().setAlpha(120);
		((ImageView)findViewById(R.id.img_red_state)).getDrawable().setAlpha(120);
		
		// Both extras are read without checks, so the launching intent must supply them. The
		// telephone, cab id and full name of monitored are read later.
		monitored = (RequestUser) getIntent().getSerializableExtra(GeneralValues.VAL_NAME_TO_MONITOR.getString());
		monitorState = (GeneralValues) getIntent().getSerializableExtra(GeneralValues.VAL_PUBLIC_STATE.getString());
		
		// This must run after monitorState is set, because updatePublic switches on it.
		startAnimationPublic();
		
		// This is the only overlay added, which makes it index 0 for updateLocation and
		// CenterMapListener.
		overlay = new MapOverlay(iconMap);
		mapOverlaysList.add(overlay);
		
		// Zoom 17 is also what the center button restores.
		mapController.setZoom(17);
		
		receiverGPS =  new GPSServiceBroadcastReceiver();
		service = new Intent(MonitorMapActivity.this,ReceiveSocketService.class);
		service.putExtra(GeneralValues.VAL_USER_REQUEST_OBJ.getString(), monitored);
		
		adView = new AdView(this,AdSize.BANNER, GeneralValues.ADS_ID.getString());
		((LinearLayout)findViewById(R.id.layout_ads)).addView(adView);
		adView.loadAd(new AdRequest());
		
		// The state receiver is registered before the service starts, so broadcasts sent as soon
		// as the service starts can reach it.
		registerReceiver(receiverGPS, new IntentFilter(GeneralValues.VAL_BROADCAST_INTENT_GPS.getString()));
		startService(service);
		registerReceiver(notificationReceiver,new IntentFilter(GeneralValues.VAL_BROADCAST_INTENT_NOTIFY.getString()));
		
	
		((ImageView)findViewById(R.id.img_center_screen)).setOnClickListener(new  CenterMapListener());
		
		// With no telephone the call icon is hidden. INVISIBLE keeps its layout space, so the
		// other views don't shift.
		if(!monitored.getTelephone().isEmpty()){
			((ImageView) findViewById(R.id.img_call)).setOnClickListener(new  CallContactListener(monitored.getTelephone()));
		}else{
			((ImageView) findViewById(R.id.img_call)).setVisibility(View.INVISIBLE);
		}
		
		((TextView)findViewById(R.id.text_monitor_cab_id)).setText(monitored.getCabId());
		
	}

	
	/**
	 * MapActivity requires this method; false reports that no route information is shown.
	 */
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
		// Analytics hits are batched and sent every 30 seconds.
		GAServiceManager.getInstance().setDispatchPeriod(30);
		mGaTracker.sendView("monitor_map_view");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
	/**
	 * Shows a message dialog whose button closes the activity
	 * @param messageTitle Message to be displayed on the screen
	 */
	private void showCustomMessageClose(String messageTitle){
		// Repeated terminal broadcasts reach this method, but only the first one builds a dialog.
		if(!dialogCloseOnScreen.getValue()){
		dialogCustomToClose = getLayoutInflater().inflate(R.layout.dialog_message_and_close, null);
		((TextView)dialogCustomToClose.findViewById(R.id.text_view_message_title_close)).setText(messageTitle);
		((TextView)dialogCustomToClose.findViewById(R.id.text_view_message_subtitle_close)).setText(getString(R.string.text_click_go_back_home));
		((Button)dialogCustomToClose.findViewById(R.id.button_continue_message_close)).setText(R.string.text_click_continue);
		
		((Button)dialogCustomToClose.findViewById(R.id.button_continue_message_close)).setOnClickListener(new OnClickCloseDialogListener(this, (ViewGroup)findViewById(R.id.relative_layout_monitor_map), new AnimListenerFadeOutDialogCustom(), 
				R.id.frame_layout_dialog_bkg, R.id.linear_layout_dialog_message_close));
		
		// If the waiting dialog is still showing, it is faded out first. Its end listener then
		// sets dialogCloseOnScreen from whether this close dialog exists.
		if(findViewById(R.id.relative_layout_dialog_waiting_loc) != null){
			GeneralUtilities.closeDialog(this, new AnimListenerFadeOutCustomDialogContinue(), 
				R.id.frame_layout_dialog_bkg_wait, R.id.linear_layout_dialog_wait_location);
		}
		
		
		
		GeneralUtilities.openDialog(this, dialogCustomToClose, (ViewGroup) findViewById(R.id.relative_layout_monitor_map), 
				R.id.frame_layout_dialog_bkg, R.id.linear_layout_dialog_message_close);
		
		// Both flags stay set until the close dialog's listener clears disableBack and finishes
		// the activity.
		dialogCloseOnScreen.setValue(true);
		disableBack.setValue(true);
		}
	}
	/**
	 * Update cab icon with new location sent
	 * @param intent Intent broadcasted to get new location
	 */
	private void updateLocation(Intent intent){
		
		// Missing extras default to 0. GeoPoint takes microdegrees, so a latitude of 4.6097
		// becomes 4609700.
		double latitude = intent.getDoubleExtra(GeneralValues.VAL_LATITUDE.getString(), 0);
		double longitude = intent.getDoubleExtra(GeneralValues.VAL_LONGITUDE.getString(), 0);
		int stateNew = intent.getIntExtra(GeneralValues.VAL_STATE.getString(), 0);
		GeoPoint point = new GeoPoint((int)(latitude * 1E6), (int)(longitude * 1E6));
		
		// Clearing first keeps a single marker on the map.
		if(!mapOverlaysList.isEmpty())
			((MapOverlay)mapOverlaysList.get(0)).clear();
		
		// The marker is chosen, and the state indicators updated, before the map animates to the
		// point.
		OverlayItem item = updateIcon(stateNew, point);
		
		mapController.animateTo(point);
		
		((MapOverlay)mapOverlaysList.get(0)).addOverlay(item);
		((TextView)findViewById(R.id.text_view_last_received)).setText((getString(R.string.text_last_received) + " " + format.format(new Date())));
	}
	/**
	 * Update cab icon if have new state
	 * @param stateNew new State
	 * @param point current point to send the icon
	 * @return the new icon
	 */
	private OverlayItem updateIcon(int stateNew,GeoPoint point){
		
		// The item has an empty title and snippet and is used only for its point and marker.
		OverlayItem item = new OverlayItem(point, "", "");
		
		// The drawable is swapped only when the state differs. The switch below dims the indicator
		// of the old state back to alpha 120.
		if(state != stateNew){
			 
			 //set the color in opaque narrow down the alpha
 			switch (state) {
			 case 1: 
				 ((ImageView)findViewById(R.id.img_green_state)).getDrawable().setAlpha(120);
				break;
				
			case 2:
				((ImageView)findViewById(R.id.img_yellow_state)).getDrawable().setAlpha(120);
				break;
				
			case 3:
				((ImageView)findViewById(R.id.img_orange_state)).getDrawable().setAlpha(120);
				break;
				
			case 4:
				((ImageView)findViewById(R.id.img_red_state)).getDrawable().setAlpha(120);
				break;
			}
			
			// A drawable fresh from getDrawable has no bounds, so the old icon's bounds are copied
			// to keep the same size and anchor.
			Rect bounds = iconMap.getBounds();
			
			if(stateNew == GeneralValues.VAL_STATE_ROUTE_1.getInteger().intValue()){
				iconMap = getResources().getDrawable(R.drawable.ruta_44);
				((ImageView)findViewById(R.id.img_green_state)).getDrawable().setAlpha(255);
			}else if(stateNew == GeneralValues.VAL_STATE_ROUTE_2.getInteger().intValue()){
				iconMap = getResources().getDrawable(R.drawable.ruta_45);
				((ImageView)findViewById(R.id.img_yellow_state)).getDrawable().setAlpha(255);
			}else if(stateNew == GeneralValues.VAL_STATE_ROUTE_3.getInteger().intValue()){
				iconMap = getResources().getDrawable(R.drawable.ruta_46);
				((ImageView)findViewById(R.id.img_orange_state)).getDrawable().setAlpha(255);
			}else if(stateNew == GeneralValues.VAL_STATE_ROUTE_4.getInteger().intValue()){
				iconMap = getResources().getDrawable(R.drawable.ruta_47);
				((ImageView)findViewById(R.id.img_red_state)).getDrawable().setAlpha(255);
			}
			
			iconMap.setBounds(bounds);
			
			item.setMarker(iconMap);
			
			// The new state is stored after the swap, so the next call dims this one.
			state = stateNew;
		}
		
		// When the state is unchanged, this line still attaches the current drawable to the new
		// item.
		item.setMarker(iconMap);
		
		return item;
	}
	
	
	/**
	 * Rebuilds the marquee text from monitorState and the monitored name, then scales the
	 * animation length to the text length.
	 */
	private void updatePublic(){
		String textPublic= ""; 
 		// The typeface is reloaded from assets on every call.
 		Typeface typeface = Typeface.createFromAsset(getAssets(), GeneralValues.FONT_PATH.getString());
		((TextView)findViewById(R.id.text_view_public_state_monitor)).setTypeface(typeface);
		
		// States not listed here, such as STATE_PUBLIC_FALSE_START_MONITORING_ACK, leave the text
		// empty.
		switch (monitorState) {
		case STATE_PUBLIC_CONNECT_LOST_SEARCHING_NETWORK:
			textPublic = getApplicationContext().getString(R.string.text_connection_temoporary_lost);
			break;
		
		case STATE_PUBLIC_CONNECTING_SERVICE:
			textPublic = getApplicationContext().getString(R.string.text_waiting_for_location) + " " + monitored.getFullName();
			break;
		
		case STATE_PUBLIC_ERROR_IN_SERVICE:
			textPublic = getApplicationContext().getString(R.string.text_service_denied_by_server);
			break;
			
		case STATE_PUBLIC_TIME_OUT_LOCAL:
			textPublic = getApplicationContext().getString(R.string.text_time_out_app);
			break;
			
		case STATE_PUBLIC_TIME_OUT_FROM_SERVER:
			textPublic = monitored.getFullName() + " " +getApplicationContext().getString(R.string.text_concat_time_out_server);
			break;
			
		case STATE_PUBLIC_MONITORING:
			textPublic = getApplicationContext().getString(R.string.text_concat_monitoring_to) + " " + monitored.getFullName();
			break;
			
		case STATE_PUBLIC_SERVICE_CONNECTED:
			textPublic = getApplicationContext().getString(R.string.text_connect_service);
			break;
		case STATE_PUBLIC_USER_FINISH_ARRIVE:
			textPublic = monitored.getFullName() + " " + getApplicationContext().getString(R.string.text_concat_arrive_user);
			break;
		case STATE_PUBLIC_USER_FINISH_CLOSE:
			textPublic = monitored.getFullName() + " " +getApplicationContext().getString(R.string.text_concat_cancel_route_user);
			break;
		default:
			break;
		}
		textPublic = textPublic.toUpperCase();
		((TextView)findViewById(R.id.text_view_public_state_monitor)).setText(textPublic);
		
		// Text under 20 characters gets 4000 ms, and longer text gets 200 ms per character; for
		// example, 30 characters scroll in 6000 ms. Exactly 20 characters also gives 4000 ms.
		if(textPublic.length() < 20){
			animationPublic.setDuration(4000);
		}else{
			animationPublic.setDuration(textPublic.length() * 200);
		}
	}
	
	/**
	 * The animation is loaded before updatePublic runs, because updatePublic sets its duration.
	 */
	private void startAnimationPublic(){
		 // A touch listener that returns true consumes every touch, so the user cannot scroll the
		 // marquee by hand.
		 animationPublic = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_cycle_public_monitor);
		 //to avoid the scroll touch
			((HorizontalScrollView)findViewById(R.id.scroll_public_monitor)).setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
		updatePublic();
		findViewById(R.id.text_view_public_state_monitor).setAnimation(animationPublic);
		animationPublic.start();
	}
	@Override
	public void onPause(){
		// The service is not stopped here, so broadcasts keep arriving while the activity is
		// paused.
		super.onPause();
		System.out.println("On Pause Monitor, keep receiving");
		mGaTracker.sendEvent(GeneralValues.TRACK_ANALYTICS_CATEG_MONITOR.getString(), 
				GeneralValues.TRACK_ANALYTICS_ACTION_PAUSE_ACTIVITY.getString(), 
				"monitor_map_view", 0l);
		// The pause time is recorded so onResume can report how long the user was away.
		timeCount = System.currentTimeMillis();
	}
	
	@Override
	public void onBackPressed() {
		
		// The flag is set before the dialog opens, so a second back press can't stack another exit
		// dialog.
		if(!disableBack.getValue()){
			disableBack.setValue(true);
			View dialog = getLayoutInflater().inflate(R.layout.dialog_exit_monitor, null);
			
			// Yes finishes the activity once the fade ends. No only removes the dialog. Both clear
			// disableBack.
			dialog.findViewById(R.id.button_yes).setOnClickListener(new OnClickCloseDialogListener(this, (ViewGroup)findViewById(R.id.relative_layout_dialog_exit_monitor), new AnimListenerFadeOutDialogExit(
					GeneralValues.VAL_NAVIGATION_GO_TO_HOME),
					R.id.frame_layout_dialog_bkg,R.id.layout_dialog_exit_monitor));
			
			dialog.findViewById(R.id.button_no).setOnClickListener(new OnClickCloseDialogListener(this, (ViewGroup)findViewById(R.id.relative_layout_dialog_exit_monitor), new AnimListenerFadeOutDialogExit(
					GeneralValues.VAL_NAVIGATION_CLOSE_DIALOG),
					R.id.frame_layout_dialog_bkg,R.id.layout_dialog_exit_monitor));
			
			GeneralUtilities.openDialog(this, dialog, (ViewGroup) findViewById(R.id.relative_layout_monitor_map),
					R.id.frame_layout_dialog_bkg, R.id.layout_dialog_exit_monitor);
		}
	}
	 
	@Override
	 public void onDestroy(){
		 super.onDestroy();
		 System.out.println("activity monitor map destroyed");
		 // Both receivers and the service are released here, matching their setup in onCreate.
		 unregisterReceiver(notificationReceiver);
		 unregisterReceiver(receiverGPS);
		 stopService(service);
		 
		// Exceptions from destroying the ad are ignored so they can't interrupt teardown.
		try{ adView.destroy();}catch(Exception ex){}
		 
	 }
	 
	 @Override
	 protected void onResume(){
		super.onResume();
		System.out.println("On Resume Monitor");
		// The status text is refreshed, because state broadcasts may have changed monitorState
		// during the pause.
		updatePublic();
		if(timeCount != 0){
			// For example, a pause at 1,000,000 ms and a resume at 1,045,000 ms send a timing of
			// 45,000 ms.
			timeCount = System.currentTimeMillis() - timeCount;
			mGaTracker.sendEvent(GeneralValues.TRACK_ANALYTICS_CATEG_MONITOR.getString(), GeneralValues.TRACK_ANALYTICS_ACTION_RESUME_ACTIVITY.getString(), "monitor_map_view",0l);
			mGaTracker.sendTiming(GeneralValues.TRACK_ANALYTICS_CATEG_MONITOR.getString(), timeCount, GeneralValues.TRACK_ANALYTICS_ACTION_USER_ON_SCREEN.getString(), "mmonitor_map_view");
		}
	 }
	 /**  Starts the tutorial showcase on the state colors*/
	 private void startTutorial() {
			
			// The first of two chained showcases. Its tag lets onShowcaseViewHide pick the next
			// step.
			ShowcaseView showCase = ShowcaseView.insertShowcaseView(R.id.layout_colors,this, getString(R.string.text_showcase_title_colors_state),
					  getString(R.string.text_showcase_text_colors_state),null);
			showCase.setOnShowcaseEventListener(this);
			showCase.setTag(GeneralValues.SHOWCASE_MONITOR_STATE);
		}
	 
		@Override
		public void onShowcaseViewHide(ShowcaseView showcaseView) {
			System.out.println(showcaseView.getTag());
			// Hiding the state showcase opens the call showcase. Hiding the call showcase stores
			// false, so later visits skip the tutorial.
			switch ((GeneralValues)showcaseView.getTag()) {
			case SHOWCASE_MONITOR_STATE:
				ShowcaseView view = ShowcaseView.insertShowcaseView(R.id.img_call,this, getString(R.string.text_showcase_title_call),
						  getString(R.string.text_showcase_text_call),null);
				view.setOnShowcaseEventListener(this);
				view.setTag(GeneralValues.SHOWCASE_MONITOR_CALL);
				break;
			case SHOWCASE_MONITOR_CALL:
				SharedPreferences prefs = getSharedPreferences(GeneralValues.SECURITYTAXY_PREFS.getString(),MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean(GeneralValues.SHOWCASE_START_MONITOR.getString(), false);
				editor.commit();
				break;
				
			default:
				
				break;
			}
		}

		@Override
		public void onShowcaseViewShow(ShowcaseView showcaseView) {
			
		}
	
	 
	/////Listeners////
	private class AnimListenerFadeOutDialogExit implements Animation.AnimationListener{
		/**
		 * Decides whether the end of the fade also finishes the activity.
		 */
		GeneralValues goToScreen;
		public AnimListenerFadeOutDialogExit(GeneralValues val){
			goToScreen = val;
		}
		@Override
		public void onAnimationEnd(Animation animation) {
			// The removal is posted to the root layout so it runs after the animation callback
			// returns, rather than during it.
			findViewById(R.id.relative_layout_monitor_map).post(new Runnable() {
				
				@Override
				public void run() {
			// Clearing the flag lets the back key open the exit dialog again.
			disableBack.setValue(false);
					((RelativeLayout)findViewById(R.id.relative_layout_monitor_map)).removeView(findViewById(R.id.relative_layout_dialog_exit_monitor));
				
				
				switch(goToScreen){
				case VAL_NAVIGATION_GO_TO_HOME:
					// Only the yes button finishes the activity and logs the cancel event.
					finish();
					mGaTracker.sendEvent(GeneralValues.TRACK_ANALYTICS_CATEG_MONITOR.getString(), 
										 GeneralValues.TRACK_ANALYTICS_ACTION_BUTTON_PRESS.getString(), 
										 "button_cancel_monitoring", 0l);
					break;
				default:
					break;
				}
				}
			});
			
		}
		@Override
		public void onAnimationRepeat(Animation animation) {}
		@Override
		public void onAnimationStart(Animation animation) {}
		
	}
	
	/**
	 * Animation listener used to close dialog and close activity when have a error
	 */
	private class AnimListenerFadeOutDialogCustom implements Animation.AnimationListener {
		@Override
		public void onAnimationEnd(Animation animation) {
			findViewById(R.id.relative_layout_monitor_map).post(new Runnable() {
				@Override
				public void run() {
					// The flag is cleared, the dialog removed and the activity finished, so any
					// close message ends monitoring.
					disableBack.setValue(false);
					((RelativeLayout)findViewById(R.id.relative_layout_monitor_map)).removeView(findViewById(R.id.relative_layout_dialog_message_to_close));
					finish();
				}
			});
		}
		@Override
		public void onAnimationRepeat(Animation animation) {}
		@Override
		public void onAnimationStart(Animation animation) {}
		
	}
	
	/**
	 * Animation listener used to close wait dialog in first location received
	 */
	public class AnimListenerFadeOutCustomDialogContinue implements Animation.AnimationListener {
		@Override
		public void onAnimationEnd(Animation animation) {
			// The view change is posted so it happens outside the animation callback.
			findViewById(R.id.relative_layout_monitor_map).post(new Runnable() {
				@Override
				public void run() {
					((RelativeLayout)findViewById(R.id.relative_layout_monitor_map)).removeView(findViewById(R.id.relative_layout_dialog_waiting_loc));
					// A close dialog opened over the waiting one keeps its flag, and no tutorial
					// starts over it.
					dialogCloseOnScreen.setValue(findViewById(R.id.relative_layout_dialog_message_to_close) != null);
					// The fade is over, so a later first-location broadcast would not see this
					// flag set.
					onAnimationWaitingLocation = false;
					// The tutorial runs only when no close dialog is showing and the preference
					// has not been set to false. A missing preference counts as true.
					if(!showCaseRun && !dialogCloseOnScreen.getValue()){
						SharedPreferences prefs = getSharedPreferences(GeneralValues.SECURITYTAXY_PREFS.getString(),MODE_PRIVATE);
						if(prefs.getBoolean(GeneralValues.SHOWCASE_START_MONITOR.getString(), true)){
						startTutorial();
						showCaseRun = true;
						}
					}
				}
			});
		}
		@Override
		public void onAnimationRepeat(Animation animation) {}
		@Override
		public void onAnimationStart(Animation animation) {}
	}
	
	/**Receiver Broadcast used to know the state of the socket service*/
	private class GPSServiceBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			
			// The service is expected to put a public state in every broadcast.
			GeneralValues monitorStateNew = (GeneralValues)intent.getSerializableExtra(GeneralValues.VAL_PUBLIC_STATE.getString());
			// States are compared by name, and the text is refreshed only on a change.
			if(monitorStateNew.toString().compareTo(monitorState.toString()) != 0){
				monitorState = monitorStateNew;
				updatePublic();
			}
			
			// The switch runs even when the state has not changed, so repeated monitoring
			// broadcasts keep moving the marker.
			switch (monitorStateNew) {
			case STATE_PUBLIC_ERROR_IN_SERVICE:
				// For a service error, the dialog shows the message text sent by the socket.
				showCustomMessageClose(intent.getStringExtra(GeneralValues.VAL_MESSAGE_FROM_SOCKET.getString()));
				break;
				
			case STATE_PUBLIC_TIME_OUT_LOCAL:
				showCustomMessageClose(getText(R.string.text_time_out_app).toString());
				break;
			
			case STATE_PUBLIC_TIME_OUT_FROM_SERVER:
				showCustomMessageClose(monitored.getFullName()  + " " + getText(R.string.text_concat_time_out_server).toString());
			break;
			
			case STATE_PUBLIC_MONITORING:
				// Only the first monitoring broadcast closes the waiting dialog and reveals the
				// last-received line.
				if(findViewById(R.id.relative_layout_dialog_waiting_loc) != null && !onAnimationWaitingLocation){
					onAnimationWaitingLocation = true;
					GeneralUtilities.closeDialog(MonitorMapActivity.this, new AnimListenerFadeOutCustomDialogContinue(), 
							R.id.frame_layout_dialog_bkg_wait, R.id.linear_layout_dialog_wait_location);
					findViewById(R.id.layout_cab_last_receive).setVisibility(View.VISIBLE);
				}
				// Every monitoring broadcast moves the marker and updates the received time.
				updateLocation(intent);
			break;
			
			case STATE_PUBLIC_FALSE_START_MONITORING_ACK:
				showCustomMessageClose(getText(R.string.text_concat_cant_start_monitoring) + " " + monitored.getFullName());
			break;
			case STATE_PUBLIC_USER_FINISH_ARRIVE:
				showCustomMessageClose(monitored.getFullName() + " " + getText(R.string.text_user_arrive).toString());
			break;
			case STATE_PUBLIC_USER_FINISH_CLOSE:
				showCustomMessageClose(monitored.getFullName() + " " +getText(R.string.text_concat_cancel_route_user).toString());
			break;
			default:
			break;
			}
		}
		
	}
	
	/**Shows the pending monitor requests when a notification broadcast arrives */
	private class NotificationBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("receive broadcast monitorSearch");
			// The shared flags are passed so the request dialog can coordinate with the back key
			// and the close dialog.
			GeneralUtilities.showRequestMonitor(((ApplicationSecurity)getApplicationContext()).getUsersRequestList(), MonitorMapActivity.this, 
					R.id.relative_layout_monitor_map, disableBack, dialogCloseOnScreen);
		}
	}
	
	/**Center the map on the cab icon*/
	private class CenterMapListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			mapController.setZoom(17);
			// The map centers on the first item of the overlay, which exists once a location has
			// arrived.
			mapController.animateTo(((MapOverlay)mapOverlaysList.get(0)).getItem(0).getPoint());
		}
		
	}
	
	private class CallContactListener implements View.OnClickListener{
		String number;
		
		public CallContactListener(String number){
			this.number = number;
		}
		@Override
		public void onClick(View v) {
			// ACTION_DIAL opens the dialer with the number filled in; the user still has to place
			// the call.
			Intent call = new Intent(Intent.ACTION_DIAL);
			call.setData(Uri.parse("tel:" + number));
			startActivity(call);	
			mGaTracker.sendEvent(GeneralValues.TRACK_ANALYTICS_CATEG_MONITOR.getString(), 
					 GeneralValues.TRACK_ANALYTICS_ACTION_BUTTON_PRESS.getString(),
					 "button_call_user",
					 0l);
		}
		
	}	
}
