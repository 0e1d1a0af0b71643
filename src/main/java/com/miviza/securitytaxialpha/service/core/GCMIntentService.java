/*
 * Handles the Google Cloud Messaging lifecycle. A new registration id is saved in the app's shared
 * preferences and sent to the server along with the saved user email and token. An unregistration
 * blanks the stored id and at once asks for a new one. A push of type 1 fetches the pending
 * monitor requests with a blocking POST and stores the parsed list in the ApplicationSecurity
 * instance. It then broadcasts a refresh to the home screen and, when the home screen is not
 * showing, posts a status-bar notification.
 */
package com.miviza.securitytaxialpha.service.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.miviza.securitytaxialpha.ApplicationSecurity;
import com.miviza.securitytaxialpha.R;
import com.miviza.securitytaxialpha.asynctask.SendGoogleRegisterTask;
import com.miviza.securitytaxialpha.enums.GeneralValues;
import com.miviza.securitytaxialpha.enums.JsonServiceHTTP;
import com.miviza.securitytaxialpha.model.RequestUser;
import com.miviza.securitytaxialpha.service.http.HttpServiceSimple;
import com.miviza.securitytaxialpha.util.GeneralUtilities;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {

	public GCMIntentService() {
		// This project id is the sender the base service registers for; onUnregistered passes the
		// same id when it registers again.
		super(GeneralValues.GOOGLE_PROYECT_ID.getString());
	}

	@Override
	protected void onRegistered(final Context context, final String registrationId) {
		System.out.println("registration Id GCM: " + registrationId);

		SharedPreferences mPrefs;
		String email, token;

		//Save the receive id into prefs
		mPrefs = context.getSharedPreferences(GeneralValues.SECURITYTAXY_PREFS.getString(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPrefs.edit();
		// The id is stored under the enum's toString() key, which is the same key onUnregistered
		// blanks out.
		editor.putString(GeneralValues.GOOGLE_GCM_RECEIVE_ID.toString(), registrationId);
		editor.commit();

		//Send the register id to the server
		email = mPrefs.getString(GeneralValues.USER_EMAIL.getString(), "");
		token = mPrefs.getString(GeneralValues.USER_TOKEN.getString(), "");
		SendGoogleRegisterTask sendRegisterId = new SendGoogleRegisterTask(JsonServiceHTTP.SERVICE_GOOGLE_REGISTER_DEVICE, mPrefs);
		// Parameters go in the order email, token, registration id; either credential is an empty
		// string when nothing was saved under it.
		sendRegisterId.execute(new String[]{email, token, registrationId});

	}

	@Override
	protected void onError(Context context, String errorId) {
		System.out.println("error GCM");
	}

	@Override
	protected void onMessage(final Context context, Intent data) {
		String messageType;

		System.out.println("on message GCM "+ data.getExtras().toString());

		System.out.println("on message GCM "+data.getExtras().getString(JsonServiceHTTP.VAL_IN_SOCKET_MESSAGE_TYPE.getString()));
		//check type of push to proceed
		messageType = data.getExtras().getString(JsonServiceHTTP.VAL_IN_SOCKET_MESSAGE_TYPE.getString());
		// Integer.valueOf throws NumberFormatException when the message-type extra is missing or
		// not numeric. Any number other than 1 falls through and does nothing.
		switch (Integer.valueOf(messageType)){
			case 1:
				ArrayList<RequestUser> usersRequestList;
				String subtitleToNotify = "";

				System.out.println("wake up for notifications");

				//Go to server and get the list request
				usersRequestList = getRquestMonitor(context);
				// Null covers every failed fetch and also an empty request list, so in either case
				// nothing is stored, broadcast or notified.
				if(usersRequestList!=null) {

					//Add to global application
					((ApplicationSecurity) getApplicationContext()).setUsersRequestList(usersRequestList);

					//Build the notification subtitle
					if(usersRequestList.size() == 1){
						// One request shows the requester's name. Otherwise the count is used: for
						// example, three requests give the you-have text, "3" and the
						// many-requests text, joined by spaces.
						subtitleToNotify = usersRequestList.get(0).getFullName() + " " + context.getString(R.string.text_concat_one_request_monitor);
					}else{
						subtitleToNotify = context.getString(R.string.text_concat_you_have) + " " + String.valueOf(usersRequestList.size()) + " " + context.getString(R.string.text_concat_many_request_monitor);
					}

					//Broadcasting to notify the list to show
					Intent broadcastIntent = new Intent(GeneralValues.VAL_BROADCAST_INTENT_NOTIFY_HOME.getString());
					broadcastIntent.setPackage(context.getPackageName());
					sendBroadcast(broadcastIntent);

					// The notification appears only when the home screen is not shown; when it is,
					// the broadcast above is enough to refresh the list.
					if(!((ApplicationSecurity) getApplicationContext()).isInHome()){
						GeneralUtilities.showNotificationBar(context, context.getText(R.string.text_notify_title_request).toString(), subtitleToNotify);
					}
				}
				break;

		}

	}

	@Override
	protected void onUnregistered(final Context context, String registrationId) {
		System.out.println("on unregister GCM "+registrationId.toString());

		SharedPreferences mPrefs = context.getSharedPreferences(GeneralValues.SECURITYTAXY_PREFS.getString(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPrefs.edit();
		// The saved-on-server flag and the stored id are reset before a fresh registration is
		// requested below.
		editor.putBoolean(GeneralValues.GOOGLE_GCM_SAVED_IN_SERVER.toString(), false);
		editor.putString(GeneralValues.GOOGLE_GCM_RECEIVE_ID.toString(), "");
		editor.commit();

		// Registering again right away means a new id will arrive through onRegistered, which
		// stores it and sends it to the server.
		GCMRegistrar.register(context, GeneralValues.GOOGLE_PROYECT_ID.getString()); 
	}

	/**
	 * Posts the saved email and token to the request-list service and turns the reply into
	 * RequestUser objects, one per array element, in server order. It returns null when the error
	 * field is non-zero, when the list is empty, on any JSON problem, or on any other exception
	 * such as a network failure.
	 */
	private ArrayList<RequestUser> getRquestMonitor(Context context){
		SharedPreferences mPrefs;
		HttpServiceSimple insertData;
		String responseString, email, token;
		JSONObject jsonResponse;
		JSONArray arrayRquest;
		int response, size;
		ArrayList<RequestUser> requestToList;
		RequestUser request;

		//Init SharedPreferences
		mPrefs = context.getSharedPreferences(GeneralValues.SECURITYTAXY_PREFS.getString(), Context.MODE_PRIVATE);

		//invoque httpService to get the request list
		insertData = new HttpServiceSimple(JsonServiceHTTP.SERVICE_GET_LIST_REQUEST.getString());
		email = mPrefs.getString(GeneralValues.USER_EMAIL.getString(), "");
		token = mPrefs.getString(GeneralValues.USER_TOKEN.getString(), "");
		insertData.AddParam(JsonServiceHTTP.VAR_OUT_REQUEST_MONITOR_EMAIL_TO_MONITOR.getString(), email);
		insertData.AddParam(JsonServiceHTTP.VAR_OUT_GET_REQUEST_MONITOR_TOKEN.getString(), token);
		try {
			// The call blocks until the server answers, so onMessage waits on it before building
			// any notification.
			insertData.execute(GeneralValues.POST);
			responseString = insertData.getResponse();
			jsonResponse = new JSONObject(responseString);
			System.out.println("response from server request: "+responseString);
			response = jsonResponse.getInt(JsonServiceHTTP.VAR_IN_JSON_ERROR.getString());
			// An error value of 0 means success; any other value logs the server's message and
			// returns null.
			if(response == 0){
				requestToList = null;
				arrayRquest = jsonResponse.getJSONArray(JsonServiceHTTP.VAR_IN_REQUEST_LIST.getString());
				size = arrayRquest.length();
				if(size>0){
					requestToList = new ArrayList<RequestUser>();
					for(int i=0; i < size; i++){
						JSONObject object = arrayRquest.getJSONObject(i);
						// All five fields are read with getString, so a single missing field
						// throws JSONException and the whole list is discarded.
						request = new RequestUser(	object.getString(JsonServiceHTTP.VAL_IN_MONITOR_REQUEST_EMAIL.getString()),
								object.getString(JsonServiceHTTP.VAL_IN_MONITOR_REQUEST_FULL_NAME.getString()),
								object.getString(JsonServiceHTTP.VAL_IN_MONITOR_REQUEST_TOKEN_ROUTE.getString()),
								object.getString(JsonServiceHTTP.VAL_IN_MONITOR_REQUEST_TELEPHONE.getString()),
								object.getString(JsonServiceHTTP.VAL_IN_MONITOR_CAB_ID.getString()));
						requestToList.add(request);
					}
					return requestToList;
				}else{
					return null;
				}

			}else{
				//TODO manage exceptions
				Log.e("error communicate from server", jsonResponse.getString(JsonServiceHTTP.VAR_IN_JSON_MESSAGE.getString()));
				return null;
			}

		} catch (JSONException e) {
			// TODO panel of exceptions
			return null;
		} catch (Exception e){
			return null;
		}	

	}

}
