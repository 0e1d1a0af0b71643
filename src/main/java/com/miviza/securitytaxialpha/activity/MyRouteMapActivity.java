/*
 * Tracks the user's route on a map while it is active. Each GPS fix moves a single marker and is
 * sent as a JSON coordinate over a socket; when the socket is down, the point is queued and sent
 * over HTTP from onDestroy. The socket's connect callback asks the server to start the route.
 * Socket events then update a scrolling status banner with the monitors watching, and an
 * unexpected drop after a confirmed start triggers timed reconnect attempts. The state buttons
 * change the reported route state and the marker icon, the red one also raising a danger alert,
 * and the finish button hands off to QualifActivity. Overlay dialogs stack on the root layout and
 * coordinate through shared flags that block the back button and prevent duplicate close dialogs.
 */
package com.miviza.securitytaxialpha.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miviza.securitytaxialpha.ApplicationSecurity;
import com.miviza.securitytaxialpha.R;
import com.miviza.securitytaxialpha.asynctask.DisconnectSocketTaskReceive;
import com.miviza.securitytaxialpha.asynctask.DisconnectSocketTaskSend;
import com.miviza.securitytaxialpha.asynctask.FacebookPostTask;
import com.miviza.securitytaxialpha.asynctask.SendCoordinateSocketTask;
import com.miviza.securitytaxialpha.asynctask.SendQueueCoordTask;
import com.miviza.securitytaxialpha.asynctask.SendRequestMonitorTask;
import com.miviza.securitytaxialpha.asynctask.SendUserInDangerTask;
import com.miviza.securitytaxialpha.asynctask.TwitterPostStatusTask;
import com.miviza.securitytaxialpha.enums.GeneralValues;
import com.miviza.securitytaxialpha.enums.JsonServiceHTTP;
import com.miviza.securitytaxialpha.listener.OnClickCloseDialogListener;
import com.miviza.securitytaxialpha.model.MyBoolean;
import com.miviza.securitytaxialpha.model.UserSecurity;
import com.miviza.securitytaxialpha.model.view.MapOverlay;
import com.miviza.securitytaxialpha.service.socket.AckCallback;
import com.miviza.securitytaxialpha.service.socket.IOSocket;
import com.miviza.securitytaxialpha.service.socket.MessageCallback;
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
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the showcase listener so that hiding one tutorial step opens the next in
 * onShowcaseViewHide.
 */
