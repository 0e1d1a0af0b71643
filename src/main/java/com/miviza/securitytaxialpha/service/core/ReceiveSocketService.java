/*
 * A started service that follows one monitored route over a socket connection. It relays what it
 * hears to the app as package-limited broadcasts on the GPS action, each with a public state.
 * onStart reads the request from the intent and connects. onConnect then authenticates with the
 * saved email, the token and the request's route token, and the server's acknowledgement decides
 * whether monitoring has started. GPS reports and route-finish events are forwarded as they
 * arrive. Flags shared by the callbacks steer onDisconnect toward silence, a failed-start report,
 * or timed reconnect attempts.
 */
package com.miviza.securitytaxialpha.service.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.miviza.securitytaxialpha.R;
import com.miviza.securitytaxialpha.asynctask.DisconnectSocketTaskReceive;
import com.miviza.securitytaxialpha.enums.GeneralValues;
import com.miviza.securitytaxialpha.enums.JsonServiceHTTP;
import com.miviza.securitytaxialpha.model.RequestUser;
import com.miviza.securitytaxialpha.service.socket.AckCallback;
import com.miviza.securitytaxialpha.service.socket.IOSocket;
import com.miviza.securitytaxialpha.service.socket.MessageCallback;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveSocketService extends Service {

	/**
	 * Each reconnect attempt replaces this field, so the callbacks and onDestroy act on the latest
	 * socket.
	 */
	IOSocket socketHandler;
	GeneralValues publicState;
	RequestUser request;
	/**
	 * Shared by every callback; each path creates a new Intent here before filling and sending it.
	 */
	Intent broadcastIntent;
	/**
	 * True only after the server acknowledges the monitor-start request with error 0. onDisconnect
	 * uses it to tell a failed start from a lost connection.
	 */
	boolean startMonitoringCallback;
	String mailToMonitoring, tokenRoute;
	/**
	 * With 6 attempts, the waits are 10, 20, and so on up to 60 seconds, 210 seconds in all before
	 * the timeout broadcast.
	 */
	int milisecsDelay = 10000;
	int retryNum = 6; //reconnect attempts, waiting milisecsDelay * (i + 1) ms after each
	/**
	 * Set at the start of reconnectSocket and cleared by onConnect, which stops the retry loop at
	 * its next check.
	 */
	boolean keepTrying = false;
	boolean callDestroy = false;
	/**
	 * Set when the server ends the route, so the disconnect that follows is not treated as a lost
	 * connection.
	 */
	boolean disconnectedByServer = false;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		Log.e("SERVICE ONLINE", "GPS RECEIVE");

		System.out.println("service started listen GPS");

		// Cleared on every start, so a finish from an earlier route does not suppress reconnection
		// for this one.
		disconnectedByServer = false;

		// The request must be present, because onConnect reads its route token to authenticate.
		request = (RequestUser) intent.getSerializableExtra(GeneralValues.VAL_USER_REQUEST_OBJ.getString());
		tokenRoute = intent.getStringExtra(GeneralValues.VAL_ROUTE_TOKEN.getString());

		//create the socket handler
		socketHandler = new IOSocket(GeneralValues.URL_SOCKET_URL_PORT.getString(), new SocketIOCallback());

		//start connecting socket
		socketHandler.connect();

	}

	@Override
	public void onDestroy() {

		// Set before the disconnect task starts, so the disconnect it triggers is not read as
		// unexpected.
		callDestroy = true;

		//Disconnect from socket
		DisconnectSocketTaskReceive mainTask = new DisconnectSocketTaskReceive();
		// Disconnection is handed to a separate task with the current socket. A retry socket that
		// connects later is closed in onConnect, since callDestroy is already set.
		mainTask.execute(socketHandler);

		super.onDestroy();

		System.out.println("service finished listen GPS");

		Log.e("SERVICE OFFLINE", "GPS NOT RECEIVE");
	}

	/**
	 * Runs on the thread that delivered onDisconnect and blocks it with the sleeps between
	 * attempts. A fresh socket is built only when the current one is not still connecting, so a
	 * slow attempt gets the next wait instead of being replaced.
	 */
	public void reconnectSocket(){
		int i;
		try {

			keepTrying = true; //reset var for protect overlapping tasks in while
			for(i=0; i<retryNum; i++){
				if(keepTrying){
					if(!socketHandler.isConnecting()){
						socketHandler = new IOSocket(GeneralValues.URL_SOCKET_URL_PORT.getString(), new SocketIOCallback());
						socketHandler.connect();
						System.out.println("connecting new... "+i);
					}
					Thread.sleep(milisecsDelay*(i+1));
				}else{
					break;
				}
			}

			// The attempts ran out and onConnect has not cleared keepTrying, not even during the
			// last wait.
			if(i==retryNum && keepTrying){
				System.out.println("timeout reach");
				//TODO show message to close activity and try again
				publicState = GeneralValues.STATE_PUBLIC_TIME_OUT_LOCAL;
				// The timeout goes out on the same GPS action, so the listening screen handles it
				// alongside the other states.
				broadcastIntent = new Intent(GeneralValues.VAL_BROADCAST_INTENT_GPS.getString());
				broadcastIntent.putExtra(GeneralValues.VAL_PUBLIC_STATE.getString(), publicState);
				broadcastIntent.setPackage(getPackageName());
				sendBroadcast(broadcastIntent);
			}

		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private class SocketIOCallback implements MessageCallback {

		@Override
		public void on(String event, JSONObject... json) {

			broadcastIntent = new Intent(GeneralValues.VAL_BROADCAST_INTENT_GPS.getString());

			try {

				//Here we manage the gps strings response from server
				if(event.equalsIgnoreCase(GeneralValues.SOCKET_EVENT_REPORT_GPS.getString())){
					publicState = GeneralValues.STATE_PUBLIC_MONITORING;
					// json[0] must hold longitude, latitude and state; the coordinates are sent as
					// doubles and the state as an int.
					broadcastIntent.putExtra(GeneralValues.VAL_LONGITUDE.getString(), json[0].getDouble(GeneralValues.VAL_LONGITUDE.getString()));
					broadcastIntent.putExtra(GeneralValues.VAL_LATITUDE.getString(), json[0].getDouble(GeneralValues.VAL_LATITUDE.getString()));
					broadcastIntent.putExtra(GeneralValues.VAL_STATE.getString(), json[0].getInt(GeneralValues.VAL_STATE.getString()));
					broadcastIntent.putExtra(GeneralValues.VAL_PUBLIC_STATE.getString(), publicState);
					broadcastIntent.setPackage(getPackageName());
					sendBroadcast(broadcastIntent);
				}
				//Here we manage the end of the monitoring
				else if(event.equalsIgnoreCase(GeneralValues.SOCKET_EVENT_FINISH_ROUTE.getString())){
					// This is set before the cause is read, so even an unknown cause keeps the
					// coming disconnect from starting a reconnect.
					disconnectedByServer = true;
					int cause = json[0].getInt(GeneralValues.VAL_REASON.getString());
					if(cause == GeneralValues.SOCKET_VAL_FINISH_ARRIVE_ROUTE.getInteger()) {
						publicState = GeneralValues.STATE_PUBLIC_USER_FINISH_ARRIVE;
						broadcastIntent.putExtra(GeneralValues.VAL_PUBLIC_STATE.getString(), publicState);
					}else if(cause == GeneralValues.SOCKET_VAL_FINISH_CANCEL_ROUTE.getInteger()) {
						publicState = GeneralValues.STATE_PUBLIC_USER_FINISH_CLOSE;
						broadcastIntent.putExtra(GeneralValues.VAL_PUBLIC_STATE.getString(), publicState);
					}else if(cause == GeneralValues.SOCKET_VAL_FINISH_TIME_OUT_ROUTE.getInteger()) {
						publicState = GeneralValues.STATE_PUBLIC_TIME_OUT_FROM_SERVER;
						broadcastIntent.putExtra(GeneralValues.VAL_PUBLIC_STATE.getString(), publicState);
					}
					// An unrecognised cause is still broadcast, but without a public-state extra.
					broadcastIntent.setPackage(getPackageName());
					sendBroadcast(broadcastIntent);
				}
				//START STATE, nothing is shown
				else if(event.equalsIgnoreCase(GeneralValues.SOCKET_EVENT_START_ROUTE.getString())){
				}
			} catch (JSONException e) {
			}

		}

		@Override
		public void onMessage(String message) {
			System.out.println("onmessage string"+message);
		}

		@Override
		public void onMessage(JSONObject json) {
			System.out.println("onmessage json "+json.toString());
		}

		@Override
		public void onConnect() {

			System.out.println("Connection established");

			String token, email;
			JSONObject objToSend = new JSONObject();
			// A successful connection stops any running retry loop; one made after the service
			// was destroyed is closed at once.
			keepTrying = false;
			if(callDestroy){
				socketHandler.disconnect();
				return;
			}

			try {

				//Get user and token from global preferences, need it for server validation
				token = getSharedPreferences(GeneralValues.SECURITYTAXY_PREFS.getString(), Context.MODE_PRIVATE).getString(GeneralValues.USER_TOKEN.getString(), "");
				email = getSharedPreferences(GeneralValues.SECURITYTAXY_PREFS.getString(), Context.MODE_PRIVATE).getString(GeneralValues.USER_EMAIL.getString(), "");

				//add data to validate to SOCKET SERVER
				objToSend.put(JsonServiceHTTP.VAR_IN_JSON_EMAIL.getString(), email);
				objToSend.put(JsonServiceHTTP.VAR_IN_JSON_TOKEN.getString(), token);
				objToSend.put(JsonServiceHTTP.VAR_IN_JSON_TOKEN_ROUTE.getString(), request.getTokenRoute());

				Log.e("JSON to send auth", objToSend.toString());

				//Ask to start receiving data
				socketHandler.emit(GeneralValues.SOCKET_EVENT_MONITOR_START.getString(), objToSend,
						new AckCallback() {

							@Override
							public void callback(JSONArray json) throws JSONException {

								JSONObject responseJson = json.getJSONObject(0);
								int errorVal = responseJson.getInt(JsonServiceHTTP.VAR_IN_JSON_ERROR.getString());
								String errorMessage;
								// Cleared first, so any error reply leaves it false and a later
								// disconnect reports a failed start.
								startMonitoringCallback = false;

								broadcastIntent = new Intent(GeneralValues.VAL_BROADCAST_INTENT_GPS.getString());

								// 0 means success, 1 carries the server's own message, and any
								// other value gets the app's generic socket error text.
								if(errorVal == 0){
									//not errors, we start to receive the data
									publicState = GeneralValues.STATE_PUBLIC_CONNECTING_SERVICE;
									broadcastIntent.putExtra(GeneralValues.VAL_PUBLIC_STATE.getString(), publicState);

									startMonitoringCallback = true; //enabled for control data lost

								}else if(errorVal == 1){
									publicState = GeneralValues.STATE_PUBLIC_ERROR_IN_SERVICE;
									errorMessage = responseJson.getString(JsonServiceHTTP.VAR_IN_JSON_MESSAGE.getString());
									broadcastIntent.putExtra(GeneralValues.VAL_PUBLIC_STATE.getString(), publicState);
									broadcastIntent.putExtra(GeneralValues.VAL_MESSAGE_FROM_SOCKET.getString(), errorMessage);
								}else{
									publicState = GeneralValues.STATE_PUBLIC_ERROR_IN_SERVICE;
									broadcastIntent.putExtra(GeneralValues.VAL_PUBLIC_STATE.getString(), publicState);
									broadcastIntent.putExtra(GeneralValues.VAL_MESSAGE_FROM_SOCKET.getString(), getString(R.string.error_from_socket_monitor));
								}

								broadcastIntent.setPackage(getPackageName());
								sendBroadcast(broadcastIntent);
							}
						});
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onDisconnect() {

			System.out.println("Disconnected");
			// During destruction the disconnect is expected, so nothing is reported.
			if(!callDestroy){
				// The connection dropped before a successful acknowledgement, so monitoring is
				// reported as never started and no reconnect is tried.
				if(!startMonitoringCallback){
					//Not return callback OK, then LOST DATA stop
					publicState = GeneralValues.STATE_PUBLIC_FALSE_START_MONITORING_ACK;
					broadcastIntent = new Intent(GeneralValues.VAL_BROADCAST_INTENT_GPS.getString());
					broadcastIntent.putExtra(GeneralValues.VAL_PUBLIC_STATE.getString(), publicState);
					broadcastIntent.setPackage(getPackageName());
					sendBroadcast(broadcastIntent);
				}else{
					//if the disconnect is for service end...omit the reconect
					if(!disconnectedByServer){
						//Unexpected disconnected, show message and starts to find network
						publicState = GeneralValues.STATE_PUBLIC_CONNECT_LOST_SEARCHING_NETWORK;
						broadcastIntent = new Intent(GeneralValues.VAL_BROADCAST_INTENT_GPS.getString());
						broadcastIntent.putExtra(GeneralValues.VAL_PUBLIC_STATE.getString(), publicState);
						broadcastIntent.setPackage(getPackageName());
						sendBroadcast(broadcastIntent);
						//reconnection protocol
						reconnectSocket(); 
					}
				}
			}
		}

		@Override
		public void onConnectFailure() {

			// Only logs; a failed connection attempt neither notifies the app nor starts a
			// reconnect.
			System.out.println("Failure connect");

		}

	}

}
