/*
 * Asks the server to create a route for a cab and, on success, opens the map for it. The
 * background step POSTs email, token and cab id and returns the parsed JSON or null. onPostExecute
 * dismisses the dialog and then checks the error code. A code of 0 reads the route token, starts a
 * SendRequestMonitorTask when a monitor was given to the three-argument constructor, and opens the
 * map. Any other code shows the server's message in a toast.
 */
package com.miviza.securitytaxialpha.asynctask;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.TextView;
import android.widget.Toast;

import com.miviza.securitytaxialpha.R;
import com.miviza.securitytaxialpha.activity.NewRouteActivity;
import com.miviza.securitytaxialpha.enums.GeneralValues;
import com.miviza.securitytaxialpha.enums.JsonServiceHTTP;
import com.miviza.securitytaxialpha.model.UserSecurity;
import com.miviza.securitytaxialpha.service.http.HttpServiceSimple;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateNewRouteTask extends AsyncTask<String, Void, JSONObject> {
	Dialog message;
	NewRouteActivity activity;
	UserSecurity monitor = null;
	JsonServiceHTTP serviceURL;

	public CreateNewRouteTask(NewRouteActivity act, JsonServiceHTTP service) {
		this.activity = act;
		this.serviceURL = service;
	}

	/**
	 * Used when another user should follow the route; a non-null monitor is what makes
	 * onPostExecute send the monitor request after the route exists.
	 */
	public CreateNewRouteTask(NewRouteActivity act, JsonServiceHTTP service,
			UserSecurity user) {
		this.activity = act;
		this.serviceURL = service;
		this.monitor = user;
	}

	@Override
	protected void onPreExecute() {
		message = new Dialog(activity, R.style.NoTitleDialog);
		message.setContentView(R.layout.dialog_async_task);
		((TextView) message.findViewById(R.id.text_view_dialog_task))
				.setText(activity.getText(R.string.text_message_creating_route));
		message.show();
	}

	@Override
	protected JSONObject doInBackground(String... params) {
		// params must hold email, token and cab id in that order; fewer than three throws in the
		// background thread before any request is made.
		HttpServiceSimple service = new HttpServiceSimple(
				serviceURL.getString());

		// creating parameters to send to http service
		service.AddParam(
				JsonServiceHTTP.VAR_OUT_CREATE_NEW_ROUTE_EMAIL.getString(),
				params[0]);
		service.AddParam(
				JsonServiceHTTP.VAR_OUT_CREATE_NEW_ROUTE_TOKEN.getString(),
				params[1]);
		service.AddParam(
				JsonServiceHTTP.VAR_OUT_CREATE_NEW_ROUTE_CAB_ID.getString(),
				params[2]);
		JSONObject object = null;
		try {
			service.execute(GeneralValues.POST);
			String response = service.getResponse();
			// convert the response to json object
			object = new JSONObject(response);
		} catch (Exception e) {
		}
		return object;
	}

	@Override
	protected void onPostExecute(JSONObject responseJson) {
		message.dismiss();
		Toast toastMessage;
		// From here on message names this local String, not the Dialog field; the dismiss call
		// above still reaches the field because it comes before this declaration.
		String message;
		try {

			// if the response says everything is correct, continue
			if (responseJson.getInt(JsonServiceHTTP.VAR_IN_JSON_ERROR
					.getString()) == 0) {
				String tokenRoute = responseJson
						.getString(JsonServiceHTTP.VAR_IN_JSON_TOKEN_ROUTE
								.getString());
				/*
				 * If the monitor is not null then the use wants to monitor
				 * someone
				 */
				if (monitor != null) {
					SharedPreferences prefs = activity.getSharedPreferences(
							GeneralValues.SECURITYTAXY_PREFS.getString(),
							Context.MODE_PRIVATE);
					SendRequestMonitorTask task = new SendRequestMonitorTask(
							activity, JsonServiceHTTP.SERVICE_REQUEST_MONITOR);
					// Sends the stored user email and token (empty strings if none saved), the
					// monitor's email and the new route token, in that order; this task runs on
					// its own, so the map opens without waiting for it.
					task.execute(
							prefs.getString(GeneralValues.USER_EMAIL
									.getString(), ""),
							prefs.getString(GeneralValues.USER_TOKEN
									.getString(), ""), monitor.getEmail(),
							tokenRoute);

				}
				// monitor is passed on as is, null when nobody was chosen to follow the route.
				this.activity.startMapActivity(tokenRoute, monitor);

			} else {
				// if there are some errors, display it

				toastMessage = Toast.makeText(
						activity.getApplicationContext(),
						responseJson
								.getString(JsonServiceHTTP.VAR_IN_JSON_MESSAGE
										.getString()), Toast.LENGTH_LONG);

				toastMessage.show();

			}
		} catch (JSONException e) {
			/*
			 * if the response of the server is null, in this application it
			 * throws a JsonException
			 */
			message = activity
					.getString(R.string.error_message_server_null);
			toastMessage = Toast.makeText(activity.getApplicationContext(),
					message, Toast.LENGTH_LONG);
			toastMessage.show();
		} catch (Exception e) {
			message = activity
					.getString(R.string.error_message_server_null);
			toastMessage = Toast.makeText(activity.getApplicationContext(),
					message, Toast.LENGTH_LONG);
			toastMessage.show();
		}

	}
}