public class MyRouteMapActivity extends MapActivity implements
		ShowcaseView.OnShowcaseEventListener 
{
	/**
	 * Passed to requestLocationUpdates, so GPS fixes come at most once per 1000 ms and only after
	 * at least 1 m of movement.
	 */
	private static final long MINIMUM_TIME_BETWEEN_UPDATES = 1000; // milliseconds
	private static final long MINIMUM_DISTANCE_CHANGE_FOR_UPDATES = 1; // meters
	LocationManager locationManager;
	LocationMapListener mapListener;
	IOSocket socketHandler;
	MapController mapController;
	List<Overlay> mapOverlaysList;
	MapOverlay overlay;
	Drawable iconMap;
	AdView adView;
	Animation animationPublic;
	View dialogCustomToClose;
	GeneralValues valState;
	/**
	 * Held in a MyBoolean so the same instance can be handed to GeneralUtilities and the
	 * close-dialog listeners; it is true while an overlay dialog is open, and onBackPressed then
	 * does nothing.
	 */
	MyBoolean disableBack = new MyBoolean(false);
	/**
	 * With 6 tries and a 10000 ms base delay, reconnectSocket waits 10, 20, 30, 40, 50 and 60
	 * seconds, 210 seconds in all, before showing the local timeout.
	 */
	int retryNum=6;
	int milisecsDelay=10000;
	/**
	 * Chooses the banner text and colour in updatePublicText; it starts as "no monitor" until the
	 * server sends its monitor list.
	 */
	GeneralValues monitorState = GeneralValues.STATE_PUBLIC_SEND_NO_ONE_MONITOR;
	UserSecurity monitor;
	/**
	 * Route token taken from the starting intent; it identifies the route in the start-route
	 * socket message, the HTTP calls and the public map link.
	 */
	String tokenRoute = "";
	/**
	 * Formats each coordinate's timestamp as year-month-day hour:minute:second in the device's
	 * default time zone.
	 */
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	SendCoordinateSocketTask taskSendCoordinate;
	/**
	 * Set just before every deliberate disconnect, so onDisconnect does not treat it as a dropped
	 * connection and reconnect.
	 */
	boolean callDisconnect = false;
	/**
	 * Becomes true only after the server acknowledges start-route with error 0; onDisconnect
	 * reconnects only in that case.
	 */
	boolean routeStarted = false;
	/**
	 * Set by reconnectSocket and cleared by onConnect; clearing it ends the retry loop once its
	 * current wait is over.
	 */
	boolean keepTrying = false;
	/**
	 * True while a close dialog is on screen, which makes showCustomMessageClose return without
	 * opening a second one.
	 */
	MyBoolean dialogCloseOnScreen = new MyBoolean(false);
	/**
	 * Set when the server sends finish-route, so the disconnect that follows is not retried;
	 * onConnect clears it again.
	 */
	boolean disconnectedByServer = false;
	// Shows the pending monitor requests when a notification broadcast arrives
	private class NotificationBroadcastReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("receive broadcast myroutemap");
			// Passes the root layout id and both shared flag holders, so the helper works with the
			// same instances this activity checks.
			GeneralUtilities.showRequestMonitor(((ApplicationSecurity)getApplicationContext()).getUsersRequestList(), MyRouteMapActivity.this, 
					R.id.relative_layout_my_route_map, disableBack, dialogCloseOnScreen );
			
		}
		
	} 
	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	NotificationBroadcastReceiver notificationReceiver = new NotificationBroadcastReceiver();
	View dialogWaiting;
	/**
	 * Prevents a second fade-out of the waiting dialog from starting while one is already running;
	 * the fade's end resets it.
	 */
	boolean onAnimationWaitingLocation = false;
	
	private GoogleAnalytics mGaInstance;
    private Tracker mGaTracker;
    
    /**
     * Holds coordinates built while the socket was not connected; onDestroy sends the whole array
     * over HTTP in one call if it is not empty.
     */
    JSONArray arrayQueue = new JSONArray();
    
    String cabId = "";
    
    /**
     * Time of the last onPause in milliseconds; onResume turns it into the time spent away, and 0
     * means no pause has happened yet.
     */
    private long timeCount = 0L;
    /**
     * Limits the tutorial to one run per activity instance, even if the waiting dialog later fades
     * again.
     */
    private boolean showCaseRun = false;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_route_map);
        
        // Keeps the screen on for as long as the route screen is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mGaInstance = GoogleAnalytics.getInstance(this);
        mGaTracker = mGaInstance.getTracker(getString(R.string.track_id));
        
        valState = GeneralValues.VAL_STATE_ROUTE_1;
	Intent intent = getIntent();
        // Finishes any activity this one started with the new-route request code; if there is
        // none, the call has no effect.
        finishActivity(GeneralValues.VAL_CODE_START_NEW_ROUTE.getInteger());
        monitor = (UserSecurity)intent.getSerializableExtra(GeneralValues.SERIALIZABLE_MONITOR.getString());
        tokenRoute = (String)intent.getSerializableExtra(GeneralValues.VAL_ROUTE_TOKEN.getString());
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        mapListener = new LocationMapListener();
        
        // The waiting dialog opens only when GPS is on; the first fix closes it in
        // onLocationChanged.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
            // Mostrar mensaje esperando por lat y lng
            dialogWaiting = getLayoutInflater().inflate(R.layout.dialog_waiting_location, null);
            GeneralUtilities.openDialog(this, dialogWaiting, (ViewGroup)findViewById(R.id.relative_layout_my_route_map), 
                R.id.frame_layout_dialog_bkg_wait, R.id.linear_layout_dialog_wait_location);
        }
        
        // Setear mapa
        mapController = ((MapView)findViewById(R.id.map_my_route)).getController();
        mapOverlaysList = ((MapView)findViewById(R.id.map_my_route)).getOverlays();
        // Fixes arrive through the main thread's looper, so none is handled before onCreate
        // returns and the overlay below exists.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MINIMUM_TIME_BETWEEN_UPDATES, MINIMUM_DISTANCE_CHANGE_FOR_UPDATES, mapListener);
        iconMap = getResources().getDrawable(R.drawable.ruta_44);
        overlay = new MapOverlay(iconMap);
        mapController.setZoom(17);
        // onLocationChanged always casts overlay index 0 to MapOverlay, so this overlay must stay
        // first in the list.
        mapOverlaysList.add(overlay);
        ((ImageView)findViewById(R.id.img_center_map)).setOnClickListener(new onClickListenerCenterMap());
        ((ImageView)findViewById(R.id.img_go_to_search_monitor)).setOnClickListener(new onClickListenerGoToSearchMonitor());
        // Must run before any socket callback, because updatePublicText sets the duration of
        // animationPublic.
        startAnimationPublic();
        // Create the adView
        adView = new AdView(this, AdSize.BANNER, GeneralValues.ADS_ID.getString());
        LinearLayout layout = (LinearLayout)findViewById(R.id.layout_ads);
        layout.addView(adView);
        adView.loadAd(new AdRequest());
        
        // Inicializar socket
        socketHandler = new IOSocket(GeneralValues.URL_SOCKET_URL_PORT.getString(), new SocketIOCallbackSend());
        // SocketIOCallbackSend.onConnect sends the start-route message once the connection is up.
        socketHandler.connect();
        registerReceiver(notificationReceiver, new IntentFilter(GeneralValues.VAL_BROADCAST_INTENT_NOTIFY.getString()));
        
        
        ((ImageView)findViewById(R.id.img_state_green)).setImageResource(R.drawable.ruta_42);
        // The cab id from the intent is shown on screen and also goes into the social posts.
        cabId = getIntent().getStringExtra(GeneralValues.VAL_CAB_ID.getString());
        
        ((TextView)findViewById(R.id.text_cab_id_my_route)).setText(cabId);
    }
    
// Analitics Methods -------------------------------------------------
    
    @Override
    protected void onStart() { 
        super.onStart(); 
        EasyTracker.getInstance().activityStart(this);
        // Sets analytics hits to dispatch every 30 seconds.
        GAServiceManager.getInstance(). setDispatchPeriod( 30 );
        mGaTracker.sendView("my_route_map_view");
    }
    
    @Override
    protected void onStop() { 
        super.onStop(); 
        EasyTracker.getInstance().activityStop(this); 
    }
    
    
    
// End Analitics Methods ---------------------------------------------

