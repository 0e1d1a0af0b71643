package com.miviza.securitytaxialpha.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.miviza.securitytaxialpha.R;
import com.miviza.securitytaxialpha.asynctask.FacebookPostTask;
import com.miviza.securitytaxialpha.asynctask.TwitterPostStatusTask;
import com.miviza.securitytaxialpha.enums.GeneralValues;
import com.miviza.securitytaxialpha.enums.JsonServiceHTTP;
import com.miviza.securitytaxialpha.model.UserSecurity;
import com.miviza.securitytaxialpha.model.view.MapOverlay;
import com.miviza.securitytaxialpha.service.socket.IOSocket;
import com.miviza.securitytaxialpha.util.GeneralUtilities;
import com.github.espiandev.showcaseview.ShowcaseView;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import java.util.List;

public class MyRouteMapActivity extends MapActivity implements ShowcaseView.OnShowcaseEventListener {
    
    String tokenRoute = "";
    AdView adView;
    MapOverlay overlay;
    MapController mapController;
    List<Overlay> mapOverlaysList;
    LocationManager locationManager;
    LocationMapListener mapListener;
    Drawable iconMap;
    View dialogWaiting;
    UserSecurity monitor;
    IOSocket socketHandler;
    GeneralValues valState;
    private Tracker mGaTracker;
    private GoogleAnalytics mGaInstance;
    NotificationBroadcastReceiver notificationReceiver = new NotificationBroadcastReceiver();
    String cabId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_route_map);
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mGaInstance = GoogleAnalytics.getInstance(this);
        mGaTracker = mGaInstance.getTracker(getString(R.string.track_id));
        
        valState = GeneralValues.VAL_STATE_ROUTE_1;
	Intent intent = getIntent();
        // Closes any activity this one started with the new-route request code before the route is
        // read from the intent.
        finishActivity(GeneralValues.VAL_CODE_START_NEW_ROUTE.getInteger());
        monitor = (UserSecurity)intent.getSerializableExtra(GeneralValues.SERIALIZABLE_MONITOR.getString());
        // The route token is read as a serializable extra and cast to String, so the sender must
        // put a String under this key or the cast fails.
        tokenRoute = (String)intent.getSerializableExtra(GeneralValues.VAL_ROUTE_TOKEN.getString());
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        mapListener = new LocationMapListener();
        
        // The waiting dialog is opened only when the GPS provider is enabled; otherwise no fix is
        // awaited and no dialog is shown.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
            // Mostrar mensaje esperando por lat y lng
            dialogWaiting = getLayoutInflater().inflate(R.layout.dialog_waiting_location, null);
            GeneralUtilities.openDialog(this, dialogWaiting, (ViewGroup)findViewById(R.id.relative_layout_my_route_map), 
                R.id.frame_layout_dialog_bkg_wait, R.id.linear_layout_dialog_wait_location);
        }
        
        // Setear mapa
        mapController = ((MapView)findViewById(R.id.map_my_route)).getController();
        mapOverlaysList = ((MapView)findViewById(R.id.map_my_route)).getOverlays();
        // Requests GPS fixes at most every 1000 ms and only after at least 1 m of movement;
        // mapListener receives them until updates are removed on this LocationManager.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, mapListener);
        iconMap = getResources().getDrawable(R.drawable.ruta_44);
        overlay = new MapOverlay(iconMap);
        // Zoom level 17 is also used when recentering, so both places should stay equal.
        mapController.setZoom(17);
        // The overlay is added once; its icon marks the route position on the map.
        mapOverlaysList.add(overlay);
        ((ImageView)findViewById(R.id.img_center_map)).setOnClickListener(new onClickListenerCenterMap());
        ((ImageView)findViewById(R.id.img_go_to_search_monitor)).setOnClickListener(new onClickListenerGoToSearchMonitor());
        startAnimationPublic();
        // Create the adView
        adView = new AdView(this, AdSize.BANNER, GeneralValues.ADS_ID.getString());
        LinearLayout layout = (LinearLayout)findViewById(R.id.layout_ads);
        layout.addView(adView);
        adView.loadAd(new AdRequest());
        
        // Inicializar socket
        socketHandler = new IOSocket(GeneralValues.URL_SOCKET_URL_PORT.getString(), new SocketIOCallbackSend());
        socketHandler.connect();
        // The receiver listens only for the notification broadcast action; it stays registered for
        // the life of this activity instance.
        registerReceiver(notificationReceiver, new IntentFilter(GeneralValues.VAL_BROADCAST_INTENT_NOTIFY.getString()));
        
        
        ((ImageView)findViewById(R.id.img_state_green)).setImageResource(R.drawable.ruta_42);
        // cabId is read as a plain string extra, while the monitor and token above are
        // serializable extras.
        cabId = getIntent().getStringExtra(GeneralValues.VAL_CAB_ID.getString());
        
        ((TextView)findViewById(R.id.text_cab_id_my_route)).setText(cabId);
    }
    
