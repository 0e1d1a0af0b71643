/*
 * Runs one add-favorite or remove-favorite request for a monitor user off the UI thread and shows
 * a progress dialog while it runs. The constructor sets the calling activity, which favorite
 * service to call and the monitor. execute must get the user's email and then a token.
 * doInBackground posts these with the monitor's id and parses the reply as JSON. onPostExecute
 * closes the dialog, checks the reply's error field and shows a toast; after a successful add from
 * a monitor search screen, it also opens the map for that monitor.
 */
package com.miviza.securitytaxialpha.asynctask;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.miviza.securitytaxialpha.R;
import com.miviza.securitytaxialpha.activity.MonitorSearchActivity;
import com.miviza.securitytaxialpha.activity.PitsActivity;
import com.miviza.securitytaxialpha.enums.GeneralValues;
import com.miviza.securitytaxialpha.enums.JsonServiceHTTP;
import com.miviza.securitytaxialpha.model.UserSecurity;
import com.miviza.securitytaxialpha.service.http.HttpServiceSimple;

import org.json.JSONException;
import org.json.JSONObject;

public class AddOrRemoveOneFavoriteTask extends AsyncTask<String, Void, JSONObject>{
	Activity activity;
	JsonServiceHTTP serviceURL;
	/**
	 * Created in onPreExecute and dismissed at the start of onPostExecute, so it covers the whole
	 * request.
	 */
	Dialog message;
	UserSecurity monitor;
	
	public AddOrRemoveOneFavoriteTask(Activity activity, JsonServiceHTTP serviceURL, UserSecurity monitor) {
		this.activity=activity;
		this.serviceURL=serviceURL;
		this.monitor=monitor;
	}
			
	@Override
	protected void onPreExecute() {
		message = new Dialog(activity, R.style.NoTitleDialog);
		message.setContentView(R.layout.dialog_async_task);
        TextView textMessage=(TextView)message.findViewById(R.id.text_view_dialog_task);        
        // The remove service picks the remove text; any other service falls back to the add text.
        textMessage.setText(activity.getText(serviceURL == JsonServiceHTTP.SERVICE_REMOVE_ONE_FAVORITE ? R.string.text_remove_one_favorite : R.string.text_add_one_favorite));
		message.show();
	}
	
    /**
     * Expects user[0] as the email and user[1] as the token; with fewer than two arguments it
     * throws before any request is made.
     */
    protected JSONObject doInBackground(String... user) {
    	HttpServiceSimple service  = new HttpServiceSimple(this.serviceURL.getString());
    	service.AddParam(
    			JsonServiceHTTP.VAR_OUT_EDIT_FAVORITE_EMAIL.getString(), 
    			user[0]);  
    	
    	service.AddParam(
    			JsonServiceHTTP.VAR_OUT_EDIT_FAVORITE_TOKEN.getString(), 
    			user[1]);
    	
    	// The id goes under a different key per service; any other service sends only email and
    	// token.
    	switch(serviceURL){
    	case SERVICE_ADD_ONE_FAVORITE:
    		service.AddParam(
        			JsonServiceHTTP.VAR_OUT_EDIT_FAVORITE_ADD_ID.getString(), 
        			String.valueOf(this.monitor.getId()));
    		break;
    	case SERVICE_REMOVE_ONE_FAVORITE:
    		service.AddParam(
        			JsonServiceHTTP.VAR_OUT_EDIT_FAVORITE_REMOVE_ID.getString(), 
        			String.valueOf(this.monitor.getId()));
    		break;
    	}
    	
        
    	// Stays null if the request, the read or the JSON parse throws, since the exception is
    	// swallowed.
    	JSONObject jsonObject = null;    	
    	try {
			service.execute(GeneralValues.POST);							
			String str= service.getResponse();
			jsonObject = new JSONObject(str);
			Log.e("response",str);
		}catch (Exception e) {
			
		}    	
    	return jsonObject;
    }
    
	@Override
	protected void onPostExecute(JSONObject jsonObject) {
		message.dismiss();
		
		try {
        	// An error value of 0 means success; any other value shows no toast. A null reply or
        	// missing key throws and ends in the server error toast.
        	if(jsonObject.getInt(JsonServiceHTTP.VAR_IN_JSON_ERROR.getString()) == 0){
        		    		
        		switch(serviceURL){
        		case SERVICE_ADD_ONE_FAVORITE:
        			Toast toastMessage = Toast.makeText(activity.getApplicationContext(),
            				monitor.getFullName()+" "+activity.getString(R.string.text_concat_add_one_favorite_confirm),
            				Toast.LENGTH_LONG);        		
            		toastMessage.show();  
        			
            		if (activity instanceof MonitorSearchActivity) {
            			((MonitorSearchActivity)activity).goMap(this.monitor);
					}else if(activity instanceof PitsActivity){
						
					}
        			break;
        		case SERVICE_REMOVE_ONE_FAVORITE:
        			toastMessage = Toast.makeText(activity.getApplicationContext(), 
        					monitor.getFullName()+" "+activity.getString(R.string.text_concat_remove_one_favorite_confirm), 
        					Toast.LENGTH_LONG);
        			toastMessage.show();
        			break;
        		}
        		        		
        	}
        } catch (JSONException e) {
        	Toast toastMessage = Toast.makeText(activity.getApplicationContext(), 
					activity.getString(R.string.error_message_server_null), 
					Toast.LENGTH_LONG);
        	toastMessage.show();
        }catch (Exception e) {
        	Toast toastMessage = Toast.makeText(activity.getApplicationContext(), 
					activity.getString(R.string.error_message_server_null), 
					Toast.LENGTH_LONG);
        	toastMessage.show();
        }
	}

}