// OnClickListeners --------------------------------------------------

    private class onClickListenerCenterMap implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // Recentres on the last fix; mapListener.point stays null until the first fix arrives.
            mapController.setZoom(17); 
            mapController.animateTo(mapListener.point);
        }
    }
    
    private class onClickListenerGoToSearchMonitor implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            
            Intent intent = new Intent(MyRouteMapActivity.this, MonitorSearchActivity.class);
            // onActivityResult handles the result and sends a monitor request for the chosen user.
            startActivityForResult(intent, GeneralValues.VAL_CODE_SEARCH_MONITOR_FROM_MAP.getInteger());
            mGaTracker.sendEvent(GeneralValues.TRACK_ANALYTICS_CATEG_NEW_ROUTE.getString(), 
                    GeneralValues.TRACK_ANALYTICS_ACTION_BUTTON_PRESS.getString(), 
                    "button_ask_monitor", 0L);
        }
    }
    
    
// End OnClickListeners-----------------------------------------------
    
    public void publishInNetworksMap(){
    	SharedPreferences pref;
		pref = getSharedPreferences(GeneralValues.SECURITYTAXY_PREFS.getString(), MODE_PRIVATE);    
		// The public link is the service base URL with the route token appended.
		String link = JsonServiceHTTP.SERVICE_PUBLISH_URL_MAP.getString()+tokenRoute;
		// Each network is posted to only when its preference flag is true; a missing flag counts
		// as false.
		if (pref.getBoolean(GeneralValues.TWITTER_POST_ACTIVATED.getString(), false)){
		    TwitterPostStatusTask twitterPost = new TwitterPostStatusTask(this);
		    twitterPost.execute(getString(R.string.text_message_danger_twitter_1) + " " +
			    cabId + " " +getString(R.string.text_message_danger_twitter_2) + " "+
			    link + " "+ getString(R.string.text_message_danger_twitter_3));
		}
		
		if(pref.getBoolean(GeneralValues.FACEBOOK_POST_ACTIVATED.getString(), false)){
		    FacebookPostTask facebookPost = new FacebookPostTask(this);
		    facebookPost.execute(getString(R.string.text_message_danger_facebook_1) + " " + cabId,
			    getString(R.string.text_message_danger_facebook_2),
			    getString(R.string.text_message_danger_facebook_3),
			    link,
			    getString(R.string.text_facebook_danger_post_picture));
		}
    }
    
	private void changePublicColor(GeneralValues color) {

		final GeneralValues colorFinal = color;

		// Switches to the UI thread because updatePublicText, which calls this, is also reached
		// from socket callbacks.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// Any colour value other than yellow or purple leaves the banner unchanged.
				switch (colorFinal) {
				case PUBLIC_COLOR_YELLOW:
					((TextView) findViewById(R.id.text_view_public_state))
							.setTextColor(getResources()
									.getColor(R.color.yellow));

					((HorizontalScrollView) findViewById(R.id.scroll_public_state))
							.setBackgroundResource(R.drawable.monitoreo_z_66);

					break;
				case PUBLIC_COLOR_PURPLE:
					((TextView) findViewById(R.id.text_view_public_state))
							.setTextColor(getResources().getColor(
									R.color.purple_over_black));

					((HorizontalScrollView) findViewById(R.id.scroll_public_state))
							.setBackgroundResource(R.drawable.ruta_28);

					break;
				default:
					break;
				}
			}
		});
	}
	
	private class OnClickFinishRoute implements View.OnClickListener{
		
		public OnClickFinishRoute(){
			
		}
		
		@Override
		public void onClick(View v) {
			// Without a network the tap does nothing and the route keeps running.
			if(GeneralUtilities.isNetworkAvailable(getApplicationContext())){
				// Set before the disconnect task runs, so onDisconnect does not start
				// reconnecting.
				callDisconnect = true;
				DisconnectSocketTaskSend taskDisconnect = new DisconnectSocketTaskSend(GeneralValues.SOCKET_VAL_FINISH_ARRIVE_ROUTE.getInteger());
				taskDisconnect.execute(socketHandler);
				locationManager.removeUpdates(mapListener);
				Intent intent = new Intent(MyRouteMapActivity.this, QualifActivity.class);
				// Forwards every extra of the starting intent, including the route token and cab
				// id, to QualifActivity.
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
		// Yellow marks waiting, timeout and error states; purple means one or more monitors are
		// watching.
		switch(monitorState){
		case STATE_PUBLIC_TIME_OUT_LOCAL:
			textPublic = getApplicationContext().getString(R.string.text_time_out_app);
			changePublicColor(GeneralValues.PUBLIC_COLOR_YELLOW);
			break;
		case STATE_PUBLIC_TIME_OUT_FROM_SERVER:
			textPublic = getApplicationContext().getString(R.string.text_time_out_server);
			changePublicColor(GeneralValues.PUBLIC_COLOR_YELLOW);
			break;
		case STATE_PUBLIC_SEND_NO_ONE_MONITOR:
			textPublic = getApplicationContext().getString(R.string.text_no_one) + " " + getApplicationContext().getString(R.string.text_concat_monitoring_state);
			changePublicColor(GeneralValues.PUBLIC_COLOR_YELLOW);
			break;
		case STATE_PUBLIC_SEND_ONE_MONITOR:
			// Relies on monitor being set, whether from the intent, from onActivityResult or from
			// a one-entry update-users list.
			textPublic = monitor.getFullName() + " " + getApplicationContext().getString(R.string.text_concat_monitoring_state);
			changePublicColor(GeneralValues.PUBLIC_COLOR_PURPLE);
			break;
		case STATE_PUBLIC_SEND_MONITOR_MORE:
			textPublic = Integer.toString(quantityMonitors) + " " +getApplicationContext().getString(R.string.text_concat_monitoring_state_many);
			changePublicColor(GeneralValues.PUBLIC_COLOR_PURPLE);
			break;
		case STATE_PUBLIC_SEND_START_CONFIRM:
			textPublic = getApplicationContext().getString(R.string.text_send_gps_starting);
			changePublicColor(GeneralValues.PUBLIC_COLOR_YELLOW);
			break;
		case STATE_PUBLIC_SEND_START_CANCELED:
			textPublic = getApplicationContext().getString(R.string.text_send_gps_cant_start);
			changePublicColor(GeneralValues.PUBLIC_COLOR_YELLOW);
			break;
		case STATE_PUBLIC_SEND_RECONNECTING:
			textPublic = getApplicationContext().getString(R.string.text_send_gps_reconnecting);
			changePublicColor(GeneralValues.PUBLIC_COLOR_YELLOW);
			break;
		default:
			break;
		}
		
		textPublic = textPublic.toUpperCase();
		final String textFinal = textPublic;
		runOnUiThread(new Runnable() {		
			@Override
			public void run() {
				((TextView)findViewById(R.id.text_view_public_state)).setText(textFinal);
				// Scroll duration grows with the text: under 20 characters it is always 4000 ms,
				// otherwise 200 ms per character. For example, 30 characters give 6000 ms, and
				// since 19 × 200 is 3800, 4000 ms is the floor.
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
			// Converts integer microdegrees to degrees, e.g. 40123456 / 1E6 = 40.123456.
			objPoint.put(GeneralValues.VAL_LATITUDE.getString(), point.getLatitudeE6()/1E6);
			objPoint.put(GeneralValues.VAL_LONGITUDE.getString(), point.getLongitudeE6()/1E6);
			// Carries the active route state as an integer, so every point records which state
			// button was selected.
			objPoint.put(GeneralValues.VAL_STATE.getString(), valState.getInteger());
			objPoint.put(GeneralValues.VAL_TIMESTAMP.getString(), format.format(new Date()));
			
			// Points queued here are not resent on reconnect; they go out only from onDestroy,
			// over HTTP.
			if(socketHandler.isConnected()){
				taskSendCoordinate = new SendCoordinateSocketTask(socketHandler);
				taskSendCoordinate.execute(objPoint);
			}else{
				Log.e("try to send", "queue point: "+objPoint);
				arrayQueue.put(objPoint);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} 
	}
	
	@Override
	public void onBackPressed() {
		// Opens at most one exit dialog; the flag also stays true while other overlay dialogs are
		// open, so back presses are ignored then.
		if(!disableBack.getValue()){
			disableBack.setValue(true);
			View dialog = getLayoutInflater().inflate(R.layout.dialog_exit_my_route, null);
			// Both buttons use the same fade-out; the navigation value given to the listener
			// decides between cancelling the route (yes) and just closing the dialog (no).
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
			// Posted to the root layout, so the view is removed after the animation callback has
			// returned.
			findViewById(R.id.relative_layout_my_route_map).post(new Runnable() {			
				@Override
				public void run() {
					// Back is re-enabled for both choices before any navigation happens.
					disableBack.setValue(false);
					((RelativeLayout)findViewById(R.id.relative_layout_my_route_map)).removeView(findViewById(R.id.relative_layout_dialog_exit_my_route));
					switch (goToScreen) {
					case VAL_NAVIGATION_GO_TO_HOME:
						// leaving the route: tell the server it was cancelled and stop tracking
						callDisconnect = true;
						// Sends the cancel reason rather than the arrival reason used by
						// OnClickFinishRoute.
						DisconnectSocketTaskSend taskDisconnect = new DisconnectSocketTaskSend(GeneralValues.SOCKET_VAL_FINISH_CANCEL_ROUTE.getInteger());
						taskDisconnect.execute(socketHandler);
						locationManager.removeUpdates(mapListener);
						startActivity(new Intent(MyRouteMapActivity.this, HomeActivity.class));
						MyRouteMapActivity.this.finish();
						break;
					default:
						break;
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
				// Returning true consumes every touch, so the user cannot drag the banner.
				return true;
			}
		});
		
		((TextView)findViewById(R.id.text_view_public_state)).setTypeface(Typeface.createFromAsset(getAssets(), GeneralValues.FONT_PATH.getString()));
		// Sets the first banner text from monitorState, which starts as "no monitor";
		// animationPublic must already be loaded at this point.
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
					// The danger dialog set disableBack when it opened; its fade-out clears it.
					disableBack.setValue(false);
					((RelativeLayout )findViewById(R.id.relative_layout_my_route_map)).removeView(findViewById(R.id.relative_layout_dialog_user_danger));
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
					// After GPS is switched back on, the waiting dialog returns until the next fix
					// closes it.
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
					// Tapping continue in the close dialog ends this activity; onDestroy then
					// disconnects and sends any queued points.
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
					// The close dialog opened over the waiting one keeps its flag.
					dialogCloseOnScreen.setValue(findViewById(R.id.relative_layout_dialog_message_to_close) != null);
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
	
	private void showCustomMessageClose(String messageTitle){
		// Only one close dialog can be shown, so a second request is ignored, e.g. a server
		// timeout arriving after the local one.
		if(!dialogCloseOnScreen.getValue()){
			// The view is built here and attached to the layout in the runnable below.
			dialogCustomToClose = getLayoutInflater().inflate(R.layout.dialog_message_and_close, null);
			((TextView)dialogCustomToClose.findViewById(R.id.text_view_message_title_close)).setText(messageTitle);
			((TextView)dialogCustomToClose.findViewById(R.id.text_view_message_subtitle_close)).setText(getString(R.string.text_click_go_back_home));
			((Button)dialogCustomToClose.findViewById(R.id.button_continue_message_close)).setText(R.string.text_click_continue);
			((Button)dialogCustomToClose.findViewById(R.id.button_continue_message_close)).setOnClickListener(new OnClickCloseDialogListener(MyRouteMapActivity.this, (ViewGroup) findViewById(R.id.relative_layout_my_route_map), new AnimListenerFadeOutDialogCustom(), R.id.frame_layout_dialog_bkg, R.id.linear_layout_dialog_message_close));
			runOnUiThread(new Runnable() {			
				@Override
				public void run() {
					// A waiting-location dialog that is still open is faded out first; its
					// listener then checks whether this close dialog is present to set the flag.
					if(findViewById(R.id.relative_layout_dialog_waiting_loc) != null){
						GeneralUtilities.closeDialog(MyRouteMapActivity.this, new AnimListenerFadeOutCustomDialogContinue(), R.id.frame_layout_dialog_bkg_wait, R.id.linear_layout_dialog_wait_location);
					}
					GeneralUtilities.openDialog(MyRouteMapActivity.this, dialogCustomToClose, (ViewGroup) findViewById(R.id.relative_layout_my_route_map), R.id.frame_layout_dialog_bkg, R.id.linear_layout_dialog_message_close);
					// Both flags are set together: later close requests are skipped and back is
					// blocked until the dialog's fade-out clears disableBack.
					dialogCloseOnScreen.setValue(true);
					disableBack.setValue(true);
				}
			});
		}
	}
	
	
	/**
	 * Try to reconnect the socket a limited number of times, waiting longer after each try
	 */
	public void reconnectSocket(){
		try {
			keepTrying = true;
			int i;
			// Stops after retryNum tries, or earlier once onConnect has cleared keepTrying.
			for(i=0; i < retryNum && keepTrying; i++){
				// A socket that is still connecting is left alone; otherwise a fresh IOSocket with
				// a new callback replaces the old one.
				if(!socketHandler.isConnecting()){
					socketHandler = new IOSocket(GeneralValues.URL_SOCKET_URL_PORT.getString(), new SocketIOCallbackSend());
					socketHandler.connect();
					System.out.println("connecting new... "+i);
				}
				// Waits grow linearly, 10 s after the first try up to 60 s after the sixth, and
				// Thread.sleep blocks the calling thread throughout.
				Thread.sleep(milisecsDelay * (i+1));
			}
			// The tries ran out and no connection cleared keepTrying, not even during the last
			// wait; clearing it earlier ends the loop with a smaller i. Either way no timeout is
			// shown once connected.
			if(i == retryNum && keepTrying){
				System.out.println("timeout reach");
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
				// The chosen user replaces monitor, so the single-monitor banner text shows this
				// user's name.
				monitor = (UserSecurity) data.getSerializableExtra(GeneralValues.SERIALIZABLE_MONITOR.getString());
				SharedPreferences prefs = getSharedPreferences(GeneralValues.SECURITYTAXY_PREFS.getString(), Activity.MODE_PRIVATE);
				SendRequestMonitorTask task = new SendRequestMonitorTask(MyRouteMapActivity.this, JsonServiceHTTP.SERVICE_REQUEST_MONITOR);
				// Email and token come from preferences, with empty strings if either is missing.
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
		unregisterReceiver(notificationReceiver);
		// Only a socket that is live or still connecting gets disconnected; callDisconnect is set
		// first so onDisconnect does not reconnect.
		if(socketHandler.isConnected() || socketHandler.isConnecting()){
			callDisconnect = true;
			DisconnectSocketTaskReceive task = new DisconnectSocketTaskReceive();
			task.execute(socketHandler);
		}
		// GPS updates are removed here as well as on finishing or cancelling, covering any other
		// way the activity is destroyed.
		locationManager.removeUpdates(mapListener);
		try{
			SharedPreferences prefs = getSharedPreferences(GeneralValues.SECURITYTAXY_PREFS.getString(), Activity.MODE_PRIVATE);
			SendQueueCoordTask task = new SendQueueCoordTask(JsonServiceHTTP.SERVICE_SEND_QUEUE_COORD);
			// Coordinates that could not go through the socket are sent over HTTP
			if(arrayQueue.length()!=0){
				task.execute(prefs.getString(GeneralValues.USER_EMAIL.getString(), ""), prefs.getString(GeneralValues.USER_TOKEN.getString(), ""), tokenRoute, arrayQueue.toString());
			}
			// Any exception in this block, including from the queue send, is caught and ignored.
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
          // Records when the pause began, for the timing sent on resume.
          timeCount = System.currentTimeMillis();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if(timeCount != 0){
			// For example, a pause at 1000 and a resume at 4500 give 3500 ms away.
			timeCount = System.currentTimeMillis() - timeCount;	
			mGaTracker.sendEvent(GeneralValues.TRACK_ANALYTICS_CATEG_NEW_ROUTE.getString(), GeneralValues.TRACK_ANALYTICS_ACTION_RESUME_ACTIVITY.getString(), "my_route_map_view", 0L);
			// The time away is sent in milliseconds, as sendTiming takes it.
			mGaTracker.sendTiming(GeneralValues.TRACK_ANALYTICS_CATEG_NEW_ROUTE.getString(), timeCount, GeneralValues.TRACK_ANALYTICS_ACTION_USER_ON_SCREEN.getString(), "my_route_map_view");
		}
	}
	
	/**
	 * Start the tutorial
	 */
	private void startTutorial(){
		// Each showcase carries a tag, so onShowcaseViewHide knows which step just ended.
		ShowcaseView showCase = ShowcaseView.insertShowcaseView(R.id.img_go_to_search_monitor, MyRouteMapActivity.this, getString(R.string.text_showcase_title_ask_monitor),  getString(R.string.text_showcase_text_ask_monitor), null);
		showCase.setOnShowcaseEventListener(MyRouteMapActivity.this);
		showCase.setTag(GeneralValues.SHOWCASE_MY_ROUTE_ASK_MONITOR);
	}

	// Each hidden tutorial step shows the next one; the last step enables the route buttons
	@Override
	public void onShowcaseViewHide(ShowcaseView showcaseView) {
		System.out.println(showcaseView.getTag());
		// Every showcase created in this class carries a GeneralValues tag, so the cast holds for
		// these views.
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
		// The last step wires the four state buttons with their route-state tags and the finish
		// button, the same way as the no-tutorial path. It then stores false, so later runs skip
		// the tutorial.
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
            editor.putBoolean(GeneralValues.SHOWCASE_START_MY_MAP.getString(), false);
            // commit writes synchronously, so the flag is stored before the method returns.
            editor.commit();
			break;
		default:
			break;
		}
	}

	@Override
	public void onShowcaseViewShow(ShowcaseView showcaseView) {
		
	}

	private class LocationMapListener implements LocationListener{

		/**
		 * Last position as a GeoPoint, read by the centre-map button.
		 */
		GeoPoint point;
		OverlayItem item;
		/**
		 * Last raw fix, replayed by onClickListenerChangeState to redraw the marker with a new
		 * icon.
		 */
		Location locationUse=null;

		@Override
		public void onLocationChanged(Location location) {
			//Verify if waiting location dialog is on screen
			if(findViewById(R.id.relative_layout_dialog_waiting_loc) !=null){
				// Starts only one fade-out of the waiting dialog, even if several fixes arrive
				// while it is animating.
				if(!onAnimationWaitingLocation){
					onAnimationWaitingLocation=true;

					GeneralUtilities.closeDialog(MyRouteMapActivity.this, new AnimListenerFadeOutWaitLocation(), R.id.frame_layout_dialog_bkg_wait, R.id.linear_layout_dialog_wait_location);
				}
			}

			this.locationUse = location;
			// Converts degrees to integer microdegrees, e.g. 40.123456 becomes 40123456; the cast
			// truncates toward zero.
			point =new GeoPoint((int)(locationUse.getLatitude() * 1E6), (int)(locationUse.getLongitude() * 1E6));
			item = new OverlayItem(point,"","");
			item.setMarker(iconMap);

			mapController.animateTo(point);

			//send point to server
			sendCoordinate(point);

			// Clearing and then adding keeps exactly one marker, the current position drawn with
			// the current icon.
			if(!mapOverlaysList.isEmpty()){
				((MapOverlay)mapOverlaysList.get(0)).clear();
			}

			((MapOverlay)mapOverlaysList.get(0)).addOverlay(item);
		}

		@Override
		public void onProviderDisabled(String provider) {
			Log.e("disabled", provider);
			if(findViewById(R.id.relative_layout_dialog_waiting_loc) !=null){
				((RelativeLayout )findViewById(R.id.relative_layout_my_route_map)).removeView(findViewById(R.id.relative_layout_dialog_waiting_loc));
			}
			// Replaces any waiting dialog with the activate-GPS dialog; its fade-out later reopens
			// the waiting dialog.
			dialogWaiting=getLayoutInflater().inflate(R.layout.dialog_activate_gps, null);
			GeneralUtilities.openDialog(MyRouteMapActivity.this, dialogWaiting, (ViewGroup)findViewById(R.id.relative_layout_my_route_map), R.id.frame_layout_dialog_bkg_activate, R.id.linear_layout_dialog_activate_gps);
		}

		@Override
		public void onProviderEnabled(String provider) {
			Log.e("enabled", provider);
			// Only the GPS provider coming back (matched as "gps", ignoring case) closes the
			// activate dialog; other providers are only logged.
			if(provider.equalsIgnoreCase("gps")){
				GeneralUtilities.closeDialog(MyRouteMapActivity.this, new AnimListenerFadeOutActivateGPS(), R.id.frame_layout_dialog_bkg_activate, R.id.linear_layout_dialog_activate_gps);
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			Log.e("status changed", provider+"status: "+ status);
		}

	}


	/*************************Socket*****************************/
	private class SocketIOCallbackSend implements MessageCallback{

		@Override
		public void on(String event, JSONObject... data) {
			try {
				// The length of the monitor list sets the state: 0 means none, 1 builds monitor
				// from the single entry, and more shows the count, e.g. 3 gives "3" followed by
				// the many-monitors text.
				if(event.compareTo(GeneralValues.SOCKET_EVENT_UPDATE_USERS.getString()) == 0){
					JSONArray listMonitoring=data[0].getJSONArray(GeneralValues.SOCKET_VAL_MONITOR_LIST.getString());
					int lengthList = listMonitoring.length();
					if(lengthList==0){
						monitorState=GeneralValues.STATE_PUBLIC_SEND_NO_ONE_MONITOR;
					}else if(lengthList==1){
						monitor=new UserSecurity(listMonitoring.getString(0));
						monitorState=GeneralValues.STATE_PUBLIC_SEND_ONE_MONITOR;
					}else{
						monitorState=GeneralValues.STATE_PUBLIC_SEND_MONITOR_MORE;
					}
					updatePublicText(lengthList);

				}else if(event.equalsIgnoreCase(GeneralValues.SOCKET_EVENT_FINISH_ROUTE.getString())){
					// Set first, so the disconnect that follows the server's finish is not
					// retried.
					disconnectedByServer = true;
					//reason the server finished the route
					int cause = data[0].getInt(GeneralValues.VAL_REASON.getString());
					// Only the time-out reason opens the close dialog; for other reasons the
					// banner is just refreshed with the current state.
					if(cause == GeneralValues.SOCKET_VAL_FINISH_TIME_OUT_ROUTE.getInteger()){
						monitorState=GeneralValues.STATE_PUBLIC_TIME_OUT_FROM_SERVER;
						showCustomMessageClose(getString(R.string.text_time_out_server));
					}
					updatePublicText(0);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onMessage(String message) {
			System.out.println("onmessage string MyRouteMap"+ message);
		}

		@Override
		public void onMessage(JSONObject json) {
			System.out.println("onmessage json MyRouteMap"+ json.toString());
		}

		@Override
		public void onConnect() {
			System.out.println("Connection established");
			JSONObject objToSend;
			String email;
			String token;
			try {
				objToSend=new JSONObject();
				// Credentials come from preferences, with empty strings if either is missing.
				email=getSharedPreferences(GeneralValues.SECURITYTAXY_PREFS.getString(), MODE_PRIVATE).getString(GeneralValues.USER_EMAIL.getString(), "");
				token=getSharedPreferences(GeneralValues.SECURITYTAXY_PREFS.getString(), MODE_PRIVATE).getString(GeneralValues.USER_TOKEN.getString(), "");
				objToSend.put(JsonServiceHTTP.VAR_IN_JSON_EMAIL.getString(), email);
				objToSend.put(GeneralValues.VAL_TOKEN.getString(), token);
				objToSend.put(GeneralValues.VAL_ROUTE_TOKEN.getString(), tokenRoute);
				// Clearing keepTrying ends a running reconnectSocket loop after its current wait;
				// clearing disconnectedByServer lets later drops be retried.
				keepTrying=false;
				disconnectedByServer=false;
				Log.e("JSON to send", GeneralValues.SOCKET_EVENT_START_ROUTE.getString());

				socketHandler.emit(GeneralValues.SOCKET_EVENT_START_ROUTE.getString(), objToSend,new AckCallback() {

					@Override
					public void callback(JSONArray data) throws JSONException {
						// The first element of the ack holds the error field, where 0 means the
						// route started.
						JSONObject objectResponse=data.getJSONObject(0);
						int error = objectResponse.getInt(JsonServiceHTTP.VAR_IN_JSON_ERROR.getString());
						if(error==0){
							//Monitor confirmed the route start
							monitorState=GeneralValues.STATE_PUBLIC_SEND_START_CONFIRM;
							updatePublicText(0);
							// With routeStarted true, a later unexpected disconnect triggers
							// reconnectSocket.
							routeStarted = true;
						}else{
							monitorState=GeneralValues.STATE_PUBLIC_SEND_START_CANCELED;
							// The close dialog's continue button ends the activity, since the
							// route could not start.
							showCustomMessageClose(getString(R.string.text_send_gps_cant_start));
							routeStarted= false;
						}
						updatePublicText(0);
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onDisconnect() {
			System.out.println("Disconnected");
			// Reconnects only when the drop was not requested here, was not ended by the server,
			// and came after a confirmed start. If the ack reported an error, routeStarted is
			// false and only the banner is refreshed.
			if(!callDisconnect){
				if(!disconnectedByServer){
					if(routeStarted){
						monitorState=GeneralValues.STATE_PUBLIC_SEND_RECONNECTING;
						updatePublicText(0);
						// The retry loop runs on this callback's thread and blocks it for up to
						// 210 seconds.
						reconnectSocket();
					}else{
						updatePublicText(0);
					}
				}
			}
		}

		@Override
		public void onConnectFailure() {
			System.out.println("Failure connect");
		}

	}
	/***************************************************************/

	//Animation
	public class AnimListenerFadeOutWaitLocation implements Animation.AnimationListener{

		@Override
		public void onAnimationEnd(Animation animation) {
			findViewById(R.id.relative_layout_my_route_map).post(new Runnable() {

				@Override
				public void run() {
					((RelativeLayout )findViewById(R.id.relative_layout_my_route_map)).removeView(findViewById(R.id.relative_layout_dialog_waiting_loc));
					Toast toastMessage = Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.gps_on_line), Toast.LENGTH_LONG);
					toastMessage.show();
					// Reset so that a waiting dialog reopened after GPS is re-enabled can be
					// closed again.
					onAnimationWaitingLocation=false;
					//start Showcase
					if(!showCaseRun){

						SharedPreferences prefs = getSharedPreferences(GeneralValues.SECURITYTAXY_PREFS.getString(), MODE_PRIVATE);
						//Tutorial runs while SHOWCASE_START_MY_MAP is true, otherwise the state buttons are set up directly
						if(prefs.getBoolean(GeneralValues.SHOWCASE_START_MY_MAP.getString(), true)){
							// showCaseRun is set only on this path; on the other path the buttons
							// are wired again with new listeners each time the waiting dialog
							// fades.
							startTutorial();
							showCaseRun=true;
						}else{
							((ImageView)findViewById(R.id.img_state_green)).setTag(GeneralValues.VAL_STATE_ROUTE_1);
							((ImageView)findViewById(R.id.img_state_green)).setOnClickListener(new onClickListenerChangeState());
							((ImageView)findViewById(R.id.img_state_yellow)).setTag(GeneralValues.VAL_STATE_ROUTE_2);
							((ImageView)findViewById(R.id.img_state_yellow)).setOnClickListener(new onClickListenerChangeState());
							((ImageView)findViewById(R.id.img_state_orange)).setTag(GeneralValues.VAL_STATE_ROUTE_3);
							((ImageView)findViewById(R.id.img_state_orange)).setOnClickListener(new onClickListenerChangeState());
							((ImageView)findViewById(R.id.img_state_red)).setTag(GeneralValues.VAL_STATE_ROUTE_4);
							((ImageView)findViewById(R.id.img_state_red)).setOnClickListener(new onClickListenerChangeState());
							((ImageView)findViewById(R.id.img_arrive_click)).setOnClickListener(new OnClickFinishRoute());
						}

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

	private class NetworkStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("app","Network connectivity change");
			// Only logs connectivity changes; it changes no state.
			if(intent.getExtras()!=null) {
				NetworkInfo ni=(NetworkInfo) intent.getExtras().get(ConnectivityManager.EXTRA_NETWORK_INFO);
				if(ni!=null && ni.getState()==NetworkInfo.State.CONNECTED) {
					Log.i("App SecurityTaxi", "Network "+ni.getTypeName()+" connected");
				}
			}
			if(intent.getExtras().getBoolean(ConnectivityManager.EXTRA_NO_CONNECTIVITY,Boolean.FALSE)) {
				Log.d("App SecurityTaxi", "There's no network connectivity");
			}
		}
	}

    private class TimerHideDanger extends TimerTask {

        @Override
        public void run() {
            // TimerTask runs on the Timer's own thread, so closing the dialog is posted to the UI
            // thread.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    GeneralUtilities.closeDialog(MyRouteMapActivity.this, new AnimListenerFadeOutDialogDanger(), R.id.frame_layout_dialog_danger_bkg, R.id.layout_content_danger);
                }
            });
        }
    }

    private class onClickListenerChangeState implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Puts the previously selected state button back to its unselected image before the
            // new state is applied.
            switch (valState) {
                case VAL_STATE_ROUTE_1:
                    ((ImageView) findViewById(R.id.img_state_green)).setImageResource(R.drawable.ruta_41);
                    break;
                case VAL_STATE_ROUTE_2:
                    ((ImageView) findViewById(R.id.img_state_yellow)).setImageResource(R.drawable.ruta_39);
                    break;
                case VAL_STATE_ROUTE_3:
                    ((ImageView) findViewById(R.id.img_state_orange)).setImageResource(R.drawable.ruta_37);
                    break;
                case VAL_STATE_ROUTE_4:
                    ((ImageView) findViewById(R.id.img_state_red)).setImageResource(R.drawable.ruta_35);
                    break;
                default:
                    break;
            }
            // The new state comes from the tapped view's tag, set when the buttons were wired.
            valState = (GeneralValues) v.getTag();

            // The old icon's bounds are copied to the new drawable, so the marker keeps the same
            // size and position.
            Rect bounds = iconMap.getBounds();
            switch (valState) {
                case VAL_STATE_ROUTE_1:
                    iconMap = getResources().getDrawable(R.drawable.ruta_44);
                    ((ImageView) findViewById(R.id.img_state_green)).setImageResource(R.drawable.ruta_42);
                    break;
                case VAL_STATE_ROUTE_2:
                    iconMap = getResources().getDrawable(R.drawable.ruta_45);
                    ((ImageView) findViewById(R.id.img_state_yellow)).setImageResource(R.drawable.ruta_40);
                    break;
                case VAL_STATE_ROUTE_3:
                    iconMap = getResources().getDrawable(R.drawable.ruta_46);
                    ((ImageView) findViewById(R.id.img_state_orange)).setImageResource(R.drawable.ruta_38);
                    break;
                case VAL_STATE_ROUTE_4:
                    iconMap = getResources().getDrawable(R.drawable.ruta_47);
                    ((ImageView) findViewById(R.id.img_state_red)).setImageResource(R.drawable.ruta_36);

                    //Enviar Usuario en peligro
                    SharedPreferences pref = getSharedPreferences(GeneralValues.SECURITYTAXY_PREFS.getString(), MODE_PRIVATE);
                    // Sends the danger alert over HTTP with email, token and route token, with
                    // empty strings for missing preferences.
                    SendUserInDangerTask userDanger = new SendUserInDangerTask(JsonServiceHTTP.SERVICE_SEND_USER_IN_DANGER, MyRouteMapActivity.this);
                    userDanger.execute(pref.getString(GeneralValues.USER_EMAIL.getString(), ""), pref.getString(GeneralValues.USER_TOKEN.getString(), ""), tokenRoute);

                    View dialogDanger = getLayoutInflater().inflate(R.layout.dialog_user_in_danger, null);
                    GeneralUtilities.openDialog(MyRouteMapActivity.this, dialogDanger, (ViewGroup) findViewById(R.id.relative_layout_my_route_map), R.id.frame_layout_dialog_danger_bkg, R.id.layout_content_danger);
                    // Back stays blocked until AnimListenerFadeOutDialogDanger removes the dialog.
                    disableBack.setValue(true);

                    //Crear Hilo para Salir de dialogo
                    Timer myTimer = new Timer();
                    TimerHideDanger timerHide = new TimerHideDanger();
                    // The timer closes the danger dialog after VAL_SLEEP_THREAD_UI_DANGER
                    // milliseconds.
                    myTimer.schedule(timerHide, GeneralValues.VAL_SLEEP_THREAD_UI_DANGER.getInteger());
                    break;
                default:
                    break;
            }
            iconMap.setBounds(bounds);
            // Replays the last fix, which redraws the marker with the new icon and at once sends a
            // coordinate carrying the new state. locationUse is set by then because these
            // listeners are attached only after a fix has faded the waiting dialog.
            mapListener.onLocationChanged(mapListener.locationUse);
        }
    }
}
