/*
 * Loads a country or city list from the server and binds it to a spinner on the sign-up screen.
 * onPreExecute shows a loading dialog with text chosen by the service. doInBackground posts the
 * request, parses the named JSON array into id/name items and collects them in listForAdapter.
 * onPostExecute dismisses the dialog and, when the response's error field is 0, fills the matching
 * spinner. Picking a country saves it through the shared editor, clears the saved city and starts
 * a new task for that country's cities; picking a city saves only the city.
 */
package com.miviza.securitytaxialpha.asynctask;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.miviza.securitytaxialpha.R;
import com.miviza.securitytaxialpha.activity.SignUpActivity;
import com.miviza.securitytaxialpha.enums.GeneralValues;
import com.miviza.securitytaxialpha.enums.JsonServiceHTTP;
import com.miviza.securitytaxialpha.model.view.ItemOfList;
import com.miviza.securitytaxialpha.service.http.HttpServiceSimple;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetLocationListTask extends AsyncTask<String, Void, JSONObject> {
	SignUpActivity activity;
	JsonServiceHTTP serviceURL;
	SharedPreferences.Editor editor;
	/**
	 * Filled on the background thread and read in onPostExecute, which AsyncTask runs only after
	 * doInBackground returns, so no locking is needed; since a task instance executes once, the
	 * list is never cleared.
	 */
	ArrayList<ItemOfList> listForAdapter = new ArrayList<>();

	Dialog message;
	
	public GetLocationListTask(SignUpActivity act, JsonServiceHTTP service, SharedPreferences.Editor edit){
		activity = act;
		serviceURL = service;
		editor = edit;
	}
	
	@Override
	protected void onPreExecute() {
		// Created on the UI thread; the same dialog is dismissed first thing in onPostExecute, so
		// it closes on success and on failure alike.
		message = new Dialog(activity, R.style.NoTitleDialog);
		message.setContentView(R.layout.dialog_async_task);

        switch (serviceURL){
            case SERVICE_USER_GET_LIST_COUNTRY:
                ((TextView)message.findViewById(R.id.text_view_dialog_task)).setText(activity.getText(R.string.text_message_loading_country_list));
            break;
            case SERVICE_USER_GET_LIST_CITY:
                ((TextView)message.findViewById(R.id.text_view_dialog_task)).setText(activity.getText(R.string.text_message_loading_city_list));
            break;
            // Any other service keeps the layout's default dialog text.
            default:
        }

        message.show();
	}

	@Override
	protected JSONObject doInBackground(String... params) {

        JSONObject serverJSON;
		HttpServiceSimple httpService =  new HttpServiceSimple(serviceURL.getString());
        // Country requests read the country array; the city case below swaps in the cities array
        // name.
        String nameList = JsonServiceHTTP.VAR_IN_JSON_COUNTRY.getString();

        switch (serviceURL){
            case SERVICE_USER_GET_LIST_CITY:
                // The city request needs the country id as the first execute argument; this line
                // runs outside the try block, so a missing argument is not caught here.
                httpService.AddParam(JsonServiceHTTP.VAR_OUT_GET_CITY_ID_COUNTRY.getString(), params[0]);
                nameList = JsonServiceHTTP.VAR_IN_JSON_CITIES.getString();
                // Falls through into the empty default, which does nothing.
                default:
        }

        try {
			httpService.execute(GeneralValues.POST);
			String response = httpService.getResponse();
            serverJSON = new JSONObject(response);
            JSONArray jArr = serverJSON.getJSONArray(nameList);

            int lengthJson = jArr.length();
            // Each element must carry an integer id and a string name; one bad element throws,
            // ends the loop and makes the method return null.
            for (int i = 0; i < lengthJson; i++)
            {
                listForAdapter.add(new ItemOfList(jArr.getJSONObject(i).getInt(JsonServiceHTTP.VAR_IN_JSON_ID.getString()),
                        jArr.getJSONObject(i).getString(JsonServiceHTTP.VAR_IN_JSON_FIRST_NAME.getString())));
            }
			return serverJSON;

        } catch (Exception e) {	}
        return null;
	}

	@Override
	protected void onPostExecute(JSONObject responseJson) {
		message.dismiss();
		try {
            Spinner spinner;

			// A null response throws NullPointerException here, which the generic catch turns into
			// the same error toast as a server error.
			if (responseJson.getInt(JsonServiceHTTP.VAR_IN_JSON_ERROR.getString()) == 0){          //Complete

                switch (serviceURL){
                    case SERVICE_USER_GET_LIST_COUNTRY:

                        ArrayAdapter<ItemOfList> arrayAdapter = new ArrayAdapter<>(activity, R.layout.def_text_spinner_close, listForAdapter);
                        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                        spinner = (Spinner) activity.findViewById(R.id.spinner_country);
                        spinner.setAdapter(arrayAdapter);

                        spinner =  (Spinner) activity.findViewById(R.id.spinner_country);
                        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                                ItemOfList itemSelected = (ItemOfList)parent.getItemAtPosition(pos);
                                // The city is cleared because a city saved for the previous
                                // country no longer matches the new one.
                                editor.putString(GeneralValues.USER_CITY_ID_SELECTED.getString(), "");
                                editor.putString(GeneralValues.USER_CITY_NAME_SELECTED.getString(),"");
                                editor.putString(GeneralValues.USER_COUNTRY_ID_SELECTED.getString(), String.valueOf(itemSelected.getId()));
                                editor.putString(GeneralValues.USER_COUNTRY_NAME_SELECTED.getString(), itemSelected.toString());
                                // commit writes synchronously, so the saved country is stored
                                // before the city request begins.
                                editor.commit();
                                // A fresh task is needed because an AsyncTask instance can run
                                // only once; it shares this editor so both selections go to the
                                // same preferences.
                                GetLocationListTask task = new GetLocationListTask(activity, JsonServiceHTTP.SERVICE_USER_GET_LIST_CITY, editor);
                                task.execute(String.valueOf(itemSelected.getId()));
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) { }
                        });
                    break;
                case SERVICE_USER_GET_LIST_CITY:
                    // Reuses the variable declared in the country case, since both cases share one
                    // switch scope.
                    arrayAdapter = new ArrayAdapter<>(activity, R.layout.def_text_spinner_close, listForAdapter);
                    arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                    spinner = (Spinner) activity.findViewById(R.id.spinner_city);
                    spinner.setAdapter(arrayAdapter);

                    spinner =  (Spinner) activity.findViewById(R.id.spinner_city);
                    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                            ItemOfList itemSelected = (ItemOfList)parent.getItemAtPosition(pos);
                            editor.putString(GeneralValues.USER_CITY_ID_SELECTED.getString(), String.valueOf(itemSelected.getId()));
                            editor.putString(GeneralValues.USER_CITY_NAME_SELECTED.getString(), itemSelected.toString());
                            editor.commit();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) { }
                    });
                // Reached by fall-through after the city case and does nothing.
                default:
                }
			} else{ //Server reported an error
				// A nonzero error field from the server gives the same toast as a failed request.
				Toast toastMessage = Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.error_message_server_null), Toast.LENGTH_LONG);
				toastMessage.show();
			}
		} catch (JSONException e) {
			Toast toastMessage = Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.error_message_server_null), Toast.LENGTH_LONG);
			toastMessage.show();
		}
		catch(Exception e){
			Toast toastMessage = Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.error_message_server_null), Toast.LENGTH_LONG);
            toastMessage.show();
		}
	}
}
