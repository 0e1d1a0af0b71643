/*
 * Sends the pits changes passed to execute to the server, one POST per argument, and applies the
 * successful ones locally. Each AngelSecurity becomes an add or remove request depending on
 * isActive, and any other argument is sent as a replacement favorites list. doInBackground returns
 * one response per argument in the same order, so onPostExecute pairs response i with
 * objectsToSave[i]. A progress dialog covers the work, one toast sums up the outcome, and the
 * activity must be a PitsActivity because it is cast to one after the work.
 */
package com.miviza.securitytaxialpha.asynctask;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.TextView;
import android.widget.Toast;

import com.miviza.securitytaxialpha.R;
import com.miviza.securitytaxialpha.activity.PitsActivity;
import com.miviza.securitytaxialpha.enums.GeneralValues;
import com.miviza.securitytaxialpha.enums.JsonServiceHTTP;
import com.miviza.securitytaxialpha.model.AngelSecurity;
import com.miviza.securitytaxialpha.service.http.HttpServiceSimple;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SavePitsPreferencesTask extends AsyncTask<Object, String, JSONArray> {
	
	Activity activity;
	Dialog message;
	SharedPreferences prefs;
	/**
	 * Kept from doInBackground so onPostExecute can find the argument behind each response by
	 * index.
	 */
	Object[] objectsToSave;
	
	public SavePitsPreferencesTask(Activity act) {
		activity = act;
		// Login email and token are read from here for every request, with "" when missing.
		prefs = activity.getSharedPreferences(GeneralValues.SECURITYTAXY_PREFS.getString(), Context.MODE_PRIVATE);
	}
	
	@Override
	protected void onPreExecute(){
		message = new Dialog(activity, R.style.NoTitleDialog);
		message.setContentView(R.layout.dialog_async_task);
		TextView textView = (TextView) message.findViewById(R.id.text_view_dialog_task);
		textView.setText(activity.getText(R.string.text_save_pits_changes));
		message.show();
	}
	
	@Override
	protected void onProgressUpdate(String... progress) {
		TextView textView = (TextView) message.findViewById(R.id.text_view_dialog_task);
		textView.setText(progress[0]);		
	}
	
	@Override
	protected JSONArray doInBackground (Object... params) {
		int length = params.length;
		HttpServiceSimple servicesHttp;
		JSONArray responseArray = new JSONArray();
		// Saved before any request, so its indexes match responseArray's.
		objectsToSave = params;
		
		
		for(int i = 0; i < length; ++i){
			
			if(params[i] instanceof AngelSecurity){
				publishProgress(activity.getString(R.string.text_saving_angel));
				AngelSecurity angel = (AngelSecurity) params[i];
				// An active angel is added with its name, mobile, email and inner id; an inactive
				// one is removed by inner id only.
				if(angel.isActive()) {
					servicesHttp = new HttpServiceSimple(JsonServiceHTTP.SERVICE_ADD_ANGEL.getString());
					servicesHttp.AddParam(JsonServiceHTTP.VAR_OUT_ADD_ANGEL_EMAIL.getString(), prefs.getString(GeneralValues.USER_EMAIL.getString(),""));
					servicesHttp.AddParam(JsonServiceHTTP.VAR_OUT_ADD_ANGEL_TOKEN.getString(), prefs.getString(GeneralValues.USER_TOKEN.getString(),""));
					servicesHttp.AddParam(JsonServiceHTTP.VAR_OUT_ADD_ANGEL_NAME.getString(), angel.getFullName());
					servicesHttp.AddParam(JsonServiceHTTP.VAR_OUT_ADD_ANGEL_MOBILE.getString(), angel.getMobile());
					servicesHttp.AddParam(JsonServiceHTTP.VAR_OUT_ADD_ANGEL_EMAIL_ANGEL.getString(), angel.getEmail());
					servicesHttp.AddParam(JsonServiceHTTP.VAR_OUT_ADD_ANGEL_NUMBER.getString(), String.valueOf(angel.getInnerId()));
				}else {
					servicesHttp = new HttpServiceSimple(JsonServiceHTTP.SERVICE_REMOVE_ANGEL.getString());
					servicesHttp.AddParam(JsonServiceHTTP.VAR_OUT_DELETE_ANGEL_EMAIL.getString(), prefs.getString(GeneralValues.USER_EMAIL.getString(),""));
					servicesHttp.AddParam(JsonServiceHTTP.VAR_OUT_DELETE_ANGEL_TOKEN.getString(), prefs.getString(GeneralValues.USER_TOKEN.getString(),""));
					servicesHttp.AddParam(JsonServiceHTTP.VAR_OUT_DELETE_ANGEL_ID.getString(), String.valueOf(angel.getInnerId()));
				}
				
			}else {
				// Any argument that is not an AngelSecurity is treated as the favorites list.
				publishProgress(activity.getString(R.string.text_saving_list));
				servicesHttp = new HttpServiceSimple(JsonServiceHTTP.SERVICE_REPLACE_FAVORITES_LIST.getString());
				servicesHttp.AddParam(JsonServiceHTTP.VAR_OUT_ADD_ANGEL_EMAIL.getString(), prefs.getString(GeneralValues.USER_EMAIL.getString(),""));
				servicesHttp.AddParam(JsonServiceHTTP.VAR_OUT_ADD_ANGEL_TOKEN.getString(), prefs.getString(GeneralValues.USER_TOKEN.getString(),""));
				servicesHttp.AddParam(JsonServiceHTTP.VAR_OUT_LIST_FAVORITES_REPLACE.getString(), (String) params[i]);
			}
			
			try {
				servicesHttp.execute(GeneralValues.POST);
				String response = servicesHttp.getResponse();
				JSONObject responseJson = new JSONObject(response);
				responseArray.put(responseJson);
			} catch (Exception e) {
				// A failed call, or a reply that is not a JSON object, still takes one slot, which
				// keeps later responses aligned with their arguments.
				responseArray.put(null);
			}
		}
		return responseArray;
	}
	
	@Override
	protected void onPostExecute(JSONArray responseJson) {
		message.dismiss();
		int length = responseJson.length();
		// A small state machine folds all results into one of four outcomes. Success moves
		// NO_STARTED to SUCCESS and ALL_FAILED to SOME_FAIL. Failure moves NO_STARTED to
		// ALL_FAILED and SUCCESS to SOME_FAIL. Example: success then failure gives SUCCESS, then
		// SOME_FAIL.
		GeneralValues savesState = GeneralValues.INDICATE_SAVE_PITS_NO_STARTED;
		
		for(int i = 0; i < length; ++i){
			try {
				// An error field of 0 marks success; a null slot, a missing field or another value
				// counts as a failure.
				if(((JSONObject) responseJson.get(i)).getInt(JsonServiceHTTP.VAR_IN_JSON_ERROR.getString()) == 0){
					
					// Local state changes only after the server confirms the change.
					if(objectsToSave[i] instanceof AngelSecurity) saveAngelInLocal((AngelSecurity) objectsToSave[i]);
					if(objectsToSave[i] instanceof String) ((PitsActivity) activity).replaceFavoritesList();
					// SUCCESS and SOME_FAIL are left as they are, since further successes can't
					// change them.
					switch (savesState){
						case INDICATE_SAVE_PITS_NO_STARTED:
							savesState = GeneralValues.INDICATE_SAVE_PITS_SUCCESS;
							break;
						case INDICATE_SAVE_PITS_ALL_FAILED:
							savesState = GeneralValues.INDICATE_SAVE_PITS_SOME_FAIL;
							break;
					}
					
				}else {
					switch (savesState){
						case INDICATE_SAVE_PITS_NO_STARTED:
							savesState = GeneralValues.INDICATE_SAVE_PITS_ALL_FAILED;
							break;
						case INDICATE_SAVE_PITS_SUCCESS:
							savesState = GeneralValues.INDICATE_SAVE_PITS_SOME_FAIL;
							break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				switch (savesState){
					case INDICATE_SAVE_PITS_NO_STARTED:
						savesState = GeneralValues.INDICATE_SAVE_PITS_ALL_FAILED;
						break;
					case INDICATE_SAVE_PITS_SUCCESS:
						savesState = GeneralValues.INDICATE_SAVE_PITS_SOME_FAIL;
						break;
				}
			} catch (Exception e){
				switch (savesState){
					case INDICATE_SAVE_PITS_NO_STARTED:
						savesState = GeneralValues.INDICATE_SAVE_PITS_ALL_FAILED;
						break;
					case INDICATE_SAVE_PITS_SUCCESS:
						savesState = GeneralValues.INDICATE_SAVE_PITS_SOME_FAIL;
						break;
				}
			}
		}
		
		((PitsActivity) activity).closeDialogAfterTask();
		
		// After the loop: one toast for the final state of all the items.
		switch (savesState) {
			case INDICATE_SAVE_PITS_SUCCESS:
				Toast successToast = Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.message_pits_save_sucess), Toast.LENGTH_LONG);
				successToast.show();
				break;
			case INDICATE_SAVE_PITS_ALL_FAILED:
				Toast allFailedToast = Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.error_message_pits_all_fail), Toast.LENGTH_LONG);
				allFailedToast.show();
				break;
			case INDICATE_SAVE_PITS_SOME_FAIL:
				Toast someFailToast = Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.error_message_pits_some_fail), Toast.LENGTH_LONG);
				someFailToast.show();
				break;
		}
	}
	
	/**
	 * Writes the angel to local storage, records whether it is active in the preference slot for
	 * its id, and hands the object to the activity.
	 */
	private void saveAngelInLocal(AngelSecurity toSave){
		try {
			toSave.serializeMe(activity);
			// Inner id 1 uses the first slot; every other id uses the second.
			if(toSave.getInnerId() == 1){
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean(GeneralValues.USER_ANGEL_ACTIVE_1.getString(), toSave.isActive());
				// commit writes synchronously on the UI thread, so the flag is stored before the
				// activity is updated.
				editor.commit();
			}
			else {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean(GeneralValues.USER_ANGEL_ACTIVE_2.getString(), toSave.isActive());
				editor.commit();
			}
			((PitsActivity) activity).replaceAngelReference(toSave);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
