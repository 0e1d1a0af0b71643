/*
 * Checks with the server whether the installed app version is still accepted before the welcome
 * screen goes on. A dialog is shown on the UI thread while the POST runs in the background, which
 * yields the parsed JSON or null. onPostExecute then closes the dialog and sends the activity
 * either to its normal start or to its update view, depending on GeneralUtilities.validateVersion
 * with the returned version string.
 */
package com.miviza.securitytaxialpha.asynctask;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.widget.TextView;

import com.miviza.securitytaxialpha.R;
import com.miviza.securitytaxialpha.activity.WelcomeActivity;
import com.miviza.securitytaxialpha.enums.GeneralValues;
import com.miviza.securitytaxialpha.enums.JsonServiceHTTP;
import com.miviza.securitytaxialpha.model.UserSecurity;
import com.miviza.securitytaxialpha.service.http.HttpServiceSimple;
import com.miviza.securitytaxialpha.util.GeneralUtilities;

import org.json.JSONException;
import org.json.JSONObject;

public class AskUpdateTask extends AsyncTask<String, Void, JSONObject> {
	Dialog message;
	WelcomeActivity activity;
	UserSecurity monitor = null;
	JsonServiceHTTP serviceURL;

	public AskUpdateTask(WelcomeActivity act, JsonServiceHTTP service) {
		this.activity = act;
		this.serviceURL = service;
	}

	@Override
	protected void onPreExecute() {
		// The dialog is kept in a field so onPostExecute can dismiss it, so onPreExecute must have
		// run before onPostExecute.
		message = new Dialog(activity, R.style.NoTitleDialog);
		message.setContentView(R.layout.dialog_async_task);
		((TextView) message.findViewById(R.id.text_view_dialog_task))
				.setText(activity
						.getText(R.string.text_message_validate_version));
		message.show();

	}

	@Override
	protected JSONObject doInBackground(String... params) {

		// Any failure in the request or the parse leaves the result null; onPostExecute then only
		// dismisses the dialog, as for an answer without the version.
		HttpServiceSimple service = new HttpServiceSimple(
				serviceURL.getString());
		JSONObject object = null;

		try {
			service.execute(GeneralValues.POST);
			String response = service.getResponse();

			object = new JSONObject(response);
		} catch (Exception e) {
		}

		return object;
	}

	@Override
	protected void onPostExecute(JSONObject responseJson) {
		// Dismissed before the null check so the dialog closes whatever the outcome.
		message.dismiss();
		if (responseJson == null) {
			return;
		}
		try {
			String appVersion = responseJson
					.getString(JsonServiceHTTP.VAR_IN_APP_VERSION.getString());

			// If the version key is missing (JSONException) or the package lookup fails
			// (NameNotFoundException), neither activity method is called and the welcome screen
			// stays where it is.
			if (GeneralUtilities.validateVersion(appVersion, this.activity)) {
				activity.runAppNormally();
			} else {
				activity.showViewForUpdate();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
