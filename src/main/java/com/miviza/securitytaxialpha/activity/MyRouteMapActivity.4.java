package com.miviza.securitytaxialpha.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.miviza.securitytaxialpha.R;
import com.miviza.securitytaxialpha.asynctask.DisconnectSocketTaskReceive;
import com.miviza.securitytaxialpha.asynctask.DisconnectSocketTaskSend;
import com.miviza.securitytaxialpha.asynctask.SendCoordinateSocketTask;
import com.miviza.securitytaxialpha.asynctask.SendQueueCoordTask;
import com.miviza.securitytaxialpha.asynctask.SendRequestMonitorTask;
import com.miviza.securitytaxialpha.enums.GeneralValues;
import com.miviza.securitytaxialpha.enums.JsonServiceHTTP;
import com.miviza.securitytaxialpha.listener.OnClickCloseDialogListener;
import com.miviza.securitytaxialpha.model.MyBoolean;
import com.miviza.securitytaxialpha.model.UserSecurity;
import com.miviza.securitytaxialpha.service.socket.IOSocket;
import com.miviza.securitytaxialpha.util.GeneralUtilities;
import com.github.espiandev.showcaseview.ShowcaseView;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyRouteMapActivity extends MapActivity implements ShowcaseView.OnShowcaseEventListener{
	
	MyBoolean disableBack = new MyBoolean(false);
	GeneralValues valState;
	Animation animationPublic;
		
	int retryNum = 6;
	int milisecsDelay = 10000;
	
	GeneralValues monitorState = GeneralValues.STATE_PUBLIC_SEND_NO_ONE_MONITOR;
	String tokenRoute = "";
	
	SimpleDateFormat format = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
	boolean callDisconnect = false;
	boolean keepTrying = false;
	MyBoolean dialogCloseOnScreen = new MyBoolean(false);
	
	AdView adView;
	
	NotificationBroadcastReceiver notificationReceiver = new NotificationBroadcastReceiver();
	
	// Sockets
	IOSocket socketHandler;
	SendCoordinateSocketTask taskSendCoordinate;
	
	JSONArray arrayQueue = new JSONArray();
	
	LocationManager locationManager;
	LocationMapListener mapListener;
	
	View dialogCustomToClose;
	View dialogWaiting;
	
	private Tracker mGaTracker;
	private long timeCount = 0;

	private class OnClickFinishRoute implements View.OnClickListener{
		
		public OnClickFinishRoute(){
			
		}
		
		@Override
		public void onClick(View v) {
			// Without a network the click does nothing and the route stays open.
			if(GeneralUtilities.isNetworkAvailable(getApplicationContext())){
				// Set before the disconnect runs so the socket callbacks can tell a wanted
				// disconnect from a lost connection.
				callDisconnect = true;
				DisconnectSocketTaskSend taskDisconnect = new DisconnectSocketTaskSend(GeneralValues.SOCKET_VAL_FINISH_ARRIVE_ROUTE.getInteger());
				taskDisconnect.execute(socketHandler);
				locationManager.removeUpdates(mapListener);
				Intent intent = new Intent(MyRouteMapActivity.this, QualifActivity.class);
				// Passes on this activity's extras, so getIntent().getExtras() must not be null
				// here.
				intent.putExtras(getIntent().getExtras());
				startActivity(intent);
				MyRouteMapActivity.this.finish();
			}
		}
	}
	
	/**
	 * Decide all the text and colors in public view
	 * 
	 * @param quantityMonitors the number of monitors to send coordinate
	 */
	private void updatePublicText(int quantityMonitors){
		String textPublic = "";
		switch(monitorState){
		case STATE_PUBLIC_TIME_OUT_LOCAL:
			textPublic = getApplicationContext().getString(R.string.text_time_out_app);
			changePublicColor(GeneralValues.PUBLIC_COLOR_YELLOW);
			break;
		case STATE_PUBLIC_TIME_OUT_SERVER:
			textPublic = getApplicationContext().getString(R.string.text_time_out_server);
			changePublicColor(GeneralValues.PUBLIC_COLOR_YELLOW);
			break;
		case STATE_PUBLIC_SEND_NO_ONE_MONITOR:
			textPublic = getApplicationContext().getString(R.string.text_no_one) + " " + getApplicationContext().getString(R.string.text_concat_monitoring_state);
			changePublicColor(GeneralValues.PUBLIC_COLOR_YELLOW);
			break;
		case STATE_PUBLIC_SEND_ONE_MONITOR:
			// Relies on monitor being set already; it is only assigned in onActivityResult.
			textPublic = monitor.getFullName() + " " + getApplicationContext().getString(R.string.text_concat_monitoring_state);
			changePublicColor(GeneralValues.PUBLIC_COLOR_PURPLE);
			break;
		case STATE_PUBLIC_SEND_MANY_MONITOR:
			textPublic = Integer.toString(quantityMonitors) + " " +getApplicationContext().getString(R.string.text_concat_monitoring_state_many);
			changePublicColor(GeneralValues.PUBLIC_COLOR_PURPLE);
			break;
		case STATE_PUBLIC_SEND_GPS_STARTING:
			textPublic = getApplicationContext().getString(R.string.text_send_gps_starting);
			changePublicColor(GeneralValues.PUBLIC_COLOR_YELLOW);
			break;
		case STATE_PUBLIC_SEND_GPS_CANT_START:
			textPublic = getApplicationContext().getString(R.string.text_send_gps_cant_start);
			changePublicColor(GeneralValues.PUBLIC_COLOR_YELLOW);
			break;
		case STATE_PUBLIC_SEND_GPS_RECONNECTING:
			textPublic = getApplicationContext().getString(R.string.text_send_gps_reconnecting);
			changePublicColor(GeneralValues.PUBLIC_COLOR_YELLOW);
			break;
		default:
			break;
		}
		
		// The upper-cased text is copied into a final local so the Runnable can read it.
		textPublic = textPublic.toUpperCase();
		final String textFinal = textPublic;
		// Posted to the UI thread because callers may be background threads, such as
		// reconnectSocket.
		runOnUiThread(new Runnable() {		
			@Override
			public void run() {
				((TextView)findViewById(R.id.text_view_public_state)).setText(textFinal);
				// Short texts get a fixed 4000 ms cycle; longer ones get 200 ms per character, so
				// a 30-character text scrolls for 6000 ms.
				if(textFinal.length() < 20)
					animationPublic.setDuration(4000);
				else
					animationPublic.setDuration(textFinal.length() * 200);
			}
		});
	}
	
	/**
	 * Routes are not displayed on this map
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	/**
	 * Send coordinate to server, or queue it while the socket is not connected
	 * 
	 * @param point the position to send
	 */
	private void sendCoordinate(GeoPoint point){
		JSONObject objPoint = new JSONObject();
		try {
			objPoint.put(GeneralValues.VAL_LATITUDE.getString(), point.getLatitudeE6()/1E6);
			objPoint.put(GeneralValues.VAL_LONGITUDE.getString(), point.getLongitudeE6()/1E6);
			objPoint.put(GeneralValues.VAL_STATE.getString(), valState.getInteger());
			objPoint.put(GeneralValues.VAL_TIMESTAMP.getString(), format.format(new Date()));
			
			// While the socket is down the point is kept in arrayQueue, and onDestroy sends that
			// queue over HTTP.
			if(socketHandler.isConnected()){
				taskSendCoordinate = new SendCoordinateSocketTask(socketHandler);
				taskSendCoordinate.execute(objPoint);
			}else{
				Log.e("try to send", "queue point: "+objPoint);
				arrayQueue.put(objPoint);
			}
		} catch (JSONException e) {
			// A point that fails to build is dropped and neither sent nor queued.
			e.printStackTrace();
		} 
	}
	
	@Override
	public void onBackPressed() {
		if(!disableBack.getValue()){
			disableBack.setValue(true);
			View dialog = getLayoutInflater().inflate(R.layout.dialog_exit_my_route, null);
			dialog.findViewById(R.id.button_yes).setOnClickListener(new OnClickCloseDialogListener(MyRouteMapActivity.this, (ViewGroup) findViewById(R.id.relative_layout_dialog_exit_my_route), new AnimListenerFadeOutDialogExit(GeneralValues.VAL_NAVIGATION_GO_TO_HOME), R.id.frame_layout_dialog_bkg , R.id.layout_dialog_exit_my_route));
			dialog.findViewById(R.id.button_no).setOnClickListener(new OnClickCloseDialogListener(MyRouteMapActivity.this, (ViewGroup) findViewById(R.id.relative_layout_dialog_exit_my_route), new AnimListenerFadeOutDialogExit(GeneralValues.VAL_NAVIGATION_CLOSE_DIALOG), R.id.frame_layout_dialog_bkg , R.id.layout_dialog_exit_my_route));
			GeneralUtilities.openDialog(MyRouteMapActivity.this, dialog, (ViewGroup) findViewById(R.id.relative_layout_my_route_map), R.id.frame_layout_dialog_bkg , R.id.layout_dialog_exit_my_route);
		}
	}
	
	private class AnimListenerFadeOutDialogExit implements Animation.AnimationListener{

		GeneralValues goToScreen;
		
		public AnimListenerFadeOutDialogExit(GeneralValues val){
			this.goToScreen = val;
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			// Posted so the dialog view is removed after the animation callback returns rather
			// than during it.
			findViewById(R.id.relative_layout_my_route_map).post(new Runnable() {			
				@Override
				public void run() {
					// Location updates stop on both answers, even when the dialog only closes and
					// the route goes on.
					locationManager.removeUpdates(mapListener);
					disableBack.setValue(false);
					((RelativeLayout)findViewById(R.id.relative_layout_my_route_map)).removeView(findViewById(R.id.relative_layout_dialog_exit_my_route));
					if(goToScreen == GeneralValues.VAL_NAVIGATION_GO_TO_HOME){
						startActivity(new Intent(MyRouteMapActivity.this, StartActivity.class));
						MyRouteMapActivity.this.finish();
					}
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
	 * Animation methods and helpers functions
	 *
	 */
	private void startAnimationPublic(){
		animationPublic =  AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_cycle_public_monitor);
		
		// The scroll only moves with the animation, never by touch
		((HorizontalScrollView)findViewById(R.id.scroll_public_state)).setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {				
				return true;
			}
		});
		
		((TextView)findViewById(R.id.text_view_public_state)).setTypeface(Typeface.createFromAsset(getAssets(), GeneralValues.FONT_PATH.getString()));
		// animationPublic must already be loaded, because updatePublicText sets its duration.
		updatePublicText(0);
		findViewById(R.id.text_view_public_state).setAnimation(animationPublic);
		animationPublic.start();
	}
	
	private class AnimListenerFadeOutDialogDanger implements Animation.AnimationListener{

		@Override
		public void onAnimationEnd(Animation animation) {
			findViewById(R.id.relative_layout_my_route_map).post(new Runnable() {			
				@Override
				public void run() {
					disableBack.setValue(false);
					((RelativeLayout)findViewById(R.id.relative_layout_my_route_map)).removeView(findViewById(R.id.relative_layout_dialog_user_danger));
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
	
	public class AnimListenerFadeOutActivateGPS implements Animation.AnimationListener{

		@Override
		public void onAnimationEnd(Animation animation) {
			findViewById(R.id.relative_layout_my_route_map).post(new Runnable() {			
				@Override
				public void run() {
					((RelativeLayout)findViewById(R.id.relative_layout_my_route_map)).removeView(findViewById(R.id.relative_layout_dialog_activate_gps));
					dialogWaiting = getLayoutInflater().inflate(R.layout.dialog_waiting_location, null);
					GeneralUtilities.openDialog(MyRouteMapActivity.this, dialogWaiting, (ViewGroup) findViewById(R.id.relative_layout_my_route_map), R.id.frame_layout_dialog_bkg_wait, R.id.linear_layout_dialog_wait_location);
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
	 * Dialog method and helper functions
	 */
	
	private class AnimListenerFadeOutDialogCustom implements Animation.AnimationListener{
		
		public AnimListenerFadeOutDialogCustom(){
			
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			findViewById(R.id.relative_layout_my_route_map).post(new Runnable() {			
				@Override
				public void run() {
					disableBack.setValue(false);
					((RelativeLayout)findViewById(R.id.relative_layout_my_route_map)).removeView(findViewById(R.id.relative_layout_dialog_message_to_close));
					MyRouteMapActivity.this.finish();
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
	
	public class AnimListenerFadeOutCustomDialogContinue implements Animation.AnimationListener{
		
		public AnimListenerFadeOutCustomDialogContinue() {
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			findViewById(R.id.relative_layout_my_route_map).post(new Runnable() {			
				@Override
				public void run() {
					((RelativeLayout)findViewById(R.id.relative_layout_my_route_map)).removeView(findViewById(R.id.relative_layout_dialog_waiting_loc));
					dialogCloseOnScreen.setValue(false);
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
	 * Shows a message with a continue button that closes the dialog and finishes the activity.
	 */
	private void showCustomMessageClose(String messageTitle){
		// Only one close dialog at a time; dialogCloseOnScreen stays true until the activity
		// finishes.
		if(!dialogCloseOnScreen.getValue()){
			dialogCustomToClose = getLayoutInflater().inflate(R.layout.dialog_message_and_close, null);
			((TextView)dialogCustomToClose.findViewById(R.id.text_view_message_title_close)).setText(messageTitle);
			((TextView)dialogCustomToClose.findViewById(R.id.text_view_message_subtitle_close)).setText(getString(R.string.text_click_go_back_home));
			((Button)dialogCustomToClose.findViewById(R.id.button_continue_message_close)).setText(R.string.text_click_continue);
			((Button)dialogCustomToClose.findViewById(R.id.button_continue_message_close)).setOnClickListener(new OnClickCloseDialogListener(MyRouteMapActivity.this, (ViewGroup) findViewById(R.id.relative_layout_my_route_map), new AnimListenerFadeOutDialogCustom(), R.id.frame_layout_dialog_bkg, R.id.linear_layout_dialog_message_close));
			runOnUiThread(new Runnable() {			
				@Override
				public void run() {
					// A waiting-for-location dialog still on screen is faded out first so the two
					// dialogs do not stack.
					if(findViewById(R.id.relative_layout_dialog_waiting_loc) != null){
						GeneralUtilities.closeDialog(MyRouteMapActivity.this, new AnimListenerFadeOutCustomDialogContinue(), R.id.frame_layout_dialog_bkg_wait, R.id.linear_layout_dialog_wait_location);
					}
					GeneralUtilities.openDialog(MyRouteMapActivity.this, dialogCustomToClose, (ViewGroup) findViewById(R.id.relative_layout_my_route_map), R.id.frame_layout_dialog_bkg, R.id.linear_layout_dialog_message_close);
					dialogCloseOnScreen.setValue(true);
					// Back is disabled so the only way out is the continue button, which finishes
					// the activity.
					disableBack.setValue(true);
				}
			});
		}
	}
	
	UserSecurity monitor;
	
	/**
	 * Try to reconnect the socket a limited number of times, waiting longer after each try
	 */
	public void reconnectSocket(){
		try {
			keepTrying = true;
			int i;
			// Stops after retryNum tries or as soon as keepTrying is cleared elsewhere. With
			// retryNum 6 and milisecsDelay 10000 the sleeps grow 10, 20, 30, 40, 50, 60 seconds,
			// about 210 seconds in all before timing out.
			for(i=0; i < retryNum && keepTrying; i++){
				// A new IOSocket is built only when the current one is not mid-connect, so a slow
				// handshake is given the next wait instead of being replaced.
				if(!socketHandler.isConnecting()){
					socketHandler = new IOSocket(GeneralValues.URL_SOCKET_URL_PORT.getString(), new SocketIOCallbackSend());
					socketHandler.connect();
					System.out.println("connecting new... "+i);
				}
				// This blocks the calling thread for the whole wait, so this method must not run
				// on the UI thread.
				Thread.sleep(milisecsDelay * (i+1));
			}
			// i equals retryNum only when the loop ran out of tries; clearing keepTrying ends the
			// loop earlier with a smaller i, and no timeout is shown.
			if(i == retryNum){
				System.out.println("timeout reach");
				// The state must be set before updatePublicText, which picks its text and color
				// from monitorState.
				monitorState = GeneralValues.STATE_PUBLIC_TIME_OUT_LOCAL;
				showCustomMessageClose(getString(R.string.text_time_out_app));
				updatePublicText(0);
				
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == GeneralValues.VAL_CODE_SEARCH_MONITOR_FROM_MAP.getInteger()){
			switch (resultCode) {
			case RESULT_OK:
				monitor = (UserSecurity) data.getSerializableExtra(GeneralValues.SERIALIZABLE_MONITOR.getString());
				SharedPreferences prefs = getSharedPreferences(GeneralValues.SECURITYTAXY_PREFS.getString(), Activity.MODE_PRIVATE);
				SendRequestMonitorTask task = new SendRequestMonitorTask(MyRouteMapActivity.this, JsonServiceHTTP.SERVICE_REQUEST_MONITOR);
				// Empty strings go out when email or token were never stored.
				task.execute(prefs.getString(GeneralValues.USER_EMAIL.getString(), ""), prefs.getString(GeneralValues.USER_TOKEN.getString(), ""), monitor.getEmail(), tokenRoute);
				break;
			default:
				break;
			}
		}else if(requestCode == GeneralValues.VAL_CODE_FROM_NOTIFICATION_BAR.getInteger()){
			System.out.println("Came from notify bar");
		}
	}
	
	@Override
	public void onDestroy(){	
		System.out.println("activity send gps map destroyed");
		super.onDestroy();
		// The receiver must have been registered earlier, or unregisterReceiver throws.
		unregisterReceiver(notificationReceiver);
		// Disconnect is only sent when the socket is connected or connecting; socketHandler must
		// not be null here.
		if(socketHandler.isConnected() || socketHandler.isConnecting()){
			callDisconnect = true;
			DisconnectSocketTaskReceive task = new DisconnectSocketTaskReceive();
			task.execute(socketHandler);
		}
		locationManager.removeUpdates(mapListener);
		try{
			SharedPreferences prefs = getSharedPreferences(GeneralValues.SECURITYTAXY_PREFS.getString(), Activity.MODE_PRIVATE);
			SendQueueCoordTask task = new SendQueueCoordTask(JsonServiceHTTP.SERVICE_SEND_QUEUE_COORD);
			// Coordinates that could not go through the socket are sent over HTTP
			if(arrayQueue.length()!=0){
				task.execute(prefs.getString(GeneralValues.USER_EMAIL.getString(), ""), prefs.getString(GeneralValues.USER_TOKEN.getString(), ""), tokenRoute, arrayQueue.toString());
			}
			adView.removeAllViews();
			adView = null;
			System.gc();
		}catch(Exception e){
			
		}
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mGaTracker.sendEvent(GeneralValues.TRACK_ANALYTICS_CATEG_NEW_ROUTE.getString(), GeneralValues.TRACK_ANALYTICS_ACTION_PAUSE_ACTIVITY.getString(), "my_route_map_view", 0L);
          // Stores the pause time; onResume turns it into the time spent away.
          timeCount = System.currentTimeMillis();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// A zero timeCount means no pause has happened yet, so the first onResume sends nothing.
		if(timeCount != 0){
			timeCount = System.currentTimeMillis() - timeCount;	
			mGaTracker.sendEvent(GeneralValues.TRACK_ANALYTICS_CATEG_NEW_ROUTE.getString(), GeneralValues.TRACK_ANALYTICS_ACTION_RESUME_ACTIVITY.getString(), "my_route_map_view", 0L);
			// Only the seconds part is sent: 125000 ms away becomes 125 s, then 125 % 60 = 5.
			mGaTracker.sendTiming(GeneralValues.TRACK_ANALYTICS_CATEG_NEW_ROUTE.getString(), (timeCount/1000) % 60, GeneralValues.TRACK_ANALYTICS_ACTION_USER_ON_SCREEN.getString(), "my_route_map_view");
		}
	}
	
	/**
	 * Start the tutorial
	 */
	private void startTutorial(){
		ShowcaseView showCase = ShowcaseView.insertShowcaseView(R.id.img_go_to_search_monitor, MyRouteMapActivity.this, getString(R.string.text_showcase_title_ask_monitor),  getString(R.string.text_showcase_text_ask_monitor), null);
		showCase.setOnShowcaseEventListener(MyRouteMapActivity.this);
		showCase.setTag(GeneralValues.SHOWCASE_MY_ROUTE_ASK_MONITOR);
	}

	// Each hidden tutorial step shows the next one; the last step enables the route buttons
	@Override
	public void onShowcaseViewHide(ShowcaseView showcaseView) {
		System.out.println(showcaseView.getTag());
		// The tag must be a GeneralValues set by startTutorial or a prior step, or the cast fails.
		switch((GeneralValues)showcaseView.getTag()){
		case SHOWCASE_MY_ROUTE_ASK_MONITOR:
			ShowcaseView view = ShowcaseView.insertShowcaseView(R.id.layout_state, MyRouteMapActivity.this, getString(R.string.text_showcase_title_my_state),  getString(R.string.text_showcase_text_my_state), null);
			view.setOnShowcaseEventListener(MyRouteMapActivity.this);
			view.setTag(GeneralValues.SHOWCASE_MY_ROUTE_MY_STATE);
			break;
		case SHOWCASE_MY_ROUTE_MY_STATE:
			ShowcaseView view2 = ShowcaseView.insertShowcaseView(R.id.img_state_red, MyRouteMapActivity.this, getString(R.string.text_showcase_title_red_button),  getString(R.string.text_showcase_text_red_button), null);
			view2.setOnShowcaseEventListener(MyRouteMapActivity.this);
			view2.setTag(GeneralValues.SHOWCASE_MY_ROUTE_RED_BUTTON);
			break;
		case SHOWCASE_MY_ROUTE_RED_BUTTON:
			ShowcaseView view3 = ShowcaseView.insertShowcaseView(R.id.img_arrive_click, MyRouteMapActivity.this, getString(R.string.text_showcase_title_arrive),  getString(R.string.text_showcase_text_arrive), null);
			view3.setOnShowcaseEventListener(MyRouteMapActivity.this);
			view3.setTag(GeneralValues.SHOWCASE_MY_ROUTE_ARRIVE);
			break;
		// The state and arrive buttons get their listeners only here, so before the tutorial ends
		// they do nothing.
		case SHOWCASE_MY_ROUTE_ARRIVE:
			
			((ImageView)findViewById(R.id.img_state_green)).setTag(GeneralValues.VAL_STATE_ROUTE_1);
			((ImageView)findViewById(R.id.img_state_green)).setOnClickListener(new onClickListenerChangeState());
			((ImageView)findViewById(R.id.img_state_yellow)).setTag(GeneralValues.VAL_STATE_ROUTE_2);
			((ImageView)findViewById(R.id.img_state_yellow)).setOnClickListener(new onClickListenerChangeState());
			((ImageView)findViewById(R.id.img_state_orange)).setTag(GeneralValues.VAL_STATE_ROUTE_3);
			((ImageView)findViewById(R.id.img_state_orange)).setOnClickListener(new onClickListenerChangeState());
			((ImageView)findViewById(R.id.img_state_red)).setTag(GeneralValues.VAL_STATE_ROUTE_4);
			((ImageView)findViewById(R.id.img_state_red)).setOnClickListener(new onClickListenerChangeState());
			((ImageView)findViewById(R.id.img_arrive_click)).setOnClickListener(new OnClickFinishRoute());
			SharedPreferences prefs = getSharedPreferences(GeneralValues.SECURITYTAXY_PREFS.getString(), Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
            // Stored as false so the tutorial does not start again.
            editor.putBoolean(GeneralValues.SHOWCASE_START_MY_MAP.getString(), false);
            editor.commit();
			break;
		default:
			break;
		}
	}

	@Override
	public void onShowcaseViewShow(ShowcaseView showcaseView) {
		
	}
}
