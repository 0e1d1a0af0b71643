/*
 * Searches the server for users who can be made favorites and marks those already in the user's
 * favorites list. Email, token and an optional filter are POSTed while a modal dialog is shown.
 * Each returned user is built as a UserSecurity and flagged selected if its id is in the
 * ListFavoritesAdapter list of the passed ListView. The result, keyed by id, goes to PitsActivity
 * or MonitorSearchActivity; for any other activity it is built but not delivered. A nonzero error
 * code toasts the server's message, and any exception toasts a generic server error.
 */
package com.miviza.securitytaxialpha.asynctask;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.util.SparseArray;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.miviza.securitytaxialpha.R;
import com.miviza.securitytaxialpha.activity.MonitorSearchActivity;
import com.miviza.securitytaxialpha.activity.PitsActivity;
import com.miviza.securitytaxialpha.adapter.ListFavoritesAdapter;
import com.miviza.securitytaxialpha.enums.GeneralValues;
import com.miviza.securitytaxialpha.enums.JsonServiceHTTP;
import com.miviza.securitytaxialpha.model.UserSecurity;
import com.miviza.securitytaxialpha.service.http.HttpServiceSimple;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchForFavoritesTask extends AsyncTask<String, Void, JSONObject>{
	
	Dialog 					   message;
	Activity 			 	   activity;
	JsonServiceHTTP 	 	   serviceURL;
	/**
	 * Supplies the current favorites through its adapter; it is read only in onPostExecute.
	 */
	ListView 			 	   listPreviousFav;
	
	public SearchForFavoritesTask(Activity activity, JsonServiceHTTP serviceTypeHTTP, ListView listPreviousFav) {
		
		this.activity = activity;
		this.serviceURL = serviceTypeHTTP;
		this.listPreviousFav = listPreviousFav;
		
	}
	
	@Override
	protected void onPreExecute() {
		
		message = new Dialog(activity, R.style.NoTitleDialog);
		message.setContentView(R.layout.dialog_async_task);
		((TextView)message.findViewById(R.id.text_view_dialog_task)).setText(activity.getText(R.string.text_message_search));
		message.show();
	}
	
	@Override
	protected JSONObject doInBackground(String... params) {
		
		HttpServiceSimple httpService= new HttpServiceSimple(this.serviceURL.getString());
		String responseService = "";
		JSONObject responseJson =null;
		
		httpService.AddParam(JsonServiceHTTP.VAR_OUT_EMAIL_SEARCH_FOR_FAVORITES.getString(), params[0]);
		httpService.AddParam(JsonServiceHTTP.VAR_OUT_TOKEN_SEARCH_FOR_FAVORITES.getString(), params[1]);
		
		// params[2] is the filter and must be non-null. An empty string means the filter parameter
		// is left out of the request entirely.
		if (!params[2].isEmpty()) {
			
			httpService.AddParam(JsonServiceHTTP.VAR_OUT_FILTER_SEARCH_FOR_FAVORITES.getString(), params[2]);
		}
		
		try {
			
			httpService.execute(GeneralValues.POST);
			
			responseService = httpService.getResponse();
			
			// Any failure returns null, which onPostExecute turns into the generic error toast.
			responseJson = new JSONObject(responseService);
			
		} catch (Exception e) {
			
			responseJson = null;
		}
		
		return responseJson;
	}
	
	@Override
	protected void onPostExecute(JSONObject responseJson) {

		// Dismissed before any branch, so the dialog closes even when an exception follows.
		message.dismiss();
		
		try {
			
			// A null response throws NullPointerException here and ends in the generic catch.
			if (responseJson.getInt(JsonServiceHTTP.VAR_IN_JSON_ERROR.getString())==0) {
				
				JSONArray jArrayPossibleUsers = responseJson.getJSONArray(JsonServiceHTTP.VAR_IN_POSSIBLE_FAV.getString());
				int size = jArrayPossibleUsers.length();
				
				SparseArray<UserSecurity> listUsersResult = new SparseArray<UserSecurity>();
				// The adapter must be a ListFavoritesAdapter; any other type throws
				// ClassCastException and shows the generic error toast.
				SparseArray<UserSecurity> listUsersFavorites = ((ListFavoritesAdapter)listPreviousFav.getAdapter()).getList();
				UserSecurity uUserSecurity;
				
				for (int i = 0; i < size; i++) {
					
					// Each array element must be an object with an int id, an email and a full
					// name, or the whole search ends in the error toast.
					uUserSecurity = new UserSecurity(((JSONObject)jArrayPossibleUsers.get(i)).getInt(JsonServiceHTTP.VAR_IN_JSON_ID.getString()),
										  ((JSONObject)jArrayPossibleUsers.get(i)).getString(JsonServiceHTTP.VAR_IN_JSON_EMAIL.getString()),
										  ((JSONObject)jArrayPossibleUsers.get(i)).getString(JsonServiceHTTP.VAR_IN_JSON_FULL_NAME.getString()));
					
					// Membership is tested by id alone. For example, if favorites hold id 7 and
					// the reply contains id 7, that user is marked selected and all others are
					// not.
					if (listUsersFavorites.get(uUserSecurity.getId())!=null) {
						uUserSecurity.setSelected(true);
					}
					else{
						uUserSecurity.setSelected(false);
					}
					// Because the map is keyed by id, duplicate ids in the reply keep only the
					// last entry.
					listUsersResult.put(uUserSecurity.getId(),uUserSecurity);
				}
				
				// Only these two activity types receive the result.
				if (activity instanceof PitsActivity) {
					((PitsActivity)activity).showListOfPossibleFavorites(listUsersResult);
				}
				else if (activity instanceof MonitorSearchActivity) {
					((MonitorSearchActivity)activity).showListOfPossibleFavorites(listUsersResult);
				}

			}else{
				
				// Shows the server's own message. If that field is missing, the JSONException
				// catch shows the generic text instead.
				Toast message = Toast.makeText(activity.getApplicationContext(),
						   responseJson.getString(JsonServiceHTTP.VAR_IN_JSON_MESSAGE.getString()), 
						   Toast.LENGTH_LONG);
		  		message.show();
			}

		} catch (JSONException e) {
			Toast message = Toast.makeText(activity.getApplicationContext(),
					   activity.getString(R.string.error_message_server_null), 
					   Toast.LENGTH_LONG);
	  		message.show();
		} catch (Exception e) {
			Toast message = Toast.makeText(activity.getApplicationContext(),
					   activity.getString(R.string.error_message_server_null), 
					   Toast.LENGTH_LONG);
	  		message.show();
		}
		
	}

}
