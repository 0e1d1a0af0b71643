package com.miviza.securitytaxialpha.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.view.View;
import android.view.animation.Animation;

import com.miviza.securitytaxialpha.ApplicationSecurity;
import com.miviza.securitytaxialpha.R;
import com.miviza.securitytaxialpha.asynctask.SendCoordinateSocketTask;
import com.miviza.securitytaxialpha.enums.GeneralValues;
import com.miviza.securitytaxialpha.model.MyBoolean;
import com.miviza.securitytaxialpha.model.UserSecurity;
import com.miviza.securitytaxialpha.model.view.MapOverlay;
import com.miviza.securitytaxialpha.service.socket.IOSocket;
import com.miviza.securitytaxialpha.util.GeneralUtilities;
import com.github.espiandev.showcaseview.ShowcaseView;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.Overlay;
import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONArray;

/**
 * Map screen for a user's own route; also receives the ShowcaseView callbacks through
 * OnShowcaseEventListener.
 */
public class MyRouteMapActivity extends MapActivity implements
		ShowcaseView.OnShowcaseEventListener 
{
	/**
	 * These two values are the minimum time (1000 ms) and minimum distance (1 m) between location
	 * updates.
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
	 * MyBoolean objects, not plain booleans, so that utility methods such as showRequestMonitor
	 * can get the instance and change the flag.
	 */
	MyBoolean disableBack = new MyBoolean(false);
	/**
	 * Together with milisecsDelay, 6 retries 10000 ms apart give up to 60 seconds of retrying.
	 */
	int retryNum=6;
	int milisecsDelay=10000;
	GeneralValues monitorState = GeneralValues.STATE_PUBLIC_SEND_NO_ONE_MONITOR;
	UserSecurity monitor;
	String tokenRoute = "";
	/**
	 * The pattern uses HH, so hours run 0-23; the formatter follows the device's default locale
	 * and time zone.
	 */
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	SendCoordinateSocketTask taskSendCoordinate;
	boolean callDisconnect = false;
	boolean routeStarted = false;
	boolean keepTrying = false;
	MyBoolean dialogCloseOnScreen = new MyBoolean(false);
	boolean disconnectedByServer = false;
	// Shows the pending monitor requests when a notification broadcast arrives
	private class NotificationBroadcastReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("receive broadcast myroutemap");
			// This is an inner class, so it reaches the activity's disableBack and
			// dialogCloseOnScreen flags and passes them on.
			GeneralUtilities.showRequestMonitor(((ApplicationSecurity)getApplicationContext()).getUsersRequestList(), MyRouteMapActivity.this, 
					R.id.relative_layout_my_route_map, disableBack, dialogCloseOnScreen );
			
		}
		
	} 
	NotificationBroadcastReceiver notificationReceiver = new NotificationBroadcastReceiver();
	View dialogWaiting;
	boolean onAnimationWaitingLocation = false;
	
	private GoogleAnalytics mGaInstance;
    private Tracker mGaTracker;
    
    /**
     * JSONArray that starts empty; the field is named as a queue.
     */
    JSONArray arrayQueue = new JSONArray();
    
    String cabId = "";
    
    private long timeCount = 0L;
    private boolean showCaseRun = false;
	
}
