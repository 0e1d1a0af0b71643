/*
 * Fetches the terms-and-conditions text with a parameterless POST and shows it in the activity's
 * terms scroll view. The constructor runs on the calling thread and resets the view: it shows the
 * loading layout, clears the text and removes any retry component left by an earlier failure. On
 * success the text is shown. On a null result a retry component is inflated at the top of the
 * inner layout, and its button removes that component and starts a fresh task with the same
 * activity and service.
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

public class GetTermsAndConditionsFromHomeTask extends AsyncTask<String, Void, String> {

	Activity activity;
	JsonServiceHTTP serviceURL;

	public GetTermsAndConditionsFromHomeTask(Activity activity,
			JsonServiceHTTP serviceTypeHTTP) {

		this.serviceURL = serviceTypeHTTP;
		this.activity = activity;

		// The constructor changes views, so the task must be created on the UI thread.
		activity.findViewById(R.id.layout_getting_terms).setVisibility(
				View.VISIBLE);
		((TextView) activity.findViewById(R.id.text_scroll_terms)).setText("");

		// The retry component exists only after a failed attempt. Removing it here puts the layout
		// back to its loading state.
		if (activity.findViewById(R.id.layout_component_get_terms) != null) {
			((LinearLayout) activity
					.findViewById(R.id.linear_layout_inner_scroll_terms))
					.removeView(activity
							.findViewById(R.id.layout_component_get_terms));
		}

	}

	@Override
	protected String doInBackground(String... params) {

		HttpServiceSimple httpService = new HttpServiceSimple(
				this.serviceURL.getString());
		String responseService = null;

		try {

			// Any failure leaves responseService null, which onPostExecute treats as the failure
			// path.
			httpService.execute(GeneralValues.POST);

			responseService = httpService.getResponse();

		} catch (Exception e) {

			responseService = null;
		}

		return responseService;
	}

	@Override
	protected void onPostExecute(String termsText) {

		// The loading layout is looked up inside relative_layout_dialog_terms, so that container
		// must be present in the activity.
		this.activity.findViewById(R.id.relative_layout_dialog_terms)
				.findViewById(R.id.layout_getting_terms)
				.setVisibility(View.GONE);

		// Any non-null result, including an empty string, counts as success and is shown as text
		// rather than offering a retry.
		if (termsText != null) {
			((TextView) this.activity
					.findViewById(R.id.relative_layout_dialog_terms)
					.findViewById(R.id.text_scroll_terms))
					.setText(termsText);
		} else {

			((LinearLayout) activity
					.findViewById(R.id.linear_layout_inner_scroll_terms))
					.addView(activity.getLayoutInflater().inflate(
							R.layout.component_get_terms, null), 0);

			((TextView) activity.findViewById(R.id.text_scroll_terms))
					.setText("");

			// The component was added at index 0, and the click handler depends on that when it
			// calls removeViewAt(0).
			Button button = (Button) activity
					.findViewById(R.id.linear_layout_inner_scroll_terms)
					.findViewById(R.id.button_retry_terms);
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					((LinearLayout) activity
							.findViewById(R.id.linear_layout_inner_scroll_terms))
							.removeViewAt(0);
					// A fresh instance is needed because an AsyncTask can execute only once. Its
					// constructor shows the loading layout again.
					GetTermsAndConditionsFromHomeTask task = new GetTermsAndConditionsFromHomeTask(
							activity, serviceURL);
					task.execute();

				}
			});
		}

	}

}
