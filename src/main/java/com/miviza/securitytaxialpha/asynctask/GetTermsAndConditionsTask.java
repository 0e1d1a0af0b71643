/*
 * Follows the same fetch-and-retry flow for terms text as the home variant, and also controls the
 * signup accept-terms checkbox. The checkbox is hidden while loading and after a failure, and it
 * becomes visible only once text has arrived, so acceptance requires displayed terms. The
 * constructor resets the loading layout, text and any leftover retry component before the
 * background POST runs. A null result inflates a retry component at index 0, and its button
 * removes that component and starts a new task.
 */
package com.miviza.securitytaxialpha.asynctask;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miviza.securitytaxialpha.R;
import com.miviza.securitytaxialpha.enums.GeneralValues;
import com.miviza.securitytaxialpha.enums.JsonServiceHTTP;
import com.miviza.securitytaxialpha.service.http.HttpServiceSimple;

public class GetTermsAndConditionsTask extends AsyncTask<String, Void, String>{

	Activity 				   activity;
	JsonServiceHTTP 		   serviceURL;
	
	public GetTermsAndConditionsTask(Activity activity, JsonServiceHTTP serviceTypeHTTP) {
		
		this.serviceURL = serviceTypeHTTP;
		this.activity = activity;
		
		activity.findViewById(R.id.layout_getting_terms).setVisibility(View.VISIBLE);
		// Hidden at the start of each attempt, so the user cannot accept terms that are not on
		// screen.
		activity.findViewById(R.id.check_box_accept_terms_signup).setVisibility(View.INVISIBLE);
		((TextView)activity.findViewById(R.id.text_scroll_terms)).setText("");
		
		// Removes the retry component left by an earlier failure, if one is present.
		if (activity.findViewById(R.id.layout_component_get_terms)!=null) {
			((LinearLayout)activity.findViewById(R.id.linear_layout_inner_scroll_terms)).removeView(activity.findViewById(R.id.layout_component_get_terms));
		}
		
	}
	
	@Override
	protected String doInBackground(String... params) {
		
		HttpServiceSimple httpService= new HttpServiceSimple(this.serviceURL.getString());
		String responseService = null;
		
		try {
			
			// Any failure becomes null, which selects the retry branch in onPostExecute.
			httpService.execute(GeneralValues.POST);
			
			responseService = httpService.getResponse();
			
		} catch (Exception e) {
			
			responseService = null;
		}
		
		return responseService;
	}
	
	@Override
	protected void onPostExecute(String termsText) {

		// Hidden on both outcomes before the branch decides what to show next.
		this.activity.findViewById(R.id.layout_getting_terms).setVisibility(View.GONE);
		
		if (termsText!=null) {
			
			((TextView)this.activity.findViewById(R.id.text_scroll_terms)).setText(termsText);
			// Only this success path makes the checkbox visible.
			this.activity.findViewById(R.id.check_box_accept_terms_signup).setVisibility(View.VISIBLE);
			
		}
		else{
			
			((LinearLayout)activity.findViewById(R.id.linear_layout_inner_scroll_terms))
							.addView(activity.getLayoutInflater().inflate(R.layout.component_get_terms,null),0);
			
			((TextView)activity.findViewById(R.id.text_scroll_terms)).setText("");
			// Kept invisible on failure, so acceptance still depends on loaded text.
			activity.findViewById(R.id.check_box_accept_terms_signup).setVisibility(View.INVISIBLE);
			
			// The button lives inside the component just inserted at index 0, which the handler
			// removes with removeViewAt(0).
			Button button = (Button)activity.findViewById(R.id.linear_layout_inner_scroll_terms).findViewById(R.id.button_retry_terms);
			button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					((LinearLayout)activity.findViewById(R.id.linear_layout_inner_scroll_terms)).removeViewAt(0);
					// AsyncTask instances run once, so a new task is built; its constructor hides
					// the checkbox and shows loading again.
					GetTermsAndConditionsTask task = new GetTermsAndConditionsTask(activity,serviceURL);
					task.execute();
					
				}
			});
				
		}
		
	}
	
}
