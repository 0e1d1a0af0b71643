/*
 * Loads the user's favourite contacts from the server and hands them to whichever of two
 * activities started the task. The params must be email and then token. The loading layout is
 * shown while the POST runs and hidden afterwards. On an error code of 0, the favourites array
 * becomes a SparseArray keyed by id and is passed to loadFavorites. Any other code, a JSON error
 * or a failed request calls showRetryFavorites instead. An activity other than
 * MonitorSearchActivity or PitsActivity gets no callback at all.
 */
package com.miviza.securitytaxialpha.asynctask;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;

import com.miviza.securitytaxialpha.activity.MonitorSearchActivity;
import com.miviza.securitytaxialpha.activity.PitsActivity;
import com.miviza.securitytaxialpha.enums.GeneralValues;
import com.miviza.securitytaxialpha.enums.JsonServiceHTTP;
import com.miviza.securitytaxialpha.model.UserSecurity;
import com.miviza.securitytaxialpha.service.http.HttpServiceSimple;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFavoritesListTask extends AsyncTask<String, Void, JSONObject> {
	Dialog message;
	Activity activity;
	LinearLayout loading;
	JsonServiceHTTP serviceURL;

	public GetFavoritesListTask(Activity act, JsonServiceHTTP service,
			LinearLayout loadingLayout) {
		this.activity = act;
		this.serviceURL = service;
		this.loading = loadingLayout;

	}

	@Override
	protected void onPreExecute() {
		loading.setVisibility(View.VISIBLE);
	}

	@Override
	protected JSONObject doInBackground(String... params) {
		HttpServiceSimple service = new HttpServiceSimple(
				serviceURL.getString());

		// creating parameters to send to http service
		service.AddParam(
				JsonServiceHTTP.VAR_OUT_EDIT_FAVORITE_EMAIL.getString(),
				params[0]);
		service.AddParam(
				JsonServiceHTTP.VAR_OUT_EDIT_FAVORITE_TOKEN.getString(),
				params[1]);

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
		// INVISIBLE rather than GONE, so the layout keeps its space on screen.
		loading.setVisibility(View.INVISIBLE);
		try {
			// if the response says everything is correct, continue
			if (responseJson.getInt(JsonServiceHTTP.VAR_IN_JSON_ERROR
					.getString()) == 0) {

				JSONArray arrayJson = responseJson
						.getJSONArray(JsonServiceHTTP.VAR_IN_FAVORITES_LIST
								.getString());
				// Keyed by each entry's id; SparseArray.append falls back to put for a key not
				// above the largest so far, so a repeated id replaces the earlier user.
				SparseArray<UserSecurity> list = new SparseArray<UserSecurity>();
				final int size = arrayJson.length();

				for (int i = 0; i < size; ++i) {
					JSONObject objJson = arrayJson.getJSONObject(i);

					// The display name is first and second name joined by one space, e.g. "Ana"
					// and "Ruiz" give "Ana Ruiz". A missing field in any entry throws
					// JSONException, and the whole list goes to the retry path rather than a
					// partial list.
					list.append(
							objJson.getInt(JsonServiceHTTP.VAR_IN_JSON_ID
									.getString()),
							new UserSecurity(
									objJson.getInt(JsonServiceHTTP.VAR_IN_JSON_ID
											.getString()),
									objJson.getString(JsonServiceHTTP.VAR_IN_JSON_EMAIL
											.getString()),
									objJson.getString(JsonServiceHTTP.VAR_IN_JSON_FIRST_NAME
											.getString())
											+ " "
											+ objJson
													.getString(JsonServiceHTTP.VAR_IN_JSON_SECOND_NAME
															.getString())));
				}

				if (this.activity instanceof MonitorSearchActivity) {
					((MonitorSearchActivity) activity).loadFavorites(list);
				} else if (this.activity instanceof PitsActivity) {
					((PitsActivity) activity).loadFavorites(list);
				}

			} else {
				if (this.activity instanceof MonitorSearchActivity) {
					((MonitorSearchActivity) activity).showRetryFavorites();
				} else if (this.activity instanceof PitsActivity) {
					((PitsActivity) activity).showRetryFavorites();
				}
			}
		} catch (JSONException e) {

			if (this.activity instanceof MonitorSearchActivity) {
				((MonitorSearchActivity) activity).showRetryFavorites();
			} else if (this.activity instanceof PitsActivity) {
				((PitsActivity) activity).showRetryFavorites();
			}
		} catch (Exception e) {

			if (this.activity instanceof MonitorSearchActivity) {
				((MonitorSearchActivity) activity).showRetryFavorites();
			} else if (this.activity instanceof PitsActivity) {
				((PitsActivity) activity).showRetryFavorites();
			}
		}

	}
}
