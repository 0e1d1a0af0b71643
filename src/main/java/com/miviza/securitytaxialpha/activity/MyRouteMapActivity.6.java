package com.miviza.securitytaxialpha.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.miviza.securitytaxialpha.ApplicationSecurity;
import com.miviza.securitytaxialpha.R;
import com.miviza.securitytaxialpha.asynctask.DisconnectSocketTaskSend;
import com.miviza.securitytaxialpha.enums.GeneralValues;
import com.miviza.securitytaxialpha.enums.JsonServiceHTTP;
import com.miviza.securitytaxialpha.model.MyBoolean;
import com.miviza.securitytaxialpha.model.UserSecurity;
import com.miviza.securitytaxialpha.model.view.MapOverlay;
import com.miviza.securitytaxialpha.service.socket.AckCallback;
import com.miviza.securitytaxialpha.service.socket.IOSocket;
import com.miviza.securitytaxialpha.service.socket.MessageCallback;
import com.miviza.securitytaxialpha.util.GeneralUtilities;
import com.github.espiandev.showcaseview.ShowcaseView;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.io.IOException;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyRouteMapActivity extends MapActivity implements ShowcaseView.OnShowcaseEventListener{

	//UI
	MapController mapController;
	LocationManager locationManager;
	View dialogWaiting;
	//MapView
	List <Overlay> mapOverlaysList;
	Drawable iconMap;
	//Var to control
	LocationMapListener mapListener;
	MyBoolean disableBack=new MyBoolean(false);
	GeneralValues monitorState=GeneralValues.STATE_PUBLIC_SEND_NO_ONE_MONITOR;
	IOSocket socketHandler;
	//data monitor
	UserSecurity monitor;
	//Token of the route sent when the socket connects
	String tokenRoute="";
	boolean callDisconnect=false;
	boolean routeStarted=false;
	boolean keepTrying=false;
	MyBoolean dialogCloseOnScreen = new MyBoolean(false);
	boolean disconnectedByServer=false;
	boolean onAnimationWaitingLocation=false;
	private boolean showCaseRun=false;

	private class LocationMapListener implements LocationListener{

		GeoPoint point;
		OverlayItem item;
		Location locationUse=null;

		@Override
		public void onLocationChanged(Location location) {
			//Verify if waiting location dialog is on screen
			if(findViewById(R.id.relative_layout_dialog_waiting_loc) !=null){
				// Location updates can arrive again while the fade-out is still running; this flag
				// makes sure the close animation starts only once, and it is cleared when the
				// animation ends.
				if(!onAnimationWaitingLocation){
					onAnimationWaitingLocation=true;

					GeneralUtilities.closeDialog(MyRouteMapActivity.this, new AnimListenerFadeOutWaitLocation(), R.id.frame_layout_dialog_bkg_wait, R.id.linear_layout_dialog_wait_location);
				}
			}

			this.locationUse = location;
			// GeoPoint takes integer microdegrees, so each degree is scaled by 1E6 and truncated;
			// for example a latitude of -12.046374 becomes -12046374.
			point =new GeoPoint((int)(locationUse.getLatitude() * 1E6), (int)(locationUse.getLongitude() * 1E6));
			item = new OverlayItem(point,"","");
			item.setMarker(iconMap);

			// The camera follows every fix, which overrides any manual panning until the next
			// update.
			mapController.animateTo(point);

			//send point to server
			sendCoordinate(point);

			// Only one marker is kept for the current position: the first overlay is cleared
			// before the new point is added. If the overlay list is empty, the get(0) below
			// throws.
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
			// Losing any provider replaces the waiting dialog with the activate GPS dialog. The
			// waiting view is removed first so both dialogs are never stacked.
			dialogWaiting=getLayoutInflater().inflate(R.layout.dialog_activate_gps, null);
			GeneralUtilities.openDialog(MyRouteMapActivity.this, dialogWaiting, (ViewGroup)findViewById(R.id.relative_layout_my_route_map), R.id.frame_layout_dialog_bkg_activate, R.id.linear_layout_dialog_activate_gps);
		}

		@Override
		public void onProviderEnabled(String provider) {
			Log.e("enabled", provider);
			// Only the "gps" provider closes the activate dialog; enabling another provider leaves
			// it on screen.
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
				// The number of monitors in the list decides the state: none, exactly one (that
				// monitor is stored), or more than one. The text is refreshed with the count.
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
					// This is set before anything else so that the following onDisconnect does not
					// try to reconnect.
					disconnectedByServer = true;
					//reason the server finished the route
					int cause = data[0].getInt(GeneralValues.VAL_REASON.getString());
					// Only the time-out cause changes the state and shows a message. Other causes
					// only mark the disconnect as server-side and refresh the text.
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
				// If nothing is stored, the email and token default to empty strings and are still
				// sent.
				email=getSharedPreferences(GeneralValues.SECURITYTAXY_PREFS.getString(), 0).getString(GeneralValues.USER_EMAIL.getString(), "");
				token=getSharedPreferences(GeneralValues.SECURITYTAXY_PREFS.getString(), 0).getString(GeneralValues.USER_TOKEN.getString(), "");
				objToSend.put(JsonServiceHTTP.VAR_IN_JSON_EMAIL.getString(), email);
				objToSend.put(GeneralValues.VAL_TOKEN.getString(), token);
				objToSend.put(GeneralValues.VAL_ROUTE_TOKEN.getString(), tokenRoute);
				// A fresh connection resets the retry and server-disconnect flags before the route
				// is announced again with the stored route token.
				keepTrying=false;
				disconnectedByServer=false;
				Log.e("JSON to send", GeneralValues.SOCKET_EVENT_START_ROUTE.getString());

				socketHandler.emit(GeneralValues.SOCKET_EVENT_START_ROUTE.getString(), objToSend,new AckCallback() {

					@Override
					public void callback(JSONArray data) throws JSONException {
						JSONObject objectResponse=data.getJSONObject(0);
						int error = objectResponse.getInt(JsonServiceHTTP.VAR_IN_JSON_ERROR.getString());
						// An error value of 0 means the start was accepted. Only then is
						// routeStarted set, which is what enables reconnection after a drop.
						if(error==0){
							//Monitor confirmed the route start
							monitorState=GeneralValues.STATE_PUBLIC_SEND_START_CONFIRM;
							updatePublicText(0);
							routeStarted = true;
						}else{
							monitorState=GeneralValues.STATE_PUBLIC_SEND_START_CANCELED;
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
			// A reconnect happens only when the user did not finish the route, the server did not
			// end it, and the start was confirmed; any other drop just refreshes the text.
			if(!callDisconnect){
				if(!disconnectedByServer){
					if(routeStarted){
						monitorState=GeneralValues.STATE_PUBLIC_SEND_RECONNECTING;
						updatePublicText(0);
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


	private class onClickListenerChangeState implements View.OnClickListener{

		@Override
		public void onClick(View v) {

		}

	}

	private class onClickListenerCenterMap implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			mapController.setZoom(17);
			// This throws if no location has arrived yet, because point is still null.
			mapController.animateTo(mapListener.point);
		}

	}

	//Animation
	public class AnimListenerFadeOutWaitLocation implements Animation.AnimationListener{

		@Override
		public void onAnimationEnd(Animation animation) {
			// The view removal is posted to the layout's queue rather than done inside the
			// animation callback, so the view tree is not changed while it is still drawing the
			// animation.
			findViewById(R.id.relative_layout_my_route_map).post(new Runnable() {

				@Override
				public void run() {
					((RelativeLayout )findViewById(R.id.relative_layout_my_route_map)).removeView(findViewById(R.id.relative_layout_dialog_waiting_loc));
					Toast toastMessage = Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.gps_on_line), Toast.LENGTH_LONG);
					toastMessage.show();
					onAnimationWaitingLocation=false;
					//start Showcase
					if(!showCaseRun){

						SharedPreferences prefs = getSharedPreferences(GeneralValues.SECURITYTAXY_PREFS.getString(), 0);
						//Tutorial runs while SHOWCASE_START_MY_MAP is true, otherwise the state buttons are set up directly
						if(prefs.getBoolean(GeneralValues.SHOWCASE_START_MY_MAP.getString(), true)){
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
			if(intent.getExtras()!=null) {
				NetworkInfo ni=(NetworkInfo) intent.getExtras().get(ConnectivityManager.EXTRA_NETWORK_INFO);
				if(ni!=null && ni.getState()==NetworkInfo.State.CONNECTED) {
					Log.i("App SecurityTaxi", "Network "+ni.getTypeName()+" connected");
				}
			}
			// getExtras() is dereferenced here without the null check used above.
			if(intent.getExtras().getBoolean(ConnectivityManager.EXTRA_NO_CONNECTIVITY,Boolean.FALSE)) {
				Log.d("App SecurityTaxi", "There's no network connectivity");
			}
		}
	}

	private class NotificationBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			System.out.println("receive broadcast myroutemap");
			GeneralUtilities.showRequestMonitor(((ApplicationSecurity)getApplicationContext()).getUsersRequestList(),
					MyRouteMapActivity.this,R.id.relative_layout_my_route_map,
					disableBack, dialogCloseOnScreen);
		}
	}

	private class OnClickFinishRoute implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// When there is no network the click does nothing: the route stays active and the
			// screen stays open.
			if(GeneralUtilities.isNetworkAvailable(getApplicationContext())){
				// This flag is set before the disconnect task runs, so the resulting onDisconnect
				// does not start a reconnect.
				callDisconnect = true;
				DisconnectSocketTaskSend taskDisconnect = new DisconnectSocketTaskSend(GeneralValues.SOCKET_VAL_FINISH_ARRIVE_ROUTE.getInteger());
				taskDisconnect.execute(socketHandler);

				//Stop send locations to the server
				locationManager.removeUpdates(mapListener);
				Intent intent = new Intent(MyRouteMapActivity.this, QualifActivity.class);
				// The extras this activity received are passed on to QualifActivity.
				intent.putExtras(getIntent().getExtras());
				startActivity(intent);
				finish();
			}

		}
	}

	private class AnimListenerFadeOutDialogDanger implements Animation.AnimationListener{

		@Override
		public void onAnimationEnd(Animation animation) {
			findViewById(R.id.relative_layout_my_route_map).post(new Runnable() {

				@Override
				public void run() {
					// Back navigation is enabled again only after the danger dialog has finished
					// fading out and has been removed.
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

	private class AnimListenerFadeOutDialogExit implements Animation.AnimationListener{

		@Override
		public void onAnimationEnd(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {

		}

	}

	//Timer that hides the danger dialog
	private class TimerHideDanger extends TimerTask{

		@Override
		public void run() {
			// TimerTask runs on a background thread, so the dialog is closed on the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					GeneralUtilities.closeDialog(MyRouteMapActivity.this, new AnimListenerFadeOutDialogDanger(), R.id.frame_layout_dialog_danger_bkg, R.id.layout_content_danger);
				}
			});

		}

	}

}