// Analitics Methods -------------------------------------------------
    
    @Override
    protected void onStart() { 
        super.onStart(); 
        EasyTracker.getInstance().activityStart(this);
        // Analytics hits are dispatched every 30 seconds while this screen is started.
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
            mapController.setZoom(17); 
            // mapListener.point is only set once a location arrives, so a tap before the first fix
            // animates to whatever value point holds at that time.
            mapController.animateTo(mapListener.point);
        }
    }
    
    private class onClickListenerGoToSearchMonitor implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            
            Intent intent = new Intent(MyRouteMapActivity.this, MonitorSearchActivity.class);
            // The result returns under the search-monitor request code for handling by this
            // activity.
            startActivityForResult(intent, GeneralValues.VAL_CODE_SEARCH_MONITOR_FROM_MAP.getInteger());
            mGaTracker.sendEvent(GeneralValues.TRACK_ANALYTICS_CATEG_NEW_ROUTE.getString(), 
                    GeneralValues.TRACK_ANALYTICS_ACTION_BUTTON_PRESS.getString(), 
                    "button_ask_monitor", 0L);
        }
    }
    
    
// End OnClickListeners-----------------------------------------------
    
    public void publishInNetworksMap(){
    	SharedPreferences pref;
		pref = getSharedPreferences(GeneralValues.SECURITYTAXY_PREFS.getString(), 0);    
		// The public map link is the service URL with the route token appended; an empty
		// tokenRoute yields just the base URL.
		String link = JsonServiceHTTP.SERVICE_PUBLISH_URL_MAP.getString()+tokenRoute;
		// Each network is posted to only when its preference flag is stored as true; both default
		// to false, so with no saved preferences nothing is published.
		if (pref.getBoolean(GeneralValues.TWITTER_POST_ACTIVATED.getString(), false)){
		    TwitterPostStatusTask twitterPost = new TwitterPostStatusTask(this);
		    // The message is built as text_1, cab id, text_2, link, text_3, joined by single
		    // spaces.
		    twitterPost.execute(getString(R.string.text_message_danger_twitter_1) + " " +
			    cabId + " " +getString(R.string.text_message_danger_twitter_2) + " "+
			    link + " "+ getString(R.string.text_message_danger_twitter_3));
		}
		
		if(pref.getBoolean(GeneralValues.FACEBOOK_POST_ACTIVATED.getString(), false)){
		    FacebookPostTask facebookPost = new FacebookPostTask(this);
		    // Arguments are passed positionally as caption with cab id, two texts, the link and
		    // the picture string, so their order must match what FacebookPostTask expects.
		    facebookPost.execute(getString(R.string.text_message_danger_facebook_1) + " " + cabId,
			    getString(R.string.text_message_danger_facebook_2),
			    getString(R.string.text_message_danger_facebook_3),
			    link,
			    getString(R.string.text_facebook_danger_post_picture));
		}
    }
    
        
}
